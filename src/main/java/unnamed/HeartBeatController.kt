package unnamed

import android.content.Context
import android.os.Build
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** Persists a user's heartbeats on device. */
class HeartBeatController(context: Context, sessionId: String) {

    /** Preferences Datastore that persists heart beat data */
    @JvmField
    val storage = HeartBeatDataStore(context, "FirebaseHeartBeat$sessionId")

    companion object {
        @JvmField
        val globalKey = PreferenceKey("fire-global")

        @JvmField
        val fireCountKey = PreferenceKey("fire-count")

        @JvmField
        val lastUsedDateKey = PreferenceKey("last-used-date")

        /** Formats a date as `yyyy-MM-dd`; from API 26 on, the date is taken in UTC. */
        @JvmStatic
        fun formatDate(currentMilliseconds: Long): String {
            // java.time needs API 26. Older devices use SimpleDateFormat in the default time zone,
            // so near midnight one instant can format to a different day on either side of API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ISO_LOCAL_DATE
                val currentDate = Date(currentMilliseconds).toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime()
                return formatter.format(currentDate)
            }
            // Locale.UK keeps the digits and calendar from following the device locale.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
            return formatter.format(Date(currentMilliseconds))
        }

        /** Finds the key whose heartbeat set contains the given heartbeat. */
        @JvmStatic
        fun MutablePreferences.findHeartBeatKey(heartBeat: String): PreferenceKey? {
            // Entries without a set value are skipped. The first set that contains the heartbeat
            // wins, so if the same heartbeat sits under two keys, only one key is found.
            for ((key, value) in asMap()) {
                if (value is Set<*>) {
                    @Suppress("UNCHECKED_CAST")
                    for (v in value as Set<String>) {
                        if (heartBeat == v) {
                            // A new key with the same name is returned, not the stored key object.
                            return PreferenceKey(key.name)
                        }
                    }
                }
            }
            return null
        }

        /** Helper method that removes the heart beat from the string set of a heartbeat. */
        @JvmStatic
        fun MutablePreferences.removeHeartBeat(heartBeat: String) {
            val key = findHeartBeatKey(heartBeat)
            if (key != null) {
                @Suppress("UNCHECKED_CAST")
                val heartBeats = HashSet(
                    PreferencesCompat.getOrDefault(this, key, HashSet<String>()) as Collection<String>
                )
                heartBeats.remove(heartBeat)
                // An emptied set is removed rather than stored, so later scans never meet an empty
                // set.
                if (heartBeats.isEmpty()) {
                    remove(key)
                } else {
                    set(key, heartBeats)
                }
            }
        }
    }

    /**
     * Retrieves all heartbeats, turns off all flags marking heartbeats as ready to send, and saves
     * the state before returning the result.
     */
    @Synchronized
    fun collectAndClearHeartBeats(): ArrayList<HeartBeatResult> {
        val result = ArrayList<HeartBeatResult>()
        val currentDate = formatDate(System.currentTimeMillis())
        // remove all the heartbeats for the current date
        val heartBeatsPreferences = runBlocking { storage.readPreferences() }
        // Only set-valued entries are treated as heartbeat lists. Scalar entries, such as the
        // last-used time, are skipped.
        for ((key, value) in heartBeatsPreferences) {
            if (value is Set<*>) {
                @Suppress("UNCHECKED_CAST")
                val thisHeartBeats = HashSet(value as Set<String>)
                // This edits a copy only. Storage is not written in this loop.
                thisHeartBeats.remove(currentDate)
                // A key whose only entry was today's date is left out of the result.
                if (!thisHeartBeats.isEmpty()) {
                    result.add(
                        HeartBeatResult(
                            ArrayList(thisHeartBeats),
                            key.name
                        )
                    )
                }
            }
        }

        // update the date which we last ran the heartbeat checker
        val currentTime = System.currentTimeMillis()
        // The method already holds this monitor, so this re-entry never blocks.
        synchronized(this) { storage.update(UpdateLastUsedAction(currentTime)) }
        return result
    }

    // Updates the currently saved due if the old stored date is not equivalent to the new date.
    @Synchronized
    fun updateLastUsedDate(preferencesKey: PreferenceKey, timeMillis: Long): Boolean {
        // An unset key reads as -1, which formats to a day before any real current date, so the
        // first call always writes.
        val lastUsedDate = storage.read(preferencesKey, -1L) as Long
        val formattedLastUsedDate = formatDate(lastUsedDate)
        val newDate = formatDate(timeMillis)
        // Whole days are compared, not milliseconds. A second call on the same day returns false
        // and keeps the earlier stored time.
        if (formattedLastUsedDate != newDate) {
            runBlocking { storage.write(preferencesKey, timeMillis) }
            return true
        }
        return false
    }
}
