// Stand-in for the Kotlin runtime's Unit: hands on to kotlin-stdlib's Unit.INSTANCE.
package lang;

import kotlin.Unit;

public final class NoResult {

    public static final Unit INSTANCE = Unit.INSTANCE;
}
