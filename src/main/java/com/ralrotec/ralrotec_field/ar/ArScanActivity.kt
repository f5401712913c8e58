/*
 * Runs an ARCore session whose frames a GLSurfaceView renderer draws as a full-screen camera
 * background, and lets the user mark floor corners by aiming a crosshair. The GL thread's
 * onDrawFrame updates the session, tracks walking distance and the floor height, casts the view
 * ray onto the floor to get aimPoint, and hands the overlay a snapshot of the matrix and corners.
 * The main thread reads those volatile fields in updateUi, which the GL thread posts at most every
 * 100 ms. Access to the corners list is guarded by locking on it, and the walk state by locking on
 * the activity. Once three or more corners exist, the corners are returned to the caller as
 * plan-view x and y arrays in the result Intent.
 */
package com.ralrotec.ralrotec_field.ar

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.ar.core.ArCoreApk
import com.google.ar.core.Config
import com.google.ar.core.Coordinates2d
import com.google.ar.core.LightEstimate
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.UnavailableException

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.max
import kotlin.math.roundToInt

import unnamed.ArOverlayView
import unnamed.BackgroundQuad
import unnamed.OverlaySnapshot
import unnamed.ScanActionFunction
import unnamed.ScanClickListener
import unnamed.VectorMath

/**
 * The scanning screen. A full-screen camera feed drawn with GL, an overlay
 * view on top of it for the crosshair and the corners, and a readout of how
 * far the crosshair is from the last corner.
 */
class ArScanActivity : Activity(), GLSurfaceView.Renderer {

    /**
     * Renders the camera feed; this activity is its Renderer, so onSurfaceCreated,
     * onSurfaceChanged and onDrawFrame run on the GL thread, not the main thread.
     */
    private lateinit var surface: GLSurfaceView
    /**
     * Draws the crosshair and corners from the OverlaySnapshot that onDrawFrame assigns each
     * tracked frame.
     */
    lateinit var overlay: ArOverlayView

    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    /**
     * Shows the corner count, as "1 corner" or "N corners".
     */
    private lateinit var count: TextView
    /**
     * Holds the status chips, which updateUi removes and rebuilds on every call.
     */
    private lateinit var chips: LinearLayout
    /**
     * Distance readout near the crosshair; hidden unless tracking with a floor hit.
     */
    private lateinit var bubble: TextView
    private lateinit var toast: TextView
    private lateinit var addButton: LinearLayout
    private lateinit var finishButton: LinearLayout
    /**
     * Full-screen tips layer added last in onCreate, so it sits above every other view.
     */
    private lateinit var onboarding: FrameLayout
    val intro: FrameLayout get() = onboarding

    private var session: Session? = null
    /**
     * Set after ARCore reports INSTALL_REQUESTED, so the next onResume passes false and ARCore
     * does not prompt the user again.
     */
    private var installRequested = false

    /**
     * Floor point under the crosshair in ARCore world metres, or null when not tracking, no floor
     * is known, or the ray misses; written on the GL thread and read on the main thread.
     */
    @Volatile private var aimPoint: FloatArray? = null
    val currentPoint: FloatArray? get() = aimPoint
    /**
     * Y of the chosen floor plane; once set it is only replaced by a newer floor plane, never
     * cleared.
     */
    @Volatile private var floorHeight: Float? = null
    @Volatile private var tracking = false
    /**
     * True only if the session was configured with automatic depth; sent back in the result as
     * "depth".
     */
    @Volatile private var depthEnabled = false
    /**
     * Sum of horizontal camera steps in metres, added to under the lock on this activity and
     * cleared by resetAll.
     */
    @Volatile private var walkedDistance = 0f
    @Volatile private var cameraPosition: FloatArray? = null
    /**
     * Anchor for the next walk step; it only moves when a step over 2 cm is counted, so slow
     * motion still adds up against it.
     */
    private var lastWalkPosition: FloatArray? = null
    /**
     * Time of the last posted UI refresh, used by scheduleRedraw to limit label refreshes to one
     * per 100 ms.
     */
    private var lastRedrawMillis = 0L

