// Stand-in for the coroutines library's collect-while collector.
package collectors

import flow.FlowCollector
import flowinternal.AbortFlowException
import functions.SuspendAction

/** Runs action on each value with downstream; when it answers false, aborts the flow as owner. */
class OwnedCollector(
    @JvmField val action: SuspendAction,
    @JvmField val downstream: FlowCollector
) : FlowCollector {

    override suspend fun emit(value: Any?) {
        if (!action.invoke(value, downstream)) throw AbortFlowException(this)
    }
}
