/*
 * Merges entries from a SharedPreferences source into the current preferences, keeping every key
 * the current preferences already hold, and returns the merged preferences frozen.
 */
package unnamed

/** Copies shared preferences entries that are not yet present into the current preferences. */
class PreferenceMapMerger : suspend (PreferencesSource, MutablePreferences) -> MutablePreferences {
    override suspend fun invoke(source: PreferencesSource, current: MutablePreferences): MutablePreferences {
        val keysInCurrent = mutableListOf<String>()
        for (key in current.asMap().keys) {
            keysInCurrent.add(key.name)
        }

        val existingDataMap = source.sharedPreferences.all

        // A null keysToMigrate imports every key, and set values are copied. Keys already present
        // in current are dropped, so existing values win.
        val dataToImport = existingDataMap
            .filterKeys { source.keysToMigrate?.contains(it) ?: true }
            .mapValues { it.value?.let { value -> if (value is Set<*>) value.toSet() else value } }
            .filterKeys { it !in keysInCurrent }

        val resultPreferences = MutablePreferences(current.asMap().toMutableMap(), false)
        for ((key, value) in dataToImport) {
            // Only Boolean, Float, Int, Long, String and set values are copied; a null value or
            // any other type is skipped.
            when (value) {
                is Boolean -> resultPreferences.set(PreferenceKey(key), value)
                is Float -> resultPreferences.set(PreferenceKey(key), value)
                is Int -> resultPreferences.set(PreferenceKey(key), value)
                is Long -> resultPreferences.set(PreferenceKey(key), value)
                is String -> resultPreferences.set(PreferenceKey(key), value)
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    resultPreferences.set(PreferenceKey(key), value as Set<String>)
                }
                else -> {}
            }
        }

        return MutablePreferences(resultPreferences.asMap().toMutableMap(), true)
    }
}
