package unnamed

import unnamed.HeartBeatController.Companion.removeHeartBeat

/** Drops every heartbeat date but the given time's day, and stores the time as the last use. */
class UpdateLastUsedAction(val time: Long) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val today = HeartBeatController.formatDate(time)
        for (value in preferences.asMap().values.toList()) {
            if (value is Set<*>) {
                value.filter { it != today }.forEach { preferences.removeHeartBeat(it as String) }
            }
        }
        preferences[HeartBeatController.lastUsedDateKey] = time
    }
}
