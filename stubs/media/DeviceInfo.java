// Stand-in for the media library's device facts.
package media;

import android.os.Build;

public final class DeviceInfo {

    /** The SDK level the media code branches on; settable so other levels' branches can be run. */
    public static int sdkInt = Build.VERSION.SDK_INT;
}
