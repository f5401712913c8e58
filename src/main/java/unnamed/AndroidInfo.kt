package unnamed

/** The device a client runs on. */
data class AndroidInfo(val sdkVersion: Int, val model: String?)
