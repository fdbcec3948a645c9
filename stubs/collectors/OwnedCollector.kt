// Stand-in for the coroutines library's collect-while collector.
package collectors

import kotlinx.coroutines.flow.FlowCollector
import flowinternal.AbortFlowException
import functions.SuspendAction

/** Runs action on each value with downstream; when it answers false, aborts the flow as owner. */
class OwnedCollector(
    @JvmField val action: SuspendAction,
    @JvmField val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (!action.invoke(value, downstream)) throw AbortFlowException(this)
    }
}
