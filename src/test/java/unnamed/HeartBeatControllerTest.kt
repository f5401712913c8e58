/*
 * Robolectric tests for HeartBeatController on its preference storage. They cover migration from
 * SharedPreferences, collecting and clearing heartbeat dates across instances, and writing the
 * last-used time once per day, with dates formatted by formatDate.
 */
package unnamed

import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import unnamed.HeartBeatController.Companion.formatDate

@RunWith(RobolectricTestRunner::class)
class HeartBeatControllerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private fun key(n: String) = PreferenceKey(n)

    @Test fun collectsOlderDatesOnceAcrossInstances() {
        val today = formatDate(System.currentTimeMillis())
        // These preferences, named "FirebaseHeartBeat" + "x", are migrated into the store when the
        // first controller is built.
        ctx.getSharedPreferences("FirebaseHeartBeatx", 0).edit().putStringSet("a", setOf("2020-01-01", "2020-01-02", today))
            .putStringSet("b", setOf(today)).putLong("n", 5).commit()
        val c = HeartBeatController(ctx, "x")
        c.storage.update { it[key("c")] = setOf("2020-01-01") }
        // Today's date is never returned: a gives its two 2020 dates, b holds only today and
        // yields nothing, and n, which is not a set, is skipped.
        assertEquals(mapOf("a" to setOf("2020-01-01", "2020-01-02"), "c" to setOf("2020-01-01")),
            c.collectAndClearHeartBeats().associate { it.userAgent to it.dates.toSet() })
        val d = HeartBeatController(ctx, "x")
        // A second instance finds nothing to collect, so the first collection cleared what it
        // returned.
        assertEquals(listOf<HeartBeatResult>(), d.collectAndClearHeartBeats())
        val m = runBlocking { d.storage.readPreferences() }
        // c, which held only an old date, is removed entirely, while a keeps just today and the
        // last-used key has been added.
        assertEquals(setOf(key("a"), key("b"), key("n"), HeartBeatController.lastUsedDateKey), m.keys)
        assertEquals(setOf(today), m[key("a")])
    }

    @Test fun updateLastUsedDateWritesOncePerUtcDay() {
        val k = key("k")
        val t = 1_600_000_000_000L
        assertTrue(HeartBeatController(ctx, "u").updateLastUsedDate(k, t))
        assertEquals(t, HeartBeatController(ctx, "u").storage.read(k, -1L))
        // t + 1 falls on the same UTC day, so nothing is written; a full day later, the write
        // happens again.
        assertFalse(HeartBeatController(ctx, "u").updateLastUsedDate(k, t + 1))
        assertTrue(HeartBeatController(ctx, "u").updateLastUsedDate(k, t + 86_400_000))
        val tz = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
        // 82,800,000 ms is 23:00 UTC on 1970-01-01, which is already 01-02 at UTC+14 in
        // Kiritimati, so the result "1970-01-01" shows formatDate uses UTC.
        try { assertEquals("1970-01-01", formatDate(82_800_000)) } finally { TimeZone.setDefault(tz) }
    }
}
