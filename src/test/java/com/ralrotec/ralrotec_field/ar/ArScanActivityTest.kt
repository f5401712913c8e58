/*
 * Robolectric tests for ArScanActivity's corner-capture flow, steered through a DeviceScene that
 * sets camera pose, planes, tracking state, availability and failures. launch grants the camera
 * permission unless told not to, builds the activity, feeds its renderer callbacks a 1080x1920
 * surface directly, and draws one frame. frame draws again and runs the main looper so posted UI
 * updates land before the asserts. Labels are found by walking the window's view tree; tap clicks
 * the parent of the matching label.
 */
package com.ralrotec.ralrotec_field.ar

import android.Manifest.permission.CAMERA
import android.app.Activity.*
import android.graphics.*
import android.os.Looper
import android.view.*
import android.widget.TextView
import com.google.ar.core.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Puts the camera at (x, 0, z). The quaternion (-0.383, 0, 0, 0.924) turns it 45° down about the x
 * axis, so on the floor 1.4 m below the aim lands 1.4 m ahead in -z.
 */
fun at(x: Float, z: Float) = Pose(floatArrayOf(x, 0f, z), floatArrayOf(-0.38268343f, 0f, 0f, 0.9238795f))
/**
 * A 4 m by 4 m upward-facing plane at y = -1.4, that is 1.4 m below the camera height used by
 * at().
 */
fun floor() = Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, Pose(floatArrayOf(0f, -1.4f, 0f), floatArrayOf(0f, 0f, 0f, 1f)), 4f, 4f)
/**
 * Makes the new scene DeviceScene.current, the one the activity reads; the camera starts at the
 * origin.
 */
fun scene(f: DeviceScene.() -> Unit = {}) = DeviceScene().apply { cameraPose = at(0f, 0f); f() }.also { DeviceScene.current = it }
/**
 * Kept at top level so a test can pause and resume the activity launched most recently.
 */
lateinit var ctl: ActivityController<ArScanActivity>

fun launch(grant: Boolean = true): ArScanActivity {
    if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
    ctl = Robolectric.buildActivity(ArScanActivity::class.java).setup()
    return ctl.get().apply { onSurfaceCreated(null, null); onSurfaceChanged(null, 1080, 1920); frame() }
}

