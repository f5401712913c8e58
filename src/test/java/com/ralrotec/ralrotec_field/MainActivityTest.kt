package com.ralrotec.ralrotec_field

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import com.google.ar.core.ArCoreApk.Availability
import com.google.ar.core.DeviceScene
import com.ralrotec.ralrotec_field.ar.ArScanActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.ShadowBuild
import unnamed.MethodCall
import unnamed.MethodResult

class Rec : MethodResult {
    val got = ArrayList<Any?>()
    override fun success(result: Any?) { got += result }
    override fun error(code: String, message: String?, details: Any?) { got += "error $code" }
    override fun notImplemented() { got += "notImplemented" }
}

fun MainActivity.call(ch: String, m: String, a: Any? = null) = Rec().also { send(ch, MethodCall(m, a), it) }
fun MainActivity.reply(ch: String, m: String, a: Any? = null) = call(ch, m, a).got.single()
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    lateinit var a: MainActivity
    val dev = "ralrotec/device"

    @Before fun setUp() {
        DeviceScene.current = DeviceScene()
        a = launch()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun startRegistersEveryChannel() {
        assert(a.reply(dev, "info") is Map<*, *>)
        assertEquals(null, a.reply("ralrotec/theme", "get"))
        a.call("ralrotec/ar", "scan")
        assertEquals(ArScanActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(1, a.reply("audio.global", "init"))
        assertEquals("error Unexpected AndroidAudioError", a.reply("audio", "resume", mapOf("playerId" to "p")))
        assertEquals("notImplemented", a.reply("nope", "info"))
    }

    @Test fun checkReportsDeviceAndArCore() {
        val sm = shadowOf(a.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        listOf(Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR)
            .forEach { sm.addSensor(SensorBuilder.newBuilder().setType(it).build()) }
        shadowOf(a.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        DeviceScene.current.availability = Availability.SUPPORTED_NOT_INSTALLED
        assertEquals(
            mapOf("camera" to true, "stepDetector" to true, "accelerometer" to false, "gyroscope" to true,
                "magnetometer" to false, "rotationVector" to true, "arcore" to "SUPPORTED_NOT_INSTALLED"),
            a.reply(dev, "check"))
    }

    @Test fun checkRetriesTransientState() {
        DeviceScene.current.availability = Availability.UNKNOWN_CHECKING
        val r = a.call(dev, "check")
        idle(3999)
        assertEquals(0, r.got.size)
        idle(1)
        assertEquals("UNKNOWN_CHECKING", (r.got.single() as Map<*, *>)["arcore"])
        val r2 = a.call(dev, "check")
        idle(400)
        DeviceScene.current.availability = Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE
        idle(5000)
        assertEquals("UNSUPPORTED_DEVICE_NOT_CAPABLE", (r2.got.single() as Map<*, *>)["arcore"])
    }

    @Test fun infoPrefixesManufacturerUnlessModelNamesIt() {
        ShadowBuild.setManufacturer("acme")
        ShadowBuild.setModel(" X1 ")
        assertEquals(mapOf("model" to "Acme X1", "osVersion" to Build.VERSION.RELEASE, "appVersion" to "1.0.0"), a.reply(dev, "info"))
        ShadowBuild.setModel("ACME Z")
        assertEquals("ACME Z", (a.reply(dev, "info") as Map<*, *>)["model"])
        ShadowBuild.setManufacturer("")
        assertEquals("ACME Z", (a.reply(dev, "info") as Map<*, *>)["model"])
    }

    @Test fun openTtsSettings() {
        assertEquals(true, a.reply(dev, "openTtsSettings"))
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(a).nextStartedActivity.action)
    }

    @Test fun themeStoresAndAppliesNightMode() {
        val ui = shadowOf(a.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        for ((arg, stored, mode) in listOf(Triple("dark", "dark", UiModeManager.MODE_NIGHT_YES),
                Triple("light", "light", UiModeManager.MODE_NIGHT_NO), Triple(5, "system", UiModeManager.MODE_NIGHT_AUTO))) {
            assertEquals(null, a.reply("ralrotec/theme", "set", arg))
            assertEquals(stored, a.reply("ralrotec/theme", "get"))
            assertEquals(mode, ui.applicationNightMode)
        }
        assertEquals("notImplemented", a.reply("ralrotec/theme", "reset"))
    }

    private fun scan(code: Int, data: Intent?): Rec {
        val r = a.call("ralrotec/ar", "scan")
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(4207, started.requestCode)
        shadowOf(a).receiveResult(started.intent, code, data)
        return r
    }

    @Test fun scanRepliesResultErrorOrNull() {
        val ok = Intent().putExtra("xs", doubleArrayOf(0.0, 2.0)).putExtra("ys", doubleArrayOf(0.0, 1.5))
            .putExtra("walked", 4.5).putExtra("depth", true)
        assertEquals(mapOf("xs" to listOf(0.0, 2.0), "ys" to listOf(0.0, 1.5), "walked" to 4.5, "depth" to true),
            scan(RESULT_OK, ok).got.single())
        assertEquals(mapOf("error" to "no camera"), scan(RESULT_CANCELED, Intent().putExtra("error", "no camera")).got.single())
        assertEquals(null, scan(RESULT_CANCELED, null).got.single())
        assertEquals(null, scan(RESULT_OK, Intent().putExtra("xs", doubleArrayOf(1.0))).got.single())
    }

    @Test fun secondScanReplacesFirst() {
        val first = a.call("ralrotec/ar", "scan")
        val second = scan(RESULT_CANCELED, null)
        assertEquals(listOf("error REPLACED"), first.got)
        assertEquals(listOf(null), second.got)
    }
}
