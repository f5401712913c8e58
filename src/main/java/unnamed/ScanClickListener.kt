/*
 * Handles a scan screen click: mode 0 closes the activity with a cancelled result, and any other
 * mode hides the intro view.
 */
package unnamed

import android.app.Activity
import android.view.View
import com.ralrotec.ralrotec_field.ar.ArScanActivity

class ScanClickListener(val activity: ArScanActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }

            else -> activity.intro.visibility = View.GONE
        }
    }
}