    private val backgroundQuad = BackgroundQuad()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Corner points as [x, y, z] in world metres; every read or write locks on this list because
     * the GL and main threads both use it.
     */
    val corners = ArrayList<FloatArray>()

    @Volatile private var trackingFailure: TrackingFailureReason = TrackingFailureReason.NONE
    @Volatile private var lightOk = true

    /**
     * Builds the whole view tree in code: GL surface and overlay at the bottom, then top labels,
     * bubble, toast, button bar and onboarding, each added later one lying above the earlier ones.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        surface = GLSurfaceView(this).apply {
            // Keeps the GL context, and so the camera texture and program, across pause and
            // resume.
            preserveEGLContextOnPause = true
            setEGLContextClientVersion(2)
            // Requests RGBA8888 with a 16-bit depth buffer and no stencil buffer.
            setEGLConfigChooser(8, 8, 8, 8, 16, 0)
            setRenderer(this@ArScanActivity)
            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        }
        overlay = ArOverlayView(this)

        val root = FrameLayout(this).apply {
            addView(surface, FrameLayout.LayoutParams(-1, -1))
            addView(this@ArScanActivity.overlay, FrameLayout.LayoutParams(-1, -1))
        }

        // --- top: title, readout, status chips -------------------------------
        val top = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(18), dpToPx(40), dpToPx(18), dpToPx(14))
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.argb(210, 0, 0, 0), Color.TRANSPARENT),
            )
        }
        val titleRow = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        title = createText(this, 19f, style = Typeface.BOLD)
        count = createText(this, 14f, color = Color.argb(220, 255, 255, 255))
        val close = createText(this, 26f).apply {
            text = "✕"; setPadding(dpToPx(14), 0, 0, 0)
            setOnClickListener(ScanClickListener(this@ArScanActivity, 0))
        }
        titleRow.addView(title, LinearLayout.LayoutParams(0, -2, 1f))
        titleRow.addView(count)
        titleRow.addView(close)

        subtitle = createText(this, 14f, color = Color.argb(225, 255, 255, 255))
        subtitle.setPadding(0, dpToPx(4), 0, dpToPx(10))

        chips = LinearLayout(this)
        val chipScroll = HorizontalScrollView(this).apply {
            isHorizontalScrollBarEnabled = false
            addView(chips)
        }

        top.addView(titleRow)
        top.addView(subtitle)
        top.addView(chipScroll)
        root.addView(top, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        // --- the measurement bubble riding the crosshair ---------------------
        bubble = createText(this, 22f, style = Typeface.BOLD).apply {
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(Color.argb(190, 20, 25, 30)); cornerRadius = dpToPx(14).toFloat()
            }
            setPadding(dpToPx(18), dpToPx(8), dpToPx(18), dpToPx(8))
            visibility = View.GONE
        }
        root.addView(
            bubble,
            FrameLayout.LayoutParams(-2, -2, Gravity.CENTER).apply { topMargin = dpToPx(150) },
        )

        // --- toast for feedback the overlay can't show -----------------------
        toast = createText(this, 15f).apply {
            background = GradientDrawable().apply {
                setColor(Color.argb(210, 20, 25, 30)); cornerRadius = dpToPx(12).toFloat()
            }
            setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
            visibility = View.GONE
        }
        root.addView(
            toast,
            FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM).apply {
                bottomMargin = dpToPx(150); leftMargin = dpToPx(18); rightMargin = dpToPx(18)
            },
        )

        // --- bottom button bar ----------------------------------------------
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER
            setPadding(dpToPx(10), dpToPx(30), dpToPx(10), dpToPx(26))
            background = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(Color.argb(210, 0, 0, 0), Color.TRANSPARENT),
            )
        }
        bar.addView(makeButton("↶", "Undo", 60, Color.argb(120, 255, 255, 255), ScanActionFunction(this, 0)))
        // Reset needs no listener class; it clears corners and the walk state directly.
        bar.addView(makeButton("⟲", "Reset", 60, Color.argb(120, 255, 255, 255)) { resetAll() })
        // The larger 84 dp diameter gives this button the bigger symbol size in makeButton.
        addButton = makeButton("＋", "Add corner", 84, Color.rgb(46, 125, 50), ScanActionFunction(this, 2))
        bar.addView(addButton)
        finishButton = makeButton("✓", "Finish", 60, Color.argb(120, 255, 255, 255), ScanActionFunction(this, 3))
        bar.addView(finishButton)
        root.addView(bar, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))

        // --- onboarding, shown over everything until Start is tapped ---------
        onboarding = buildOnboarding()
        root.addView(onboarding, FrameLayout.LayoutParams(-1, -1))

        // Keep every bar clear of gesture areas and the camera cutout.
        root.setOnApplyWindowInsetsListener { _, insets ->
            var left = 0; var topInset = 0; var right = 0; var bottom = 0
            // Cutout insets are read first; from API R the system bar insets are merged in, taking
            // the larger value per side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val cut = insets.displayCutout
                left = cut?.safeInsetLeft ?: 0; topInset = cut?.safeInsetTop ?: 0
                right = cut?.safeInsetRight ?: 0; bottom = cut?.safeInsetBottom ?: 0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val sys = insets.getInsets(android.view.WindowInsets.Type.systemBars())
                left = max(left, sys.left); topInset = max(topInset, sys.top)
                right = max(right, sys.right); bottom = max(bottom, sys.bottom)
            }
            // Repeats the base paddings from the initial setup plus the insets, so applying insets
            // again never adds to earlier values.
            top.setPadding(dpToPx(18) + left, dpToPx(40) + topInset, dpToPx(18) + right, dpToPx(14))
            bar.setPadding(
                dpToPx(10) + left, dpToPx(30), dpToPx(10) + right,
                dpToPx(26) + bottom,
            )
            insets
        }
        setContentView(root)
    }

    // --- session lifecycle -----------------------------------------------

    override fun onResume() {
        // Each resume checks the permission again; if it is missing, the request result arrives
        // later and no session is made this time.
        super.onResume()
        if (checkSelfPermission(android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 1)
            return
        }
        if (session == null) {
            try {
                // On the first call this may ask the user to install ARCore; INSTALL_REQUESTED
                // means this activity will be paused and resumed again.
                when (ArCoreApk.getInstance().requestInstall(this, !installRequested)) {
                    ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                        installRequested = true
                        return
                    }
                    else -> Unit
                }
                // Construction happens only once; later resumes reuse the stored session.
                val s = Session(this)
                s.configure(
                    Config(s).apply {
                        planeFindingMode = Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL
                        lightEstimationMode = Config.LightEstimationMode.AMBIENT_INTENSITY
                        updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
                        focusMode = Config.FocusMode.AUTO
                        // Depth is turned on only where the device supports AUTOMATIC depth;
                        // otherwise depthEnabled stays false.
                        if (s.isDepthModeSupported(Config.DepthMode.AUTOMATIC)) {
                            depthMode = Config.DepthMode.AUTOMATIC
                            depthEnabled = true
                        }
                    },
                )
                session = s
            } catch (e: UnavailableException) {
                finishWithError("AR is not available on this phone: ${e.javaClass.simpleName}")
                return
            } catch (e: Exception) {
                finishWithError("Could not start AR: ${e.message}")
                return
            }
        }
        // The session resumes before the surface so the GL thread finds a running session when it
        // draws again.
        try {
            session?.resume()
        } catch (e: CameraNotAvailableException) {
            finishWithError("The camera is in use by another app.")
            return
        }
        // Skipped on every early return above, so no frames are drawn without a resumed session.
        surface.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pausing the surface first stops the render thread from calling update before the session
        // pauses.
        surface.onPause()
        session?.pause()
    }

    override fun onDestroy() {
        // Releases the native ARCore session; null so no later code uses the closed instance.
        session?.close()
        session = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        // A refused or empty result ends the activity; on a grant, the resume that follows creates
        // the session.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            finishWithError("The camera is needed to measure the room.")
        }
    }

    // --- rendering -------------------------------------------------------

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        // Creates the external OES texture that ARCore writes camera frames into; its id is passed
        // to the session each frame.
        val tex = IntArray(1)
        GLES20.glGenTextures(1, tex, 0)
        backgroundQuad.textureId = tex[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, backgroundQuad.textureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        // Builds a pass-through program: vertices are already in clip space and the fragment
        // shader samples the external camera texture.
        val program = GLES20.glCreateProgram()
        val vert = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER)
        GLES20.glShaderSource(
            vert,
            """
            attribute vec4 a_Position;
            attribute vec2 a_TexCoord;
            varying vec2 v_TexCoord;
            void main() {
                gl_Position = a_Position;
                v_TexCoord = a_TexCoord;
            }
        """,
        )
        GLES20.glCompileShader(vert)
        GLES20.glAttachShader(program, vert)
        val frag = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
        GLES20.glShaderSource(
            frag,
            """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 v_TexCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, v_TexCoord);
            }
        """,
        )
        GLES20.glCompileShader(frag)
        GLES20.glAttachShader(program, frag)
        GLES20.glLinkProgram(program)
        backgroundQuad.program = program
        backgroundQuad.positionLocation = GLES20.glGetAttribLocation(program, "a_Position")
        backgroundQuad.texCoordLocation = GLES20.glGetAttribLocation(backgroundQuad.program, "a_TexCoord")
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // Tells ARCore the display rotation and size so its projection and the background UVs
        // match the surface.
        session?.setDisplayGeometry(windowManager.defaultDisplay.rotation, width, height)
    }

    /**
     * Runs once per frame on the GL thread; it returns early without a session, when update
     * throws, or when not tracking.
     */
    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        val s = session ?: return
        // Set before update so the new camera image goes into this texture.
        s.setCameraTextureName(backgroundQuad.textureId)
        val frame = try {
            s.update()
        } catch (e: Exception) {
            return
        }

