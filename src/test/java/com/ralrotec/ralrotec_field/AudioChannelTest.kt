package com.ralrotec.ralrotec_field

import android.media.MediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioChannelTest {
    val a = launch()
    val made = ArrayList<MediaPlayer>()
    val url = "https://example.org/a.mp3"

    init {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        ShadowMediaPlayer.setCreateListener { p, s ->
            s.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
            made += p
        }
    }

    private fun state(i: Int) = shadowOf(made[i]).state
    private fun p(id: String) = mapOf("playerId" to id, "url" to url)

    @Test fun playerPlaysPausesAndReleases() {
        assertEquals(1, a.reply("audio", "setSourceUrl", p("p")))
        assertEquals(1, a.reply("audio", "resume", p("p")))
        assertEquals(State.STARTED, state(0))
        assertEquals(1, a.reply("audio", "pause", p("p")))
        assertEquals(State.PAUSED, state(0))
        assertEquals(1, a.reply("audio", "release", p("p")))
        assertEquals(State.END, state(0))
        assertEquals("error Unexpected AndroidAudioError", a.reply("audio", "resume", p("p")))
    }

    @Test fun initReleasesEveryPlayerAndUnknownCallsAreRefused() {
        a.reply("audio", "setSourceUrl", p("p"))
        a.reply("audio", "setSourceUrl", p("q"))
        assertEquals(1, a.reply("audio.global", "init"))
        assertEquals(listOf(State.END, State.END), listOf(state(0), state(1)))
        assertEquals("error Unexpected AndroidAudioError", a.reply("audio", "pause", p("q")))
        assertEquals("error Unexpected AndroidAudioError", a.reply("audio", "setSourceUrl", mapOf("playerId" to "r", "url" to "x:")))
        assertEquals("notImplemented", a.reply("audio", "seek", p("p")))
        assertEquals("notImplemented", a.reply("audio.global", "setAudioContext"))
    }
}
