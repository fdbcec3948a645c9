// Stand-in for the media library's int helpers: the big-endian int of four bytes.
package ja;

import com.google.common.primitives.Ints;

public final class a_2 {

    public static int x(byte[] bytes) {
        return Ints.fromByteArray(bytes);
    }
}
