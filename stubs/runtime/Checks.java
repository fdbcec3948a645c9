// Stand-in for the Kotlin runtime's intrinsics: hands on to kotlin-stdlib's Intrinsics.
package runtime;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
