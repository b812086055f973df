/*
 * Uses three matrices. baseMatrix fits the drawable into the view, zoomMatrix holds the user's
 * zoom and pan, and drawMatrix is base followed by zoom, which becomes the image matrix. Every
 * change to zoomMatrix goes through updateMatrix, which recomputes the fit and corrects the pan
 * before showing the result. getScale reads zoomMatrix alone, so a scale of 1 means the fitted
 * size.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable image. With ScaleType.MATRIX the picture is fitted to the centre of the view, and the
 * zoom (1x to 4x) and pan set by MyGalleryZoomImageView are applied on top of that fit. The
 * picture never leaves a gap at an edge while it is larger than the view.
 */
public class MyZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer shared by getScale and panBy; every read overwrites it.
     */
    private final float[] values = new float[9];

    public MyZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the superclass constructor before the fields exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public final float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public final boolean isZoomed() {
        // The margin above 1 keeps rounding error left after zooming back out from counting as
        // zoomed.
        return getScale() > 1.01f;
    }

    public final void resetZoom() {
        zoomMatrix.reset();
        updateMatrix();
    }

    /**
     * Scales by factor around (focusX, focusY) in view coordinates, kept within 1x..4x.
     */
    public final void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The factor is clamped so the result lands exactly on a bound. At scale 3.5 a factor of
        // 1.5 would give 5.25, so it becomes 4/3.5, about 1.14. At scale 1.2 a factor of 0.5
        // becomes 1/1.2.
        if (scale * factor < 1f) {
            factor = 1f / scale;
        } else if (scale * factor > MAX_SCALE) {
            factor = MAX_SCALE / scale;
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        updateMatrix();
    }

    /**
     * Moves the zoomed picture; returns false when it could not move sideways (an edge was
     * reached), so the caller can scroll to the next picture instead.
     */
    public final boolean panBy(float dx, float dy) {
        zoomMatrix.getValues(values);
        // Only the horizontal offset is compared, because updateMatrix may undo part or all of the
        // move at an edge. A change of 0.5px or less counts as stuck.
        float before = values[Matrix.MTRANS_X];
        zoomMatrix.postTranslate(dx, dy);
        updateMatrix();
        zoomMatrix.getValues(values);
        return Math.abs(values[Matrix.MTRANS_X] - before) > 0.5f;
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Before layout, without a usable drawable, or with any scale type other than MATRIX,
        // nothing is changed or set on the view. onSizeChanged and resetZoom run this again later.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);

        // Centre the picture along a side where it is smaller than the view, otherwise close any gap.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        baseMatrix.mapRect(rect);
        // rect is now where the picture would be drawn. For example, in a view 400 wide, a picture
        // fitted to 400 and zoomed 2x is 800 wide; if its left edge is at 50, dx becomes -50 and
        // closes the gap.
        zoomMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= w) {
            dx = (w - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < w) {
            dx = w - rect.right;
        }
        if (rect.height() <= h) {
            dy = (h - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < h) {
            dy = h - rect.bottom;
        }
        // The correction is written into zoomMatrix itself, so the corrected position persists and
        // the next pan starts from it.
        zoomMatrix.postTranslate(dx, dy);

        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
