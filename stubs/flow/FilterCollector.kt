// Stand-in for the coroutines library's filter operator collector.
package flow

import functions.SuspendPredicate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** Passes on to downstream only the values that predicate keeps. */
class FilterCollector(
    @JvmField val ref: Ref.ObjectRef<Any?>,
    @JvmField val downstream: FlowCollector<Any?>,
    @JvmField val predicate: SuspendPredicate
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (predicate.invoke(value)) downstream.emit(value)
    }
}
