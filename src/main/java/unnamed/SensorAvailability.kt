package unnamed

import android.app.Activity
import android.content.Context
import android.hardware.SensorManager

/** Tells whether the device has a sensor of the given type. */
class SensorAvailability(val mode: Int, val activity: Activity) {
    fun invoke(sensorType: Int): Boolean {
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        return manager.getDefaultSensor(sensorType) != null
    }
}
