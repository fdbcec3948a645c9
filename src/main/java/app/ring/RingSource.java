/*
 * Names where a ring sound comes from: no sound, the system default, or a URL. startRinging
 * branches on ordinal.
 */
package app.ring;

public enum RingSource {
    SILENT,
    SYSTEM,
    URL;

    private RingSource() {
    }
}
