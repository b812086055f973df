/*
 * A horizontal ProgressBar that draws a centred label over the bar: either the set text or, when
 * that is empty, the percentage of progress to max.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tools.util.Strings;

public class MyProgressBar extends ProgressBar {
    private int progress;

    private boolean showText;
    private int textColor;
    private float textSizeRatio;
    private String text;

    private Paint paint;
    private Rect textBounds;

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor passes the horizontal progress bar style attribute, so the bar is
        // horizontal however it is created.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        initPaint();
    }

    public MyProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        initPaint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showText) {
            String showText = text;

            if (Strings.isEmpty(showText)) {
                // The percentage is truncated: progress 45 with max 200 gives 22%.
                showText = String.valueOf((int) (progress * 1.0F / getMax() * 100)) + "%";
            }

            paint.setColor(textColor);
            // Text height scales with the view, 0.7 of its height by default.
            paint.setTextSize(getHeight() * textSizeRatio);
            paint.getTextBounds(showText, 0, showText.length(), textBounds);
            // drawText takes a baseline; subtracting the text bounds' centre puts the middle of
            // the glyphs at the view's centre.
            canvas.drawText(showText, getWidth() / 2 - textBounds.centerX(), getHeight() / 2 - textBounds.centerY(), paint);
        }
    }

    private void initPaint() {
        showText = true;
        textColor = Color.WHITE;
        textSizeRatio = 0.7f;
        text = "";

        paint = new Paint();
        paint.setAntiAlias(true);

        textBounds = new Rect();
    }

    public void setProgressValue(int value) {
        // Only the upper bound is clamped here; onDraw uses the stored value for the percentage.
        progress = value;

        if (progress > getMax()) {
            progress = getMax();
        }

        super.setProgress(progress);
    }
}
