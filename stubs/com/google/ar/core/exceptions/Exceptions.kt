// Stand-in for the ARCore device: the two failures the scan screen catches.
package com.google.ar.core.exceptions

/** The device can't run AR, or ARCore can't be had. */
open class UnavailableException(message: String? = null) : Exception(message)

/** Another app holds the camera. */
class CameraNotAvailableException : Exception("The camera is held by another app")
