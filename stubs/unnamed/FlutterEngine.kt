// Stand-in for the Flutter engine: the method channels between the Flutter side and this activity.
// It keeps each channel's handler and lets the Flutter side's part send a call and take the reply.
package unnamed

import android.app.Activity
import android.os.Bundle

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

interface MethodChannelHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

open class BaseActivity : Activity() {
    private val handlers = HashMap<String, MethodChannelHandler>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureChannels()
    }

    open fun configureChannels() {}

    fun setMethodCallHandler(channel: String, handler: MethodChannelHandler) {
        handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, result: MethodResult) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
