/*
 * Registers method-call handlers for named channels: the device, theme and AR channels each get a
 * MainChannelHandler with its own index, and two audio channels share one AudioPlugin. The
 * activity answers a stored pending MethodResult when an activity started with request code 4207
 * returns. It saves a theme mode in shared preferences, and on Android 12 and later it also
 * applies that mode as the app's night mode. It polls ARCore availability with delayed retries
 * before answering.
 */
package com.ralrotec.ralrotec_field

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import com.google.ar.core.ArCoreApk
import kotlin.jvm.internal.Ref
import unnamed.AudioPlugin
import unnamed.BaseActivity
import unnamed.MainChannelHandler
import unnamed.MethodCall
import unnamed.MethodCallHandler
import unnamed.MethodResult

class MainActivity : BaseActivity() {

    /**
     * Built on first access and bound to the main looper, so runnables posted to it run on the UI
     * thread.
     */
    val lazyInitializer: Lazy<Handler> = lazy { Handler(mainLooper) }

    /**
     * Holds at most one reply. onActivityResult answers it once and then clears it.
     */
    var pendingMethodResult: MethodResult? = null

    override fun configureChannels() {
        setMethodCallHandler("ralrotec/device", MainChannelHandler(this, 0))
        setMethodCallHandler("ralrotec/theme", MainChannelHandler(this, 1))
        setMethodCallHandler("ralrotec/ar", MainChannelHandler(this, 2))
        val plugin = AudioPlugin(this)
        setMethodCallHandler("audio.global", MethodCallHandler(plugin, 0))
        setMethodCallHandler("audio", MethodCallHandler(plugin, 1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4207) {
            val pending = pendingMethodResult ?: return
            // Cleared before replying, so a later result with the same code returns early instead
            // of answering the same MethodResult twice.
            pendingMethodResult = null
            val xs = data?.getDoubleArrayExtra("xs")
            val ys = data?.getDoubleArrayExtra("ys")
            // Both arrays are needed for success. data cannot be null inside this branch because
            // xs was read from it. Missing extras fall back to 0.0 for walked and false for depth.
            if (resultCode == Activity.RESULT_OK && xs != null && ys != null) {
                pending.success(
                    mapOf(
                        "xs" to xs.toList(),
                        "ys" to ys.toList(),
                        "walked" to data!!.getDoubleExtra("walked", 0.0),
                        "depth" to data.getBooleanExtra("depth", false),
                    ),
                )
            } else {
                // On failure or cancel, replies with a map holding the error extra, or with null
                // if there is no error string.
                pending.success(
                    data?.getStringExtra("error")?.let { mapOf("error" to it) },
                )
            }
        }
    }

    companion object {
        /**
         * Re-enters the check with the same counter, map and result, so the retry count carries
         * across posts.
         */
        private class RetryRunnable(
            private val activity: MainActivity,
            private val attempts: Ref.IntRef,
            private val handler: Handler,
            private val available: MutableMap<String, Any?>,
            private val result: MethodResult,
        ) : Runnable {
            override fun run() {
                checkArCoreAvailability(activity, attempts, handler, available, result)
            }
        }

        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun handleThemeCall(activity: MainActivity, call: MethodCall, result: MethodResult) {
            val prefs = activity.getSharedPreferences("ralrotec_theme", Context.MODE_PRIVATE)
            when (call.method) {
                "get" -> result.success(prefs.getString("mode", null))
                "set" -> {
                    // A missing or non-string argument stores "system", which maps to
                    // MODE_NIGHT_AUTO below.
                    val mode = (call.arguments as? String) ?: "system"
                    // commit writes synchronously, so a later "get" reads the new mode.
                    prefs.edit().putString("mode", mode).commit()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val manager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                        manager.setApplicationNightMode(
                            when (mode) {
                                "light" -> UiModeManager.MODE_NIGHT_NO
                                "dark" -> UiModeManager.MODE_NIGHT_YES
                                else -> UiModeManager.MODE_NIGHT_AUTO
                            },
                        )
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }

        // Re-checks while ARCore reports a transient state, up to 20 times at 200 ms intervals.
        @JvmStatic
        fun checkArCoreAvailability(
            activity: MainActivity,
            attempts: Ref.IntRef,
            handler: Handler,
            available: MutableMap<String, Any?>,
            result: MethodResult,
        ) {
            // An exception from ARCore becomes null. Null stops the polling, and the reply reports
            // UNKNOWN_ERROR.
            val availability = runCatching {
                ArCoreApk.getInstance().checkAvailability(activity)
            }.getOrNull()
            // The postfix increment compares the old count. Starting from 0, counts 0 to 19 pass,
            // so there are at most 20 retries. At the 21st transient result the count is 20, and
            // the method replies.
            if (availability != null && availability.isTransient && attempts.element++ < 20) {
                handler.postDelayed(
                    RetryRunnable(activity, attempts, handler, available, result),
                    200,
                )
            } else {
                // Stores the enum constant's name, and the whole map is returned, so entries
                // already in available reach the caller too.
                available["arcore"] = availability?.name ?: "UNKNOWN_ERROR"
                result.success(available)
            }
        }
    }
}
