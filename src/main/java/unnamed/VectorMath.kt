/*
 * Euclidean distance over indexes 0 to 2 of two arrays; for example, (0,0,0) to (3,4,0) gives 5.
 */
package unnamed

import kotlin.math.sqrt

object VectorMath {
    @JvmStatic
    fun distance(a: FloatArray, b: FloatArray): Float {
        val dx = a[0] - b[0]
        val dy = a[1] - b[1]
        val dz = a[2] - b[2]
        return sqrt(dx * dx + dy * dy + dz * dz)
    }
}
