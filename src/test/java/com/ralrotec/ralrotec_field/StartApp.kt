package com.ralrotec.ralrotec_field

import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.MethodCall
import unnamed.MethodResult

/**
 * Starts the app: launches MainActivity as Android would, then plays the Flutter side, sending each
 * call named in -Dcalls ("channel:method" or "channel:method=argument", space-separated) and
 * printing its reply. Not a test; run it with mvn test -Dtest=StartApp -Dcalls="...".
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("MainActivity started")
        for (spec in System.getProperty("calls", "").split(" ").filter { it.isNotBlank() }) {
            val channel = spec.substringBeforeLast(':')
            val method = spec.substringAfterLast(':').substringBefore('=')
            val argument = spec.substringAfterLast(':').substringAfter('=', "").ifEmpty { null }
            activity.send(channel, MethodCall(method, argument), object : MethodResult {
                override fun success(result: Any?) = println("$spec -> $result")
                override fun error(code: String, message: String?, details: Any?) = println("$spec -> error $code: $message")
                override fun notImplemented() = println("$spec -> notImplemented")
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
    }
}
