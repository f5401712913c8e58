package com.ralrotec.ralrotec_field.ar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.ar.core.TrackingState
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ArOverlayViewTest {
    @Test
    fun crosshairGreenWhenAimReady() {
        val s = scene { planes.add(floor()) }
        val a = launch()
        a.tap("Add corner"); s.cameraPose = at(1f, 0f); a.frame(); a.tap("Add corner")
        s.cameraPose = at(1f, 1f); a.frame()
        val v = a.overlay
        fun ring() = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            .also { v.draw(Canvas(it)) }.getPixel((v.width / 2 + 26 * v.density).toInt(), v.height / 2)
        val green = Color.rgb(46, 160, 67)
        assertEquals(2, v.snapshot.points.size)
        assertEquals(green, ring())
        s.trackingState = TrackingState.PAUSED; a.frame()
        assertNotEquals(green, ring())
    }
}
