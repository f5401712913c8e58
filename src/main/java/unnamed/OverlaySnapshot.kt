package unnamed

/** One frame of the overlay; matrix is null before the first tracked frame. */
class OverlaySnapshot(
    @JvmField val matrix: FloatArray?,
    @JvmField val points: List<FloatArray>,
    @JvmField val aimPoint: FloatArray?,
    @JvmField val camera: FloatArray?,
)
