/*
 * Answers method-channel calls for the main activity, with mode choosing the set of calls: device
 * checks and info in mode 0, theme calls passed to the activity in mode 1, and starting an AR scan
 * in any other mode. Each branch replies through the MethodResult, hands it on to be answered
 * later, or reports notImplemented for an unknown method name.
 */
package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.ralrotec.ralrotec_field.MainActivity
import com.ralrotec.ralrotec_field.ar.ArScanActivity
import java.util.Locale
import kotlin.jvm.internal.Ref

class MainChannelHandler(val activity: MainActivity, val mode: Int) : MethodChannelHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        when (mode) {
            0 -> when (call.method) {
                "check" -> {
                    // One SensorAvailability is invoked once per sensor type, and each call's
                    // result fills one key of the status map.
                    val hasSensor = SensorAvailability(7, activity)
                    val statusMap = mutableMapOf<String, Any?>(
                        "camera" to activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY),
                        "stepDetector" to hasSensor.invoke(Sensor.TYPE_STEP_DETECTOR),
                        "accelerometer" to hasSensor.invoke(Sensor.TYPE_ACCELEROMETER),
                        "gyroscope" to hasSensor.invoke(Sensor.TYPE_GYROSCOPE),
                        "magnetometer" to hasSensor.invoke(Sensor.TYPE_MAGNETIC_FIELD),
                        "rotationVector" to hasSensor.invoke(Sensor.TYPE_ROTATION_VECTOR),
                    )
                    // No reply is sent here. The status map, a main-thread handler and a fresh
                    // counter go to checkArCoreAvailability, together with the reply handler.
                    val mainHandler = Handler(Looper.getMainLooper())
                    MainActivity.checkArCoreAvailability(
                        activity,
                        Ref.IntRef(),
                        mainHandler,
                        statusMap,
                        result
                    )
                }

                "info" -> {
                    // A missing package or any other failure leaves appVersion null instead of
                    // failing the call.
                    val appVersion = try {
                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
                    } catch (e: Exception) {
                        null
                    }
                    var manufacturer = Build.MANUFACTURER?.trim() ?: ""
                    if (manufacturer.length > 0) {
                        // Only the first character is uppercased, so "samsung" becomes "Samsung";
                        // a null or empty manufacturer stays empty.
                        manufacturer = manufacturer[0].toString().uppercase(Locale.ROOT) + manufacturer.substring(1)
                    }
                    // The case-insensitive check turns "Pixel 7" with "Google" into "Google Pixel
                    // 7" but keeps "SAMSUNG SM-G991B" with "Samsung" as is; an empty manufacturer
                    // always matches, so the model is sent alone.
                    val model = Build.MODEL?.trim() ?: ""
                    // Prefix the manufacturer unless the model already names it
                    val info = mapOf(
                        "model" to if (!model.startsWith(manufacturer, ignoreCase = true)) {
                            "$manufacturer $model".trim()
                        } else {
                            model
                        },
                        "osVersion" to Build.VERSION.RELEASE,
                        "appVersion" to appVersion,
                    )
                    result.success(info)
                }

                "openTtsSettings" -> {
                    // any stops at the first action whose startActivity does not throw, so general
                    // settings are tried only if the TTS settings action fails, and the reply is
                    // true if either opened.
                    val opened = listOf(
                        "com.android.settings.TTS_SETTINGS",
                        "android.settings.SETTINGS"
                    ).any { action ->
                        try {
                            activity.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    result.success(opened)
                }

                else -> result.notImplemented()
            }

            1 -> MainActivity.handleThemeCall(activity, call, result)

            else -> {
                if (call.method == "scan") {
                    // A scan still waiting for its reply gets a REPLACED error before its handler
                    // is overwritten, so that caller is not left without an answer.
                    activity.pendingMethodResult?.error("REPLACED", "Another scan was started", null)
                    // The result is stored on the activity instead of being answered here.
                    activity.pendingMethodResult = result
                    // Request code of the AR scan
                    activity.startActivityForResult(Intent(activity, ArScanActivity::class.java), 4207)
                } else {
                    result.notImplemented()
                }
            }
        }
    }
}
