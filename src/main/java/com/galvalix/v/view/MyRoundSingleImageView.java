/*
 * A MyRoundImageView whose two constructors pass their arguments up and then call init().
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyRoundSingleImageView extends MyRoundImageView {
    public MyRoundSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRoundSingleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
