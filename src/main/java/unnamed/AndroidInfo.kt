/*
 * Holds a platform SDK level and a device model, which may be null.
 */
package unnamed

data class AndroidInfo(val sdkVersion: Int, val model: String?)
