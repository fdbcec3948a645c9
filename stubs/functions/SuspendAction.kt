// Stand-in for a suspend lambda run on each value of a flow.
package functions

import kotlinx.coroutines.flow.FlowCollector

/** Acts on value (it may emit to collector) and answers whether the flow goes on. */
fun interface SuspendAction {
    suspend fun invoke(value: Any?, collector: FlowCollector<Any?>): Boolean
}
