/*
 * Stores preferences as a Java-serialized HashMap from key name to value. updateData runs under a
 * coroutine Mutex, so transforms never overlap. Under that Mutex it loads the state, applies the
 * transform, and writes the file and the cache together. data returns a cold flow that loads the
 * state when it is collected.
 */
package unnamed

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A preferences store kept in one file, with the last state read or written cached. */
class ScanSessionController(val file: File) : PreferenceStore {
    val cache = Cache()
    private val updateLock = Mutex()

    class Cache {
        @Volatile
        var state: StoreState = UninitializedState

        fun currentState(): StoreState = state
    }

    override suspend fun updateData(transform: suspend (MutablePreferences) -> MutablePreferences): Any? =
        updateLock.withLock {
            // A snapshot read from the file is created frozen, so a transform must return new
            // preferences rather than edit this one.
            val updated = transform(loadedState().value as MutablePreferences)
            // This uses the same monitor that readDataAndUpdateCache takes, so a file write and a
            // locked read never interleave.
            synchronized(this) {
                ObjectOutputStream(file.outputStream()).use { out ->
                    out.writeObject(HashMap(updated.asMap().mapKeys { it.key.name }))
                }
                cache.state = DataState(updated)
            }
            updated
        }

    override fun data(): Flow<Any?> = flow { FlowCollectorAdapter(1, this).emit(loadedState()) }

    private fun loadedState(): DataState {
        // A ReadFailedState also triggers a read, so a failed read is tried again on the next
        // access instead of sticking.
        if (cache.currentState() !is DataState) readDataAndUpdateCache(this, true)
        return cache.currentState() as DataState
    }

    companion object {
        /** Loads the file (none is empty) into the cache; a failed read is cached and thrown. */
        @JvmStatic
        fun readDataAndUpdateCache(store: ScanSessionController, requireLock: Boolean) {
            if (requireLock) synchronized(store) { read(store) } else read(store)
        }

        private fun read(store: ScanSessionController) {
            try {
                val stored: Map<*, *> = if (!store.file.exists()) emptyMap<Any, Any>() else
                    ObjectInputStream(store.file.inputStream()).use { it.readObject() as Map<*, *> }
                // The file holds key names only, as written by mapKeys in updateData; each name is
                // wrapped back into a PreferenceKey.
                val map = stored.entries.associateTo(HashMap<PreferenceKey, Any?>()) { PreferenceKey(it.key as String) to it.value }
                store.cache.state = DataState(MutablePreferences(map, true))
            } catch (e: Exception) {
                store.cache.state = ReadFailedState(e)
                throw e
            }
        }
    }
}
