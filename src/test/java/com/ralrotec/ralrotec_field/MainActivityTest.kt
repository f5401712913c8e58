/*
 * Robolectric tests for MainActivity's method channels, each call going through send with a Rec
 * that records results. Rec appends each success value, "error <code>" for errors, or
 * "notImplemented", so reply() can demand exactly one answer. Each test gets a freshly launched
 * activity, and DeviceScene.current sets the ARCore availability that check reports. Delayed
 * replies are checked by advancing the main looper's clock with idle.
 */
package com.ralrotec.ralrotec_field

import android.app.Activity.*
import android.app.UiModeManager
import android.app.UiModeManager.*
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import com.google.ar.core.ArCoreApk.Availability.*
import com.google.ar.core.DeviceScene
import com.ralrotec.ralrotec_field.ar.ArScanActivity
import java.time.Duration
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowMediaPlayer.*
import org.robolectric.shadows.util.DataSource
import unnamed.MethodCall
import unnamed.MethodResult

/**
 * Keeps replies in arrival order, so a test can check both how many came back and what they were.
 */
class Rec : MethodResult {
    val got = ArrayList<Any?>()
    override fun success(result: Any?) { got += result }
    override fun error(code: String, message: String?, details: Any?) { got += "error $code" }
    override fun notImplemented() { got += "notImplemented" }
}

/**
 * Returns the Rec itself, so a reply that arrives later can be checked after idling the looper.
 */
fun MainActivity.call(ch: String, m: String, a: Any? = null) = Rec().also { send(ch, MethodCall(m, a), it) }
/**
 * single() throws when there are zero or several replies, so a missing or doubled answer fails the
 * test.
 */