        // Draw the live camera image behind everything.
        val quadCoords = backgroundQuad.posBuffer
        val quadTexCoords = backgroundQuad.texBuffer
        // The UV mapping is recomputed only when the display geometry changes; otherwise the
        // buffers keep their last values.
        if (frame.hasDisplayGeometryChanged()) {
            quadCoords.position(0)
            quadTexCoords.position(0)
            frame.transformCoordinates2d(
                Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, quadCoords,
                Coordinates2d.TEXTURE_NORMALIZED, quadTexCoords,
            )
        }
        // A zero timestamp means no camera image has arrived yet, so the background draw is
        // skipped.
        if (frame.timestamp != 0L) {
            quadCoords.position(0)
            quadTexCoords.position(0)
            // Depth test and depth writes are off while drawing the background, then restored.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glDepthMask(false)
            GLES20.glUseProgram(backgroundQuad.program)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, backgroundQuad.textureId)
            GLES20.glVertexAttribPointer(backgroundQuad.positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadCoords)
            GLES20.glVertexAttribPointer(backgroundQuad.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords)
            GLES20.glEnableVertexAttribArray(backgroundQuad.positionLocation)
            GLES20.glEnableVertexAttribArray(backgroundQuad.texCoordLocation)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(backgroundQuad.positionLocation)
            GLES20.glDisableVertexAttribArray(backgroundQuad.texCoordLocation)
            GLES20.glDepthMask(true)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        }

        val camera = frame.camera
        tracking = camera.trackingState == TrackingState.TRACKING
        trackingFailure = camera.trackingFailureReason
        // Light counts as fine when the estimate is not VALID, or when it is valid and pixel
        // intensity is above 0.12.
        lightOk = frame.lightEstimate.state != LightEstimate.State.VALID ||
            frame.lightEstimate.pixelIntensity > 0.12f

        // Clearing aimPoint makes updateUi hide the bubble and disable Add corner while tracking
        // is lost.
        if (!tracking) {
            aimPoint = null
            scheduleRedraw()
            return
        }

        val pose = camera.displayOrientedPose
        val translation = pose.translation
        // Camera position is stored for updateUi's "m away" reading.
        cameraPosition = translation

        // Distance walked, from horizontal camera motion in steps over 2 cm.
        synchronized(this) {
            // Example: moves of 1 cm then 1.5 cm from the anchor give 0.01 (not counted) and then
            // 0.025, which is counted and moves the anchor.
            lastWalkPosition?.let { last ->
                val step = Math.hypot(
                    (translation[0] - last[0]).toDouble(),
                    (translation[2] - last[2]).toDouble(),
                ).toFloat()
                if (step > 0.02f) {
                    walkedDistance += step
                    lastWalkPosition = translation
                }
            } ?: run { lastWalkPosition = translation }
        }

        // Take the lowest upward-facing plane well below the camera as the floor.
        s.getAllTrackables(Plane::class.java)
            .filter {
                // Accepts tracked, unmerged upward planes of at least 0.15 m² area whose centre is
                // over 0.5 m below the camera; at camera height 1.4 the centre must be below 0.9.
                it.trackingState == TrackingState.TRACKING && it.subsumedBy == null &&
                    it.type == Plane.Type.HORIZONTAL_UPWARD_FACING &&
                    it.extentX * it.extentZ >= 0.15f &&
                    it.centerPose.ty() < translation[1] - 0.5f
            }
            .minByOrNull { it.centerPose.ty() }
            ?.let { floorHeight = it.centerPose.ty() }

        // Aim: a ray from the camera along the view axis, meeting the floor.
        val floorY = floorHeight
        // The ray uses the latest known floor height, which keeps its value when no plane passes
        // the filter this frame.
        val hit = if (floorY == null) null else {
            // The camera looks down its negative Z axis, so the view direction is the negated Z
            // axis.
            val z = pose.zAxis
            val dir = floatArrayOf(-z[0], -z[1], -z[2])
            // A view ray pointing level, upward, or only slightly down (y component above -0.05)
            // gives no hit.
            if (dir[1] > -0.05f) null else {
                // Example: camera y 1.5, floor y 0, direction y -0.5 gives t 3, so the hit is 3
                // units along the ray from the camera.
                val t = (floorY - translation[1]) / dir[1]
                // Hits behind the camera or more than 12 units along the ray are dropped.
                if (t <= 0f || t > 12f) null else
                    floatArrayOf(translation[0] + dir[0] * t, floorY, translation[2] + dir[2] * t)
            }
        }
        aimPoint = hit

        // Hand the overlay the view-projection matrix and the points to draw.
        val view = FloatArray(16); val proj = FloatArray(16); val vp = FloatArray(16)
        // The view-projection matrix with near plane 0.05 and far plane 100 lets the overlay
        // project world points onto the screen.
        camera.getViewMatrix(view, 0)
        camera.getProjectionMatrix(proj, 0, 0.05f, 100f)
        Matrix.multiplyMM(vp, 0, proj, 0, view, 0)
        // The overlay gets a copy so it never iterates the list while the main thread edits it.
        val snapshot = synchronized(corners) { corners.toList() }
        overlay.snapshot = OverlaySnapshot(vp, snapshot, aimPoint, translation)

        scheduleRedraw()
    }

    /** Refresh the labels at most every 100 ms; in between only the overlay is redrawn. */
    private fun scheduleRedraw() {
        // Between refreshes the overlay is still invalidated every frame, so the crosshair keeps
        // moving while the labels update ten times a second.
        val now = System.currentTimeMillis()
        if (now - lastRedrawMillis < 100) {
            overlay.postInvalidate()
            return
        }
        lastRedrawMillis = now
        // updateUi touches views, so it is posted to the main thread.
        mainHandler.post { updateUi() }
    }

    // --- corners ---------------------------------------------------------

    private fun addCorner() {
        // Ignored when there is no floor hit.
        val hit = aimPoint ?: return
        // Closing the loop: aiming back at corner 1 finishes the room.
        val first = corners.firstOrNull()
        // With three or more corners, aiming within 0.3 of corner 1 by VectorMath.distance ends
        // the scan instead of adding a point.
        if (corners.size >= 3 && first != null &&
            VectorMath.distance(first, hit) < 0.3f
        ) {
            openReview()
            return
        }
        // The hit array is stored as is; aimPoint gets a new array on later frames.
        synchronized(corners) { corners.add(hit) }
        updateUi()
    }

    private fun undoCorner() {
        // Removes the newest corner; does nothing on an empty list.
        synchronized(corners) { if (corners.isNotEmpty()) corners.removeAt(corners.lastIndex) }
        updateUi()
    }

    private fun resetAll() {
        synchronized(corners) { corners.clear() }
        // Resetting the anchor makes the next tracked frame set a new starting position without
        // adding any distance.
        synchronized(this) { walkedDistance = 0f; lastWalkPosition = null }
        updateUi()
    }

    /**
     * Public entry for finishing; fewer than three corners is a no-op.
     */
    fun completeScan() = openReview()

    private fun openReview() {
        val snapshot = synchronized(corners) { corners.toList() }
        // Fewer than three corners cannot form a room, so nothing happens.
        if (snapshot.size < 3) return
        updateUi()
        returnResult()
    }

    private fun returnResult() {
        // The corner list is read again here, and the same three-corner rule is applied.
        val pts = synchronized(corners) { corners.toList() }
        if (pts.size < 3) return
        // AR (x, y, z, metres) -> plan view: x stays, z is flipped.
        val xs = DoubleArray(pts.size) { pts[it][0].toDouble() }
        // Example: world point (2, 0, -3) becomes plan point (2, 3); the y coordinate is dropped.
        val ys = DoubleArray(pts.size) { -pts[it][2].toDouble() }
        // Results are keyed as "xs", "ys", "walked" and "depth"; the error path instead sends
        // RESULT_CANCELED with "error".
        setResult(
            RESULT_OK,
            Intent()
                .putExtra("xs", xs)
                .putExtra("ys", ys)
                .putExtra("walked", walkedDistance.toDouble())
                .putExtra("depth", depthEnabled),
        )
        finish()
    }

    private fun finishWithError(message: String) {
        setResult(RESULT_CANCELED, Intent().putExtra("error", message))
        finish()
    }

    /**
     * Shows the message for 1.8 s.
     */
    fun showToast(message: String) {
        toast.text = message
        toast.visibility = View.VISIBLE
        // Removing earlier posts under the "toast" token gives a new message its full time on
        // screen instead of being hidden by an older timer.
        mainHandler.removeCallbacksAndMessages("toast")
        mainHandler.postAtTime({ toast.visibility = View.GONE }, "toast", SystemClock.uptimeMillis() + 1800)
    }

    // --- interface -------------------------------------------------------

    fun updateUi() {
        // Runs on the main thread; it reads volatile values from the GL thread once into locals,
        // so a single call uses one consistent hit.
        overlay.invalidate()
        val n = synchronized(corners) { corners.size }
        val hit = aimPoint
        val first = synchronized(corners) { corners.firstOrNull() }
        // Same closing test as addCorner, so the "Back at corner 1" text appears exactly when Add
        // corner would finish the room.
        val canClose = n >= 3 && hit != null && first != null &&
            VectorMath.distance(first, hit) < 0.3f
        // Lets the overlay show whether a corner can be placed now.
        overlay.aimReady = tracking && hit != null

        // Cases are checked in order: lost tracking, no floor, no corners, near corner 1, then the
        // general prompt.
        val (head, sub) = when {
            !tracking -> "Hold on — finding your place" to when (trackingFailure) {
                TrackingFailureReason.INSUFFICIENT_LIGHT -> "Too dark. Turn on the lights."
                TrackingFailureReason.EXCESSIVE_MOTION -> "Moving too fast. Slow down."
                TrackingFailureReason.INSUFFICIENT_FEATURES -> "Point at something with texture, not a bare wall."
                else -> "Move the phone slowly from side to side."
            }
            floorHeight == null ->
                "Find the floor" to "Point the camera at the floor and take a couple of steps sideways."
            n == 0 ->
                "Aim at the first corner" to "Put the crosshair where the floor meets the walls, then tap Add corner."
            canClose ->
                "Back at corner 1" to "Tap Finish to close the room."
            else ->
                "Next corner, same direction" to
                    "Keep going the way you started — all the way round. $n captured so far."
        }
        title.text = head
        subtitle.text = sub
        // Chooses the singular label only for exactly one corner.
        count.text = if (n == 1) "1 corner" else "$n corners"

        // Measurement bubble: distance from the last corner and from the camera.
        val last = synchronized(corners) { corners.lastOrNull() }
        // The bubble shows only with a hit while tracking; the camera distance is horizontal and
        // is 0 when no camera position is known yet.
        val position = cameraPosition
        if (hit != null && tracking) {
            val toCamera = if (position != null) {
                Math.hypot((hit[0] - position[0]).toDouble(), (hit[2] - position[2]).toDouble()).toFloat()
            } else 0f
            bubble.visibility = View.VISIBLE
            bubble.text = if (last != null) {
                val d = VectorMath.distance(last, hit)
                // Example: d 0.734 shows "73 cm"; d 1.234 shows "1.23 m".
                val length = if (d < 1f) "${(d * 100).roundToInt()} cm" else String.format("%.2f m", d)
                "$length\nfrom corner $n · ${"%.1f".format(toCamera)} m away"
            } else {
                "${"%.1f".format(toCamera)} m away"
            }
        } else {
            bubble.visibility = View.GONE
        }

        // Status chips.
        chips.removeAllViews()
        // Each chip is green when its flag is true and orange otherwise; the walked chip is always
        // green and shows whole metres.
        listOf(
            "Tracking" to tracking,
            (if (lightOk) "Light ok" else "Too dark") to lightOk,
            (if (floorHeight != null) "Floor found" else "No floor yet") to (floorHeight != null),
            (if (depthEnabled) "Depth on" else "No depth") to depthEnabled,
            "${String.format("%.0f", walkedDistance)} m walked" to true,
        ).forEach { (label, ok) ->
            val chip = createText(this, 13f, style = Typeface.BOLD).apply {
                text = "● $label"
                setTextColor(if (ok) Color.rgb(129, 199, 132) else Color.rgb(255, 183, 77))
                background = GradientDrawable().apply {
                    setColor(Color.argb(150, 20, 40, 25)); cornerRadius = dpToPx(16).toFloat()
                    setStroke(dpToPx(1), Color.argb(120, 129, 199, 132))
                }
                setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6))
            }
            chips.addView(chip, LinearLayout.LayoutParams(-2, -2).apply { rightMargin = dpToPx(8) })
        }

        // Add corner needs a hit; Finish needs three corners; disabled buttons are dimmed.
        addButton.isEnabled = tracking && hit != null
        addButton.alpha = if (addButton.isEnabled) 1f else 0.45f
        finishButton.isEnabled = n >= 3
        finishButton.alpha = if (n >= 3) 1f else 0.4f
    }

    /**
     * Numbered tips with a Start button; it covers the scan screen until it is hidden through its
     * click listener.
     */
    private fun buildOnboarding(): FrameLayout {
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.argb(225, 10, 12, 16))
        }
        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(24), dpToPx(56), dpToPx(24), dpToPx(24))
        }
        body.addView(createText(this, 28f, style = Typeface.BOLD).apply {
            text = "Before you start"
            setPadding(0, 0, 0, dpToPx(24))
        })

        val tips = listOf(
            "Stand where you can see the room" to
                "You do not need to walk to each corner. Aim at a corner from across the room and tap it. Less walking means less drift and a better measurement.",
            "Find the floor first" to
                "Point the camera at the floor and take a couple of steps sideways. Tracking needs real movement to start, not just turning on the spot.",
            "Work round one way" to
                "Pick a direction and stay with it, corner after corner, until you arrive back at the first one. Going back on yourself crosses the outline.",
            "Close the room" to
                "Aim back at the first corner and tap Add corner, or tap Finish. You can check and fix every corner on the next screen.",
        )
        // Each tip gets a round badge numbered from 1, with its heading and text stacked beside
        // it.
        tips.forEachIndexed { i, (head, text) ->
            val row = LinearLayout(this).apply {
                setPadding(0, 0, 0, dpToPx(22))
            }
            row.addView(
                createText(this, 16f, style = Typeface.BOLD).apply {
                    this.text = (i + 1).toString()
                    gravity = Gravity.CENTER
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL; setColor(Color.rgb(25, 80, 160))
                    }
                },
                LinearLayout.LayoutParams(dpToPx(36), dpToPx(36)).apply { rightMargin = dpToPx(16) },
            )
            val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            column.addView(createText(this, 18f, style = Typeface.BOLD).apply { this.text = head })
            column.addView(createText(this, 15f, color = Color.argb(200, 255, 255, 255)).apply {
                this.text = text; setPadding(0, dpToPx(4), 0, 0)
            })
            row.addView(column, LinearLayout.LayoutParams(0, -2, 1f))
            body.addView(row)
        }
        root.addView(body, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        val begin = createText(this, 18f, style = Typeface.BOLD).apply {
            text = "▶  Start scanning"
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(Color.rgb(64, 96, 150)); cornerRadius = dpToPx(32).toFloat()
            }
            setOnClickListener(ScanClickListener(this@ArScanActivity, 1))
        }
        root.addView(
            begin,
            FrameLayout.LayoutParams(-1, dpToPx(64), Gravity.BOTTOM).apply {
                leftMargin = dpToPx(24); rightMargin = dpToPx(24); bottomMargin = dpToPx(40)
            },
        )
        return root
    }

    /**
     * Both the wrapper and the icon call onClick, so a tap on the circle or on the caption area
     * runs the action.
     */
    private fun makeButton(symbol: String, caption: String, diameter: Int, fill: Int, onClick: () -> Unit): LinearLayout {
        val wrap = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpToPx(8), 0, dpToPx(8), 0)
            setOnClickListener { onClick() }
        }
        // Diameters over 70 dp get 34 sp symbols, smaller ones 24 sp.
        val icon = createText(this, if (diameter > 70) 34f else 24f, style = Typeface.BOLD).apply {
            text = symbol
            gravity = Gravity.CENTER
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(fill) }
            setOnClickListener { onClick() }
        }
        wrap.addView(icon, LinearLayout.LayoutParams(dpToPx(diameter), dpToPx(diameter)))
        wrap.addView(
            createText(this, 13f).apply {
                text = caption; setPadding(0, dpToPx(6), 0, 0)
            },
        )
        return wrap
    }

    /**
     * Example: 18 dp at density 2.75 is 49.5, which rounds to 50 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

    companion object {
        // Text size is set in sp; only Typeface.BOLD changes the typeface, and any other style
        // value leaves the default.
        fun createText(
            activity: ArScanActivity,
            sp: Float,
            color: Int = Color.WHITE,
            style: Int = Typeface.NORMAL,
        ): TextView = TextView(activity).apply {
            textSize = sp
            setTextColor(color)
            if (style == Typeface.BOLD) typeface = Typeface.DEFAULT_BOLD
        }

        const val FLAG_NONE = 0
    }
}
