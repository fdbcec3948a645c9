// Stand-in for the Kotlin runtime's listOf: hands on to kotlin-stdlib's CollectionsKt.listOf.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {

    public static List listOf(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
