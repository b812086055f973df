/*
 * Draws a row of dot indicators, one TextView per page, with one dot highlighted and the rest
 * grey; setDotCount rebuilds the row and selectDot moves the highlight.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalix.app.DensityUtils;

public class MyPagesView extends LinearLayout {
    public MyPagesView(Context context) {
        super(context);
    }

    public MyPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each dot is an 8sp glyph with 2dp of padding per side. A count of zero leaves the row empty,
     * and selectDot(0) then returns at once.
     */
    public void setDotCount(int value) {
        removeAllViews();

        for (int i = 0; i < value; i++) {
            TextView dot = new TextView(getContext());
            dot.setGravity(Gravity.CENTER);
            dot.setText("●");
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dot.setPadding(DensityUtils.dpToPx(getContext(), 2), 0, DensityUtils.dpToPx(getContext(), 2), 0);

            if (i == 0) {
                dot.setTextColor(Color.parseColor("#ffff0000"));
            }

            addView(dot);
        }

        selectDot(0);
    }

    public void selectDot(int idx) {
        // Out-of-range indexes are ignored, so the previous highlight stays.
        if (idx < 0 || idx >= getChildCount()) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            if (i == idx) {
                ((TextView) getChildAt(i)).setTextColor(Color.parseColor("#ffff0000"));
            } else {
                ((TextView) getChildAt(i)).setTextColor(Color.parseColor("#ffaaaaaa"));
            }
        }
    }
}
