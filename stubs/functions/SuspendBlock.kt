// Stand-in for a flow builder's suspend block.
package functions

import kotlinx.coroutines.flow.FlowCollector

/** Emits its values into collector. */
fun interface SuspendBlock {
    suspend fun invoke(collector: FlowCollector<Any?>)
}
