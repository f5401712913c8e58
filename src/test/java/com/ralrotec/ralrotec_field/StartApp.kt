/*
 * Launches MainActivity under Robolectric and, for each space-separated "channel:method=argument"
 * spec in the calls property, sends the call, advances the looper five seconds so delayed replies
 * arrive, and prints the replies.
 */
package com.ralrotec.ralrotec_field

import android.os.Looper
import java.time.Duration
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The start (see README), not a test: sends each call in -Dcalls and prints its reply. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch()
        println("MainActivity started")
        for (spec in System.getProperty("calls", "").split(" ").filter { it.isNotBlank() }) {
            // The method is split off after the last colon, so the channel may itself contain
            // colons. The appended null becomes the argument when there is no '=':
            // "audio.global:init" gives init and null, and "ralrotec/theme:set=dark" gives set and
            // "dark".
            val (method, argument) = spec.substringAfterLast(':').split('=', limit = 2).plus(listOf(null))
            val reply = activity.call(spec.substringBeforeLast(':'), method!!, argument)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            println("$spec -> ${reply.got.joinToString()}")
        }
    }
}
