/*
 * An ImageView that darkens its drawable while pressed and sizes itself to the width its parent
 * offers at a fixed aspect ratio. Touch down applies a darkening colour filter, and up or cancel
 * applies an identity one; both filters are built on first use and reused.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MySizeImageView extends ImageView {
    /**
     * A 4x5 ColorMatrix: identity with -25 in the offset column of red, green and blue, darkening
     * each channel by 25 and leaving alpha unchanged.
     */
    private static final float[] pressedMatrix = {1, 0, 0, 0, -25, 0, 1, 0, 0, -25, 0, 0, 1, 0, -25, 0, 0, 0, 1, 0};

    /**
     * The identity matrix; applying it undoes the darkening.
     */
    private static final float[] releasedMatrix = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    private ColorMatrixColorFilter pressedFilter;

    private ColorMatrixColorFilter releasedFilter;

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public MySizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (this.getDrawable() != null) {
                    if (pressedFilter == null) {
                        pressedFilter = new ColorMatrixColorFilter(pressedMatrix);
                    }
                    this.getDrawable().setColorFilter(pressedFilter);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (this.getDrawable() != null) {
                    if (releasedFilter == null) {
                        releasedFilter = new ColorMatrixColorFilter(releasedMatrix);
                    }
                    this.getDrawable().setColorFilter(releasedFilter);
                }
                break;
            }
        }

        // The parent still handles the event, so click listeners keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever the mode. Height is width * ratioHeight / ratioWidth,
        // 160:160 by default; a 320x180 ratio at width 1080 gives 607.
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int iWidth = (ratioWidth > 0) ? ratioWidth : 160;
        int iHeight = (ratioHeight > 0) ? ratioHeight : 160;
        int newHeight = iHeight * parentWidth / iWidth;
        this.setMeasuredDimension(parentWidth, newHeight);
    }

    public void setRatioWidth(final int width) {
        // Only the first nonzero value sticks and later calls are ignored; it takes effect the
        // next time the view is measured.
        if (ratioWidth == 0) {
            ratioWidth = width;
        }
    }

    public void setRatioHeight(final int height) {
        if (ratioHeight == 0) {
            ratioHeight = height;
        }
    }
}
