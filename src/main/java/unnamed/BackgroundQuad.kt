/*
 * Holds GL handles and two direct, native-order float buffers for a full-screen quad. The four
 * corner positions are filled in, and the eight texture coordinates start at zero.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class BackgroundQuad {
    var textureId = 0
    var program = 0
    var positionLocation = 0
    var texCoordLocation = 0

    val posBuffer: FloatBuffer = floatBuffer(8).put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))

    val texBuffer: FloatBuffer = floatBuffer(8)

    private fun floatBuffer(floats: Int): FloatBuffer =
        ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
