/*
 * A TextView subclass that only adds the XML-inflation constructor, with no behaviour of its own.
 */
package com.galvalix.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyPagetView extends TextView {
    public MyPagetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
