// Stand-in for the ARCore device: the two failures the scan screen catches.
package com.google.ar.core.exceptions

open class UnavailableException(message: String? = null) : Exception(message)

class CameraNotAvailableException : Exception("The camera is held by another app")
