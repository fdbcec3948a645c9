// Stand-in for the coroutines library's Flow, collected into this package's FlowCollector.
package flow

/** A cold stream of values, emitted into the collector on each collect. */
interface Flow {
    suspend fun collect(collector: FlowCollector)
}
