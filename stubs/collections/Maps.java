// Stand-in for the Kotlin runtime's empty map: hands on to kotlin-stdlib's emptyMap().
package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class Maps {

    public static final Map EMPTY = MapsKt.emptyMap();
}
