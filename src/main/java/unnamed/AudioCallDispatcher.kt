package unnamed

import android.media.MediaPlayer

/** Kind 0 answers the plugin's global channel, any other kind the player channel. */
class AudioCallDispatcher(val kind: Int, val plugin: AudioPlugin) {
    fun invoke(call: MethodCall, result: MethodResult) {
        if (kind == 0) {
            if (call.method != "init") return result.notImplemented()
            plugin.players.values.forEach { it.release() }
            plugin.players.clear()
            return result.success(1)
        }
        val arguments = call.arguments as Map<*, *>
        val playerId = arguments["playerId"] as String
        when (call.method) {
            "setSourceUrl" -> plugin.players.getOrPut(playerId) { MediaPlayer() }.apply {
                reset()
                setDataSource(arguments["url"] as String)
                prepare()
            }
            "resume" -> plugin.player(playerId).start()
            "pause" -> plugin.player(playerId).pause()
            // A stopped player is prepared again, so that a later resume plays from the start.
            "stop" -> plugin.player(playerId).apply { stop(); prepare() }
            "release" -> {
                plugin.player(playerId).release()
                plugin.players.remove(playerId)
            }
            else -> return result.notImplemented()
        }
        result.success(1)
    }
}
