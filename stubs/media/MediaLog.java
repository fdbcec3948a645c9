// Stand-in for the media library's log, which writes to Android's log.
package media;

import android.util.Log;

public final class MediaLog {

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
