package unnamed

/**
 * What the overlay draws in one frame: the view-projection matrix (null before the first tracked
 * frame), the corners, the aim point on the floor and the camera position.
 */
class OverlaySnapshot(
    @JvmField val matrix: FloatArray?,
    @JvmField val points: List<FloatArray>,
    @JvmField val aimPoint: FloatArray?,
    @JvmField val camera: FloatArray?,
)
