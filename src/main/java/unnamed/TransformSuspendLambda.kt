package unnamed

/**
 * Wraps a preferences transform. Mode 0 runs it and freezes the returned preferences;
 * any other mode runs it on a mutable copy and returns that copy.
 */
class TransformSuspendLambda(
    val transform: suspend (MutablePreferences) -> Any?,
    val mode: Int,
) : suspend (MutablePreferences) -> MutablePreferences {
    override suspend fun invoke(preferences: MutablePreferences): MutablePreferences {
        when (mode) {
            // The transform must return MutablePreferences, or the cast throws. The returned
            // object is frozen and handed back as is.
            0 -> {
                val transformed = transform(preferences) as MutablePreferences
                transformed.frozen.value.set(true)
                return transformed
            }

            else -> {
                // The input is left untouched. The transform edits an unfrozen copy, and its own
                // return value is ignored.
                val mutablePreferences =
                    MutablePreferences(
                        preferences.asMap().toMutableMap(),
                        false,
                    )
                transform(mutablePreferences)
                return mutablePreferences
            }
        }
    }
}
