/*
 * Reports whether the activity's SensorManager has a default sensor of the given type; no sensor
 * means false.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.hardware.SensorManager

class SensorAvailability(val mode: Int, val activity: Activity) {
    fun invoke(sensorType: Int): Boolean {
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        return manager.getDefaultSensor(sensorType) != null
    }
}
