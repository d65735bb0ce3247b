/*
 * A SurfaceView with the three standard constructors, each of which forwards to its super
 * constructor. getJarStatus reports a static flag that all instances share.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class HomeSurfaceView extends SurfaceView {

    public static final String TAG = "HomeSurfaceView";
    /**
     * Static, so every view reports the same value; it starts as false.
     */
    private static boolean bLoad = false;

    public HomeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeSurfaceView(Context context) {
        super(context);
    }

    public boolean getJarStatus(){
        return bLoad;
    }


}