fun MainActivity.reply(ch: String, m: String, a: Any? = null) = call(ch, m, a).got.single()
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Runs before a is launched, because Kotlin runs initialisers in declaration order; the
    // activity therefore starts against this scene.
    init { DeviceScene.current = DeviceScene() }
    val a = launch()
    val dev = "ralrotec/device"

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // One reply per channel shows each channel is registered: true from opening TTS settings, null
    // from reading a theme that was never set, 1 from audio init, and notImplemented for an
    // unknown method.
    @Test fun startRegistersEveryChannel() {
        assertEquals(listOf(true, null, 1, "notImplemented"),
            listOf(dev to "openTtsSettings", "ralrotec/theme" to "get", "audio.global" to "init", dev to "nope").map { a.reply(it.first, it.second) })
    }

    @Test fun checkReportsDeviceAndArCore() {
        val sm = shadowOf(a.getSystemService(SensorManager::class.java))
        // Only three sensor types are added, so accelerometer and magnetometer must report false.
        listOf(Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR)
            .forEach { sm.addSensor(SensorBuilder.newBuilder().setType(it).build()) }
        shadowOf(a.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // The availability is reported by its enum name, as the expected "SUPPORTED_NOT_INSTALLED"
        // shows.
        DeviceScene.current.availability = SUPPORTED_NOT_INSTALLED
        assertEquals(
            mapOf("camera" to true, "stepDetector" to true, "accelerometer" to false, "gyroscope" to true,
                "magnetometer" to false, "rotationVector" to true, "arcore" to "SUPPORTED_NOT_INSTALLED"),
            a.reply(dev, "check"))
    }

    // A transient availability makes check delay its answer: nothing has arrived after 3999 ms,
    // and one map arrives at 4000 ms, still carrying UNKNOWN_CHECKING.
    @Test fun checkRetriesTransientState() {
        DeviceScene.current.availability = UNKNOWN_CHECKING
        val r = a.call(dev, "check")
        idle(3999)
        assertEquals(0, r.got.size)
        idle(1)
        assertEquals("UNKNOWN_CHECKING", (r.got.single() as Map<*, *>)["arcore"])
    }

    // Manufacturer "acme" is capitalised and the model " X1 " is trimmed, giving "Acme X1". The
    // model "ACME Z", which already begins with the manufacturer regardless of case, is returned
    // unchanged.
    @Test fun infoPrefixesManufacturerUnlessModelNamesIt() {
        ShadowBuild.setManufacturer("acme")
        ShadowBuild.setModel(" X1 ")
        assertEquals(mapOf("model" to "Acme X1", "osVersion" to Build.VERSION.RELEASE, "appVersion" to "1.0.0"), a.reply(dev, "info"))
        ShadowBuild.setModel("ACME Z")
        assertEquals("ACME Z", (a.reply(dev, "info") as Map<*, *>)["model"])
    }

    @Test fun openTtsSettings() {
        assertEquals(true, a.reply(dev, "openTtsSettings"))
        // nextStartedActivity pops the intent the activity fired, so its action shows which
        // settings screen was opened.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(a).nextStartedActivity.action)
    }

    // "dark" and "light" are stored as given, while the non-string 5 is stored as "system" and
    // applies MODE_NIGHT_AUTO. The shadow's applicationNightMode shows the mode last applied.
    @Test fun themeStoresAndAppliesNightMode() {
        val ui = shadowOf(a.getSystemService(UiModeManager::class.java))
        for ((arg, stored, mode) in listOf(Triple("dark", "dark", MODE_NIGHT_YES),
                Triple("light", "light", MODE_NIGHT_NO), Triple(5, "system", MODE_NIGHT_AUTO))) {
            a.reply("ralrotec/theme", "set", arg)
            assertEquals(stored, a.reply("ralrotec/theme", "get"))
            assertEquals(mode, ui.applicationNightMode)
        }
    }

    // Starts a scan, checks that it launched ArScanActivity with request code 4207, feeds back the
    // given result, and returns the single reply.
    private fun scan(code: Int, data: Intent?): Any? {
        val r = a.call("ralrotec/ar", "scan")
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(4207, started.requestCode)
        assertEquals(ArScanActivity::class.java.name, started.intent.component!!.className)
        // receiveResult delivers the result as if ArScanActivity had finished, which completes the
        // pending scan reply.
        shadowOf(a).receiveResult(started.intent, code, data)
        return r.got.single()
    }

    @Test fun scanRepliesResultErrorOrNullAndReplacesAnEarlierScan() {
        // This scan stays pending, so the next scan replaces it. Each later scan replaces nothing,
        // because the one before it has already replied.
        val first = a.call("ralrotec/ar", "scan")
        val ok = Intent().putExtra("xs", doubleArrayOf(0.0, 2.0)).putExtra("ys", doubleArrayOf(0.0, 1.5))
            .putExtra("walked", 4.5).putExtra("depth", true)
        // The double arrays come back as lists, so the whole map compares by value.
        assertEquals(mapOf("xs" to listOf(0.0, 2.0), "ys" to listOf(0.0, 1.5), "walked" to 4.5, "depth" to true), scan(RESULT_OK, ok))
        // A cancelled result answers with a map holding only its error extra.
        assertEquals(mapOf("error" to "no camera"), scan(RESULT_CANCELED, Intent().putExtra("error", "no camera")))
        // An OK result with xs alone, lacking ys, walked and depth, answers null instead of a map.
        assertEquals(null, scan(RESULT_OK, Intent().putExtra("xs", doubleArrayOf(1.0))))
        assertEquals(listOf("error REPLACED"), first.got)
    }

    @Test fun audioPlayersPlayPauseAndRelease() {
        val url = "https://example.org/a.mp3"
        // Registers a 1000 ms clip for the URL with the shadow, so prepare succeeds without any
        // network.
        addMediaInfo(DataSource.toDataSource(url), MediaInfo(1000, 0))
        val made = ArrayList<ShadowMediaPlayer>()
        // Each new player's shadow asserts on invalid states, so a call made in the wrong
        // MediaPlayer state fails the test instead of being ignored.
        setCreateListener { _, s -> s.invalidStateBehavior = InvalidStateBehavior.ASSERT; made += s }
        fun p(id: String) = mapOf("playerId" to id, "url" to url)
        for (m in listOf("setSourceUrl", "resume", "pause")) assertEquals(1, a.reply("audio", m, p("p")))
        assertEquals(State.PAUSED, made[0].state)
        a.reply("audio", "setSourceUrl", p("q"))
        assertEquals(1, a.reply("audio", "release", p("p")))
        assertEquals(1, a.reply("audio.global", "init"))
        // Both players end in END: release ended p, and init released q, the only player left.
        assertEquals(listOf(State.END, State.END), made.map { it.state })
        // init removed q from the map, so the lookup fails and comes back as an error reply
        // instead of a crash.
        assertEquals("error Unexpected AndroidAudioError", a.reply("audio", "resume", p("q")))
        // seek falls to the notImplemented branch before any player lookup, so it answers even
        // though p is already released.
        assertEquals("notImplemented", a.reply("audio", "seek", p("p")))
    }
}
