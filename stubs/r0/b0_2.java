// Stand-in for the media library's metadata entry: an entry read from a media file that crosses processes.
package r0;

import android.os.Parcelable;

public interface b0_2 extends Parcelable {
}
