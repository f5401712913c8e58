package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** The full-screen quad the camera image is drawn on, with its GL texture and shader program. */
class BackgroundQuad {
    var textureId = 0
    var program = 0
    var positionLocation = 0
    var texCoordLocation = 0

    /** The four corners of the screen in device coordinates, in triangle-strip order. */
    val posBuffer: FloatBuffer = floatBuffer(8).put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))

    /** The texture coordinates for those corners, filled in by the frame. */
    val texBuffer: FloatBuffer = floatBuffer(8)

    private fun floatBuffer(floats: Int): FloatBuffer =
        ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
