/*
 * Sends each emitted value one of three ways chosen by mode: to a ValueConsumer, unwrapped from a
 * store state to a downstream collector, or as a signal to reload a ScanSessionController's cache.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class FlowCollectorAdapter(val mode: Int, val target: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> (target as ValueConsumer).accept(value)

            // Mode 1 expects every value to be a StoreState; any other value fails the cast with a
            // ClassCastException.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val downstream = target as FlowCollector<Any?>
                // Forward data, rethrow a final failure, reject states that must not reach here
                when (val state = value as StoreState) {
                    is FinalState -> throw state.exception
                    is DataState -> downstream.emit(state.value)
                    is UninitializedState, is ReadFailedState -> Failures.fail(
                        "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            else -> {
                // In modes other than 0 and 1 the emitted value is ignored, and only its arrival
                // triggers the reload.
                val store = target as ScanSessionController
                // Reload only once the cache holds a state
                if (store.cache.currentState() !is UninitializedState) {
                    ScanSessionController.readDataAndUpdateCache(store, true)
                }
            }
        }
    }
}
