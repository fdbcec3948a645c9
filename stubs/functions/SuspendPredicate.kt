// Stand-in for a suspend predicate over a flow's values.
package functions

fun interface SuspendPredicate {
    suspend fun invoke(value: Any?): Boolean
}
