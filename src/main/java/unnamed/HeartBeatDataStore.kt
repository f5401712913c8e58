/*
 * Wraps a file-backed preference store, kept under the given name in the app's files directory, in
 * blocking and suspending helpers. The constructor seeds a missing file before returning. write
 * and update both send their edit through updateData wrapped in TransformSuspendLambda.
 */
package unnamed

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** A new store's file first takes in the SharedPreferences of the same name. */
class HeartBeatDataStore(context: Context, name: String) {
    private val file = File(context.filesDir, name)
    private val store = DelegatingFlowWrapper(ScanSessionController(file))

    init {
        if (!file.exists()) {
            val source = PreferencesSource(context.getSharedPreferences(name, Context.MODE_PRIVATE), null)
            runBlocking { store.updateData { PreferenceMapMerger().invoke(source, it) } }
        }
    }

    suspend fun readPreferences(): Map<PreferenceKey, Any?> =
        (store.data().first() as MutablePreferences).asMap()

    /**
     * A stored null and a missing key both give defaultValue, because ?: cannot tell them apart.
     */
    fun read(key: PreferenceKey, defaultValue: Any?): Any? = runBlocking { readPreferences()[key] ?: defaultValue }

    suspend fun write(key: PreferenceKey, value: Any?) {
        store.updateData(TransformSuspendLambda({ it[key] = value }, 1))
    }

    fun update(action: suspend (MutablePreferences) -> Any?) {
        runBlocking { store.updateData(TransformSuspendLambda(action, 1)) }
    }
}
