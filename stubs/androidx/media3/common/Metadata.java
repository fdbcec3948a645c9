// Stand-in for the media library's Metadata: its Entry is an entry read from a media file that crosses processes.
package androidx.media3.common;

import android.os.Parcelable;

/**
 * Holds no entries, unlike media3's Metadata.
 */
public final class Metadata {

    public interface Entry extends Parcelable {
    }
}
