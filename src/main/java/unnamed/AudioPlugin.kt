/*
 * Keeps media players by string id; player() throws IllegalStateException when no player has that
 * id.
 */
package unnamed

import android.content.Context
import android.media.MediaPlayer

class AudioPlugin(val context: Context) {
    val players = HashMap<String, MediaPlayer>()

    fun player(playerId: String): MediaPlayer =
        players[playerId] ?: throw IllegalStateException("No player with id $playerId")
}
