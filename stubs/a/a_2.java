// Stand-in for the media library's long helpers: a long's hash.
package a;

public final class a_2 {

    public static int N(long value) {
        return Long.hashCode(value);
    }
}
