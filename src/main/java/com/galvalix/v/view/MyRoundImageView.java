/*
 * Clips the ImageView's drawing to a rounded rectangle. Both constructors set the corner radius
 * through init, onSizeChanged rebuilds the path from that radius and the new bounds, and onDraw
 * clips to the path around the normal ImageView drawing.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rectangle with rounded corners (8dp).
 */
public class MyRoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private float radius;

    public MyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets the corner radius from the screen density; calling it again changes nothing.
     */
    protected void init() {
        // 8dp converted to pixels, so the radius is 16 pixels at density 2.0. The path only picks
        // up the radius in onSizeChanged.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
