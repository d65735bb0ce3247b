/*
 * TextView whose drawing cache background is set to black once inflation finishes; its
 * constructors chain to the platform textViewStyle default.
 */
package com.motorola.mmsp.threed.apps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class HomeTextView extends TextView {
    public HomeTextView(Context context) {
        this(context, null);
    }

    public HomeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        setDrawingCacheBackgroundColor(Color.BLACK);
    }
}
