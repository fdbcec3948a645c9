// Stand-in for the media library's HLS multivariant playlist; the callers only hand it on.
package hls;

/**
 * Empty here, whereas the media library's playlist holds variants and renditions.
 */
public final class MultivariantPlaylist {
}
