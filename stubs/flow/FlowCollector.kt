// Stand-in for the coroutines library's FlowCollector; it is kotlinx's own FlowCollector.
package flow

interface FlowCollector : kotlinx.coroutines.flow.FlowCollector<Any?>
