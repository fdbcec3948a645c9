// Stand-in for the media library's MIME type helpers.
package format;

public final class MediaTypes {

    /** Whether mimeType's top-level type is video. */
    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
