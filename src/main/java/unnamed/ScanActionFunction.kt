/*
 * Runs one AR scan action on the activity, chosen by mode: remove the last corner, clear all
 * corners, capture the current point, or complete the scan. Every access to the corners list here
 * is synchronized on that list.
 */
package unnamed

import android.view.HapticFeedbackConstants
import com.ralrotec.ralrotec_field.ar.ArScanActivity

class ScanActionFunction(val activity: ArScanActivity, val mode: Int) : Function0<Unit> {

    /** Adds the current point as a corner, or completes the scan once it closes on the first corner. */
    private fun captureCorner() {
        val point = activity.currentPoint
        if (point != null) {
            val first = synchronized(activity.corners) { activity.corners.firstOrNull() }
            val size = synchronized(activity.corners) { activity.corners.size }
            // Once three corners exist, a point closer than 0.3 to the first closes the shape:
            // completeScan runs and the point is not added.
            if (size >= 3 && first != null) {
                if (VectorMath.distance(first, point) < 0.3f) {
                    activity.completeScan()
                    return
                }
            }
            synchronized(activity.corners) { activity.corners.add(point) }
            activity.overlay.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // size is the count before adding, so the second corner shows "Corner 2 captured."
            activity.showToast(if (size == 0) "First corner captured." else "Corner ${size + 1} captured.")
            activity.updateUi()
        }
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                synchronized(activity.corners) {
                    if (activity.corners.isNotEmpty()) {
                        activity.corners.removeAt(activity.corners.size - 1)
                    }
                }
                // The toast is shown even when the list was empty and nothing was removed.
                activity.showToast("Last corner removed.")
                activity.updateUi()
            }

            1 -> {
                synchronized(activity.corners) { activity.corners.clear() }
                activity.showToast("Started again.")
                activity.updateUi()
            }

            2 -> captureCorner()

            else -> activity.completeScan()
        }
    }
}
