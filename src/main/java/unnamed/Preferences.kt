/*
 * Defines preference keys, a freezable preference map and the states a store can hold.
 * MutablePreferences puts a freeze flag in front of its map: once the flag is true, set and remove
 * throw IllegalStateException through Failures.fail. asMap returns a read-only view of that same
 * map, so later edits show through it. PreferenceStore is the contract that the file-backed store
 * implements: updateData applies a transform, and data returns a flow.
 */
package unnamed

import android.content.SharedPreferences
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow

data class PreferenceKey(val name: String)

class MutablePreferences(private val map: MutableMap<PreferenceKey, Any?>, startFrozen: Boolean) {
    /**
     * lazyOf creates an already-initialised Lazy, so the AtomicBoolean exists from construction
     * and only its value is flipped.
     */
    @JvmField
    val frozen: Lazy<AtomicBoolean> = lazyOf(AtomicBoolean(startFrozen))

    fun asMap(): Map<PreferenceKey, Any?> = Collections.unmodifiableMap(map)

    operator fun set(key: PreferenceKey, value: Any?) {
        checkNotFrozen()
        map[key] = value
    }

    fun remove(key: PreferenceKey) {
        checkNotFrozen()
        map.remove(key)
    }

    private fun checkNotFrozen() {
        if (frozen.value.get()) Failures.fail("These preferences are frozen and can no longer change.")
    }
}

object PreferencesCompat {
    /**
     * A stored null reads as defaultValue, just as a missing key does.
     */
    fun getOrDefault(preferences: MutablePreferences, key: PreferenceKey, defaultValue: Any?): Any? =
        preferences.asMap()[key] ?: defaultValue
}

/** SharedPreferences to migrate from; a null keysToMigrate takes every key. */
class PreferencesSource(val sharedPreferences: SharedPreferences, val keysToMigrate: Set<String>?)

interface PreferenceStore {
    suspend fun updateData(transform: suspend (MutablePreferences) -> MutablePreferences): Any?

    fun data(): Flow<Any?>
}

abstract class StoreState

object UninitializedState : StoreState()

class DataState(val value: Any?) : StoreState()

class ReadFailedState(val exception: Throwable) : StoreState()

class FinalState(val exception: Throwable) : StoreState()

object Failures {
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

fun interface ValueConsumer {
    fun accept(value: Any?)
}
