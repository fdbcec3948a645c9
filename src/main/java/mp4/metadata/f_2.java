/*
 * Immutable pair of an int a and a boolean b, both set once at construction.
 */
package mp4.metadata;

public final class f_2 {
    public final boolean b;
    public final int a;

    public f_2(int i, int a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
