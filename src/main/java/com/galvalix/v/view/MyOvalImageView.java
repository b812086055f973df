/*
 * Clips the ImageView's drawing to an oval. onSizeChanged rebuilds the oval path to the view's new
 * bounds, and onDraw applies that path as a clip around the normal ImageView drawing.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the oval that fills the view (a round photo when the view is square).
 */
public class MyOvalImageView extends ImageView {
    private final Path clipPath = new Path();

    public MyOvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first and restoring to that count keeps the clip from applying to anything drawn
        // on this canvas after the image.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
