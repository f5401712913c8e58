package unnamed

import kotlinx.coroutines.flow.Flow

/** Store that freezes the preferences produced by every update of the wrapped store. */
class DelegatingFlowWrapper(@JvmField val delegate: PreferenceStore) : PreferenceStore {
    override suspend fun updateData(transform: suspend (MutablePreferences) -> MutablePreferences): Any? {
        // Every update result gets frozen, so the wrapped transform must return
        // MutablePreferences.
        val freezingTransform = TransformSuspendLambda(transform, 0)
        return delegate.updateData(freezingTransform)
    }

    override fun data(): Flow<Any?> {
        return delegate.data()
    }
}
