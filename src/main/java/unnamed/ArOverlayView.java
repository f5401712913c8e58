/*
 * Draws an overlay of tracked 3D points over the camera view. Each frame it reads the current
 * snapshot, projects its points to pixels with the snapshot's matrix, and draws numbered markers,
 * segments between neighbours with distance labels, and a dashed guide from the last point to the
 * aim point. A crosshair is drawn at the view centre on every frame and turns green when aimReady
 * is set. Callers feed it through setSnapshot and setAimReady, and projectPoint does the
 * projection. All paints are built once in the constructor and reused on every draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.ralrotec.ralrotec_field.ar.ArScanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ArOverlayView extends View {
    public final Paint linePaint;
    public final Paint dashPaint;
    public final Paint dotFillPaint;
    public final Paint ringPaint;
    public final Paint greenPaint;
    public final Paint textPaint;
    public final Paint labelBgPaint;
    public final Paint crosshairPaint;
    /**
     * Pixels per dp, used to scale every stroke, radius, gap and text size so they keep the same
     * physical size across screens.
     */
    public final float density;
    /**
     * Volatile, so a snapshot set from another thread is seen by the next draw; it starts with no
     * matrix, so only the crosshair shows until a real snapshot arrives.
     */
    public volatile OverlaySnapshot snapshot = new OverlaySnapshot(null, CollectionsKt.emptyList(), null, null);
    public boolean aimReady;

    public ArOverlayView(ArScanActivity activity) {
        super(activity);
        density = getResources().getDisplayMetrics().density;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f * density);
        paint.setStyle(Paint.Style.STROKE);
        linePaint = paint;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.argb(220, 255, 255, 255));
        paint2.setStrokeWidth(2.5f * density);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setPathEffect(new DashPathEffect(new float[]{14f * density, 10f * density}, 0f));
        dashPaint = paint2;
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(Color.WHITE);
        dotFillPaint = paint3;
        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint4.setColor(Color.rgb(43, 76, 140));
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth(3f * density);
        ringPaint = paint4;
        // Copies ringPaint to keep its stroke style and 3 dp width; only the colour differs, which
        // marks the first point.
        Paint paint5 = new Paint(ringPaint);
        paint5.setColor(Color.rgb(0, 106, 61));
        greenPaint = paint5;
        Paint paint6 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint6.setStyle(Paint.Style.STROKE);
        paint6.setStrokeWidth(3f * density);
        // No colour is set here; onDraw sets it on each frame from aimReady.
        crosshairPaint = paint6;
        Paint paint7 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint7.setColor(Color.WHITE);
        paint7.setTextSize(13f * density);
        paint7.setTextAlign(Paint.Align.CENTER);
        paint7.setFakeBoldText(true);
        textPaint = paint7;
        Paint paint8 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint8.setColor(Color.argb(170, 20, 30, 40));
        labelBgPaint = paint8;
    }

    // Projects a 3D point with a column-major 4x4 matrix to view coordinates; null when behind the camera.
    public final float[] projectPoint(float[] matrix, float[] point) {
        float px = matrix[0] * point[0] + matrix[4] * point[1] + matrix[8] * point[2] + matrix[12];
        float py = matrix[1] * point[0] + matrix[5] * point[1] + matrix[9] * point[2] + matrix[13];
        // Only the x, y and w rows are computed, because the drawing needs no depth value.
        float pw = matrix[3] * point[0] + matrix[7] * point[1] + matrix[11] * point[2] + matrix[15];
        // A w at or below 0.01 means the point is behind or nearly on the camera plane, where
        // dividing would flip or blow up the coordinates, so the point gets no screen position.
        if (pw <= 0.01f) {
            return null;
        }
        float ndcX = px / pw;
        float ndcY = py / pw;
        // Maps NDC -1..1 to 0..width and flips y because screen y grows downward: ndcX 0 gives
        // width/2, and ndcY 1 gives sy 0 at the top edge.
        float sx = (ndcX + 1f) / 2f * getWidth();
        float sy = (1f - ndcY) / 2f * getHeight();
        return new float[]{sx, sy};
    }

    public final OverlaySnapshot getSnapshot() {
        return snapshot;
    }

    public final void setSnapshot(OverlaySnapshot snapshot) {
        // Throws NullPointerException on null, so the field never holds null and onDraw can read
        // it without a check.
        snapshot.getClass();
        this.snapshot = snapshot;
    }

    public final boolean getAimReady() {
        return aimReady;
    }

    public final void setAimReady(boolean aimReady) {
        this.aimReady = aimReady;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        // Reads the volatile field once, so the whole frame uses one snapshot even if setSnapshot
        // runs during the draw.
        OverlaySnapshot overlaySnapshot = snapshot;
        float[] mvp = overlaySnapshot.matrix;
        // Without a matrix nothing can be projected, so the frame skips straight to the crosshair.
        if (mvp != null) {
            // Nulls are kept for points that cannot be projected, so index i in screens always
            // matches index i in points; the labels and numbering rely on this.
            List screens = new ArrayList(CollectionsKt.collectionSizeOrDefault(overlaySnapshot.points, 10));
            Iterator it = overlaySnapshot.points.iterator();
            while (it.hasNext()) {
                screens.add(projectPoint(mvp, (float[]) it.next()));
            }
            int size = screens.size();
            // Draws one segment per consecutive pair and skips a pair if either end is behind the
            // camera, so the drawn path can have gaps.
            for (int pointIndex = 1; pointIndex < size; pointIndex++) {
                int i = pointIndex - 1;
                float[] a = (float[]) screens.get(i);
                if (a != null) {
                    float[] b = (float[]) screens.get(pointIndex);
                    if (b != null) {
                        canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
                        // The distance is measured between the 3D points, not the screen
                        // positions, so it does not change with the camera angle.
                        String label = String.format("", Arrays.copyOf(new Object[]{Float.valueOf(VectorMath.distance(overlaySnapshot.points.get(i), overlaySnapshot.points.get(pointIndex)))}, 1));
                        float lx = (a[0] + b[0]) / 2f;
                        float ly = (a[1] + b[1]) / 2f;
                        // Half-width of the label box is half the text width plus 8 dp of padding;
                        // the box spans 14 dp above the baseline and 8 dp below it.
                        float lw = textPaint.measureText(label) / 2f + 8f * density;
                        canvas.drawRoundRect(new RectF(lx - lw, ly - 14f * density, lx + lw, ly + 8f * density), 8f * density, 8f * density, labelBgPaint);
                        canvas.drawText(label, lx, ly, textPaint);
                    }
                }
            }
            // The last entry is null when the newest point is behind the camera, and then no
            // dashed guide is drawn.
            float[] anchor = (float[]) CollectionsKt.lastOrNull(screens);
            float[] target = overlaySnapshot.aimPoint != null ? projectPoint(mvp, overlaySnapshot.aimPoint) : null;
            if (anchor != null && target != null) {
                Path dashPath = new Path();
                dashPath.moveTo(anchor[0], anchor[1]);
                dashPath.lineTo(target[0], target[1]);
                canvas.drawPath(dashPath, dashPaint);
            }

            int indexOfPoint = 0;
            for (Object projected : screens) {
                int orderNumber = indexOfPoint + 1;
                // Throws if the counter has wrapped past Integer.MAX_VALUE.
                if (indexOfPoint < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                float[] scr = (float[]) projected;
                if (scr != null) {
                    // A white fill and then a ring at the same 11 dp radius; the first point gets
                    // the green ring and every later point gets ringPaint.
                    canvas.drawCircle(scr[0], scr[1], density * 11f, dotFillPaint);
                    canvas.drawCircle(scr[0], scr[1], density * 11f, indexOfPoint == 0 ? greenPaint : ringPaint);

                    String numStr = String.valueOf(orderNumber);
                    // Moves the baseline 4.5 dp down so the number sits roughly centred in the
                    // dot.
                    float numY = scr[1] + density * 4.5f;
                    // textPaint is shared with the segment labels, so it is set dark for the
                    // number and reset to white afterwards; without the reset, the next frame's
                    // labels would be dark.
                    textPaint.setColor(Color.rgb(20, 30, 40));
                    canvas.drawText(numStr, scr[0], numY, textPaint);
                    textPaint.setColor(Color.WHITE);
                }
                indexOfPoint = orderNumber;
            }
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        crosshairPaint.setColor(aimReady ? Color.rgb(46, 160, 67) : Color.argb(200, 255, 255, 255));
        float cr = 26f * density;
        canvas.drawCircle(cx, cy, cr, crosshairPaint);
        // The four ticks run from 0.45 to 1.4 radii out, which leaves a gap around the centre dot;
        // at density 2 the radius is 52 px and each tick spans 23.4 to 72.8 px from the centre.
        canvas.drawLine(cx - cr * 1.4f, cy, cx - cr * 0.45f, cy, crosshairPaint);
        canvas.drawLine(cx + cr * 0.45f, cy, cx + cr * 1.4f, cy, crosshairPaint);
        canvas.drawLine(cx, cy - cr * 1.4f, cx, cy - cr * 0.45f, crosshairPaint);
        canvas.drawLine(cx, cy + cr * 0.45f, cx, cy + cr * 1.4f, crosshairPaint);
        canvas.drawCircle(cx, cy, 3f * density, crosshairPaint);
    }
}
