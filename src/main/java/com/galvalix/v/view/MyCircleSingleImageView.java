/*
 * Subclass of MyCircleImageView whose two XML constructors each call applySingleMode right after
 * the parent constructor returns.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyCircleSingleImageView extends MyCircleImageView {
    
    public MyCircleSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySingleMode();
    }
    public MyCircleSingleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySingleMode();
    }
}
