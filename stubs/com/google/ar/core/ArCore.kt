// Stand-in for the ARCore device: camera, tracking and planes, with only the members the app calls.
// It holds one scene, DeviceScene.current, that a run sets; each Frame that Session.update() returns
// is computed from it.
package com.google.ar.core

import android.app.Activity
import android.content.Context
import android.opengl.Matrix
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.UnavailableException
import java.nio.FloatBuffer

class DeviceScene {
    var availability = ArCoreApk.Availability.SUPPORTED_INSTALLED
    var depthSupported = false
    var cameraBusy = false
    var trackingState = TrackingState.TRACKING
    var trackingFailureReason = TrackingFailureReason.NONE
    var cameraPose = Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(0f, 0f, 0f, 1f))
    var lightValid = true
    var pixelIntensity = 0.5f
    val planes = ArrayList<Plane>()

    companion object {
        @JvmStatic var current = DeviceScene()
    }
}

class ArCoreApk private constructor() {
    enum class Availability(val isTransient: Boolean) {
        UNKNOWN_CHECKING(true),
        UNKNOWN_ERROR(false),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false),
        SUPPORTED_NOT_INSTALLED(false),
        SUPPORTED_INSTALLED(false),
    }

    enum class InstallStatus { INSTALLED, INSTALL_REQUESTED }

    fun checkAvailability(context: Context): Availability = DeviceScene.current.availability

    fun requestInstall(activity: Activity, userRequestedInstall: Boolean): InstallStatus {
        val scene = DeviceScene.current
        return when (scene.availability) {
            Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE -> throw UnavailableException()
            Availability.SUPPORTED_INSTALLED -> InstallStatus.INSTALLED
            else -> {
                // Unlike ARCore, which starts an install flow for the user, this stub marks ARCore
                // installed at once, so the next call returns INSTALLED.
                scene.availability = Availability.SUPPORTED_INSTALLED
                InstallStatus.INSTALL_REQUESTED
            }
        }
    }

    companion object {
        private val instance = ArCoreApk()
        @JvmStatic fun getInstance(): ArCoreApk = instance
    }
}

class Config(session: Session) {
    /**
     * Plane finding and light estimation start disabled, whereas ARCore's Config defaults to
     * horizontal planes and ambient intensity.
     */
    var planeFindingMode = PlaneFindingMode.DISABLED
    var lightEstimationMode = LightEstimationMode.DISABLED
    var updateMode = UpdateMode.BLOCKING
    var focusMode = FocusMode.FIXED
    var depthMode = DepthMode.DISABLED

    enum class PlaneFindingMode { DISABLED, HORIZONTAL_AND_VERTICAL }
    enum class LightEstimationMode { DISABLED, AMBIENT_INTENSITY }
    enum class UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }
    enum class FocusMode { FIXED, AUTO }
    enum class DepthMode { DISABLED, AUTOMATIC }
}

class Session(context: Context) {
    private val scene = DeviceScene.current
    private var config = Config(this)
    private var running = false
    private var frames = 0L
    private var width = 1
    private var height = 1
    private var geometryChanged = false

    /**
     * Any config is kept, even a depth mode that isDepthModeSupported rejects, where ARCore throws
     * for an unsupported configuration.
     */
    fun configure(config: Config) { this.config = config }

    fun isDepthModeSupported(mode: Config.DepthMode): Boolean =
        mode == Config.DepthMode.DISABLED || scene.depthSupported

    fun resume() {
        if (scene.cameraBusy) throw CameraNotAvailableException()
        running = true
    }

    fun pause() { running = false }

    fun close() { running = false }

    fun setDisplayGeometry(rotation: Int, width: Int, height: Int) {
        this.width = width
        this.height = height
        geometryChanged = true
    }

    fun setCameraTextureName(textureId: Int) {}

    fun update(): Frame {
        check(running) { "The session is paused" }
        val light = config.lightEstimationMode == Config.LightEstimationMode.AMBIENT_INTENSITY && scene.lightValid
        // Timestamps step a fixed 33,333,333 ns per call, and update never waits for a camera
        // image in any update mode.
        val frame = Frame(
            geometryChanged,
            ++frames * 33_333_333L,
            Camera(scene.trackingState, scene.trackingFailureReason, scene.cameraPose, width.toFloat() / height),
            LightEstimate(if (light) LightEstimate.State.VALID else LightEstimate.State.NOT_VALID, scene.pixelIntensity),
        )
        geometryChanged = false
        return frame
    }

    fun <T> getAllTrackables(filterType: Class<T>): Collection<T> =
        if (config.planeFindingMode == Config.PlaneFindingMode.DISABLED) emptyList()
        else scene.planes.filterIsInstance(filterType)
}

class Frame(
    private val geometryChanged: Boolean,
    val timestamp: Long,
    val camera: Camera,
    val lightEstimate: LightEstimate,
) {
    fun hasDisplayGeometryChanged(): Boolean = geometryChanged

    /** Maps normalized device coordinates (x, y in -1..1, y up) to texture coordinates (0..1, v down). */
    fun transformCoordinates2d(inputType: Coordinates2d, input: FloatBuffer, outputType: Coordinates2d, output: FloatBuffer) {
        // Ignores both coordinate types and the display rotation, unlike ARCore; (-1, 1) maps to
        // (0, 0).
        while (input.remaining() >= 2) {
            output.put((input.get() + 1f) / 2f)
            output.put((1f - input.get()) / 2f)
        }
    }
}

enum class Coordinates2d { OPENGL_NORMALIZED_DEVICE_COORDINATES, TEXTURE_NORMALIZED }

class Camera(
    val trackingState: TrackingState,
    val trackingFailureReason: TrackingFailureReason,
    val displayOrientedPose: Pose,
    private val aspect: Float,
) {
    fun getViewMatrix(viewMatrix: FloatArray, offset: Int) {
        val model = FloatArray(16)
        displayOrientedPose.toMatrix(model, 0)
        Matrix.invertM(viewMatrix, offset, model, 0)
    }

    fun getProjectionMatrix(projectionMatrix: FloatArray, offset: Int, near: Float, far: Float) {
        // Uses a fixed 60-degree field of view, not the camera's intrinsics as ARCore does.
        Matrix.perspectiveM(projectionMatrix, offset, 60f, aspect, near, far)
    }
}

enum class TrackingState { TRACKING, PAUSED }

enum class TrackingFailureReason { NONE, INSUFFICIENT_LIGHT, EXCESSIVE_MOTION, INSUFFICIENT_FEATURES }

class LightEstimate(val state: State, val pixelIntensity: Float) {
    enum class State { NOT_VALID, VALID }
}

class Pose(private val position: FloatArray, private val rotation: FloatArray) {
    val translation: FloatArray get() = position.copyOf()

    /** The pose's local Z axis; the camera looks along its negative. */
    val zAxis: FloatArray
        get() {
            val (x, y, z, w) = rotation
            return floatArrayOf(2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y))
        }

    fun ty(): Float = position[1]

    fun toMatrix(dest: FloatArray, offset: Int) {
        val (x, y, z, w) = rotation
        val m = floatArrayOf(
            1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0f,
            2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0f,
            2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0f,
            position[0], position[1], position[2], 1f,
        )
        m.copyInto(dest, offset)
    }
}

class Plane(
    val type: Type,
    val centerPose: Pose,
    val extentX: Float,
    val extentZ: Float,
    val trackingState: TrackingState = TrackingState.TRACKING,
    val subsumedBy: Plane? = null,
) {
    enum class Type { HORIZONTAL_UPWARD_FACING, VERTICAL }
}
