// Stand-in for the media library's HLS media playlist; the callers only hand it on.
package hls;

/**
 * Empty here, whereas the media library's playlist carries segments and tags.
 */
public final class MediaPlaylist {
}