fun ArScanActivity.frame() {
    Thread.sleep(100) // scheduleRedraw throttles updateUi on the real wall clock
    onDrawFrame(null)
    // 100 ms of looper time lets the UI updates posted by the draw run before anything is
    // asserted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

fun texts(v: View): List<TextView> =
    if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

fun ArScanActivity.view(t: String) = texts(window.decorView).first { it.text == t }
fun ArScanActivity.shows(t: String) = texts(window.decorView).any { it.text == t && it.isShown }
fun ArScanActivity.tap(t: String) = (view(t).parent as View).performClick()
/**
 * Asserts the activity ended cancelled and returns its error extra; !! fails the test when no
 * extra was set.
 */
fun ArScanActivity.error() = shadowOf(this).run { assertEquals(RESULT_CANCELED, resultCode); resultIntent.getStringExtra("error")!! }

@RunWith(RobolectricTestRunner::class)
class ArScanActivityTest {
    @Test fun scanClosesOnFirstCorner() {
        val s = scene { depthSupported = true }
        val a = launch()
        assertTrue(a.intro.isShown)
        a.view("▶  Start scanning").performClick()
        assertFalse(a.intro.isShown)
        assertTrue(a.shows("Find the floor"))
        s.planes.add(floor()); a.frame()
        assertTrue(a.shows("Aim at the first corner"))
        a.tap("Add corner")
        assertTrue(a.shows("First corner captured."))
        // Each pass moves the camera 2 m and captures a corner. With the 45° tilt the corners land
        // at x,z = (0,-1.4), (2,-1.4) and (2,0.6).
        for ((x, z) in listOf(2f to 0f, 2f to 2f)) { a.tap("Finish"); s.cameraPose = at(x, z); a.frame(); a.tap("Add corner") }
        assertFalse(a.isFinishing)
        // Aiming from (0.1, 0.1) puts the aim point about 0.14 m from corner 1, close enough that
        // the activity offers to close the loop.
        s.cameraPose = at(0.1f, 0.1f); a.frame()
        assertTrue(a.shows("Back at corner 1"))
        a.tap("Add corner")
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        val i = shadowOf(a).resultIntent
        assertArrayEquals(doubleArrayOf(0.0, 2.0, 2.0), i.getDoubleArrayExtra("xs"), 1e-4)
        // ys is the negated z of each corner: 1.4, 1.4 and -0.6. The closing tap adds no fourth
        // corner.
        assertArrayEquals(doubleArrayOf(1.4, 1.4, -0.6), i.getDoubleArrayExtra("ys"), 1e-4)
        // walked sums the camera path: 2 + 2 + the diagonal from (2,2) to (0.1,0.1), which is
        // 1.9√2 ≈ 2.69.
        assertEquals(4 + 1.9 * Math.sqrt(2.0), i.getDoubleExtra("walked", 0.0), 1e-4)
        assertTrue(i.getBooleanExtra("depth", false))
    }

    @Test fun undoTrackingLostAndClose() {
        val s = scene { planes.add(floor()) }
        val a = launch()
        // Undo straight after the first corner leaves the list empty again.
        a.tap("Add corner"); a.tap("Undo")
        assertTrue(a.shows("Last corner removed."))
        s.trackingState = TrackingState.PAUSED
        s.trackingFailureReason = TrackingFailureReason.INSUFFICIENT_LIGHT; a.frame()
        assertTrue(a.shows("Too dark. Turn on the lights."))
        // While tracking is paused, Add corner captures nothing, so corners stays empty.
        a.tap("Add corner")
        assertTrue(a.corners.isEmpty())
        a.view("✕").performClick()
        assertEquals(RESULT_CANCELED, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test fun errorsEndCancelledAndInstallWaitsForResume() {
        scene()
        val a = launch(false)
        // 0 is PERMISSION_GRANTED and keeps the activity open; -1 is PERMISSION_DENIED and ends it
        // with the camera error.
        a.onRequestPermissionsResult(1, arrayOf(CAMERA), intArrayOf(0))
        assertFalse(a.isFinishing)
        a.onRequestPermissionsResult(1, arrayOf(CAMERA), intArrayOf(-1))
        assertEquals("The camera is needed to measure the room.", a.error())
        // Each scene() replaces DeviceScene.current before the next launch, so each launch meets
        // only its own failure.
        scene { availability = ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE }
        assertTrue(launch().error().startsWith("AR is not available on this phone"))
        scene { cameraBusy = true }
        assertEquals("The camera is in use by another app.", launch().error())
        scene { availability = ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED; planes.add(floor()) }
        val b = launch()
        // When ARCore is supported but not installed, there is no aim point until the activity is
        // paused and resumed; after that the floor is found.
        assertNull(b.currentPoint)
        ctl.pause().resume(); b.frame()
        assertTrue(b.shows("Aim at the first corner"))
    }

    /**
     * Native graphics mode makes Canvas drawing real, so pixels can be read back from the bitmap.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun overlayCrosshairGreenWhenAimReady() {
        val s = scene { planes.add(floor()) }
        val a = launch()
        a.tap("Add corner"); s.cameraPose = at(1f, 0f); a.frame(); a.tap("Add corner")
        s.cameraPose = at(1f, 1f); a.frame()
        val v = a.overlay
        fun ring() = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            .also { v.draw(Canvas(it)) }.getPixel((v.width / 2 + 26 * v.density).toInt(), v.height / 2)
        assertEquals(2, v.snapshot.points.size)
        // The ring is green rgb(46,160,67) while the aim is ready, and turns another colour once
        // tracking pauses.
        assertEquals(Color.rgb(46, 160, 67), ring())
        s.trackingState = TrackingState.PAUSED; a.frame()
        assertNotEquals(Color.rgb(46, 160, 67), ring())
    }
}
