// Stand-in for the media library's utilities: the device's SDK level and UTF-8 decoding.
package u0;

import android.os.Build;

import java.nio.charset.StandardCharsets;

public final class s_2 {

    public static final int a_3 = Build.VERSION.SDK_INT;

    /** The bytes as UTF-8 text. */
    public static String p(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
