/*
 * Shows one dot image per page of a ScrollLayout and highlights the dot of the current page. init
 * registers this view with the layout, then sizes the dot row from the layout's child count and
 * highlights its current screen. setIndicatorCount rebuilds the dots only when the count changes.
 * setCurrentScreen resets the previously highlighted dot to the normal image before marking the
 * new one. Both methods rely on the -1 starting values to force the first build and to skip the
 * reset on the first highlight.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.motorola.mmsp.home.ScrollLayout;

public class PanelIndicator extends LinearLayout {
    private static final String TAG = "Launcher";

    /**
     * -1 means no dot has been highlighted yet, so the first setCurrentScreen has no old dot to
     * reset.
     */
    private int mCurrentScreen = -1;

    /**
     * Starting at -1 makes the first setIndicatorCount call rebuild the dots even when the count
     * is 0.
     */
    private int mIndicatorCount = -1;

    private WorkspaceView mWorkspace;
    
    public PanelIndicator(Context context) {
        this(context, null);
    }

    public PanelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    public void init(ScrollLayout scrollView) {
        scrollView.setPanelIndicator(this);
        // The count must be set before the current screen, or getChildAt would find no dot to
        // highlight.
        setIndicatorCount(scrollView.getChildCount());
        setCurrentScreen(scrollView.getCurScreen());
    }

    public void setIndicatorCount(int count) {
        if (mIndicatorCount != count) {
           
            // All old dots are dropped and count new ones inflated, e.g. changing from 3 to 5
            // recreates all five rather than adding two.
            removeAllViewsInLayout();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < count; i++) {
                ImageView dot = (ImageView) inflater.inflate(R.layout.hotseat_panel_indicator_item, null);
                addView(dot, i);
            }
            mIndicatorCount = count;
        }
    }

    public void setCurrentScreen(int currentScreen) {
        if (mCurrentScreen != currentScreen) {
            if (mCurrentScreen != -1) {
                ImageView view = (ImageView) getChildAt(mCurrentScreen);
                if (view != null) {
                    view.setImageResource(R.drawable.hs_pnl_bkgnd);
                }
            }
            mCurrentScreen = currentScreen;
        }

        // The highlight is reapplied even when the index is unchanged, so after a rebuild of the
        // dots the same screen index lights up again; getChildAt gives null for an index outside
        // the row, which the check skips.
        ImageView view = (ImageView) getChildAt(mCurrentScreen);
        if (view != null) {
            view.setImageResource(R.drawable.hs_pnl_highlight);
        }
    }
    
    public int getCurrentScreen(){
    	return mCurrentScreen;
    }

}
