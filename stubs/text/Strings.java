// Stand-in for the Kotlin runtime's string helpers: hands on to kotlin-stdlib's StringsKt.
package text;

import kotlin.text.StringsKt;

public final class Strings {

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
