/*
 * Clips an ImageView's drawing to a circle. onSizeChanged rebuilds the clip path on every size
 * change, and onDraw clips the canvas around the normal image drawing, then restores the canvas so
 * later drawing is not clipped.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle centred in the view.
 */
public class MyCircleImageView extends ImageView {
    private final Path clipPath = new Path();

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws in a single software layer, so the circle clip also holds where hardware drawing
     * cannot clip to a path.
     */
    protected void applySingleMode() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radius is half the shorter side. A 100x60 view gets a circle of radius 30 centred at
        // (50, 30), and the longer side is cut off at both ends.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
