// Stand-in for the Kotlin runtime's empty list: hands on to kotlin-stdlib's emptyList().
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyEntries {

    public static final List INSTANCE = CollectionsKt.emptyList();
}
