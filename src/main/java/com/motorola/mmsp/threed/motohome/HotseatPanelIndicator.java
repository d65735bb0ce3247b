package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One indicator image per workspace screen, with the current screen highlighted.
 */
public class HotseatPanelIndicator extends LinearLayout {
    private static final String TAG = "Launcher:HotseatPanelIndicator";

    private int mCurrentScreen = -1;
    private WorkspaceView mWorkspace;
    private int mIndicatorcount = -1;
    
    public HotseatPanelIndicator(Context context) {
        this(context, null);
    }

    public HotseatPanelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        removeAllViewsInLayout();
        // The dots are gone, so setIndicatorCount below must make them again.
        mIndicatorcount = -1;
        
        // The context must be a HomeActivity whose layout contains the workspace view.
        WorkspaceView mWorkspace = (WorkspaceView)((HomeActivity)getContext()).findViewById(R.id.workspace);
        mWorkspace.setPanelIndicator(this);
        this.mWorkspace = mWorkspace;
        
        setIndicatorCount(mWorkspace.getChildCount());
        setCurrentScreen(mWorkspace.getCurrentScreen());
    }

    public void setIndicatorCount(int count) {
        
        // Indicators are rebuilt only when the count changes.
        if (mIndicatorcount != count) {
            removeAllViewsInLayout();

            LayoutInflater mInflater = (LayoutInflater)((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            for (int i=0; i < count; i++) {
                ImageView panel_indicator = (ImageView)mInflater.inflate(R.layout.hotseat_panel_indicator_item, null);
                addView(panel_indicator,i);
            }
            mIndicatorcount = count;
        }
    }

    public void setCurrentScreen(int currentScreen) {
        if (mCurrentScreen != currentScreen) {
            // -1 means nothing is highlighted yet; otherwise the old indicator gets the plain
            // background back.
            if (mCurrentScreen != -1) {
                ImageView panel_indicator = (ImageView) getChildAt(mCurrentScreen);
                if (panel_indicator != null) {
                    panel_indicator.setImageResource(R.drawable.hs_pnl_bkgnd);
                }
            }
            mCurrentScreen = currentScreen;
        }

        // The highlight is reapplied even when the screen is unchanged, which restores it after a
        // rebuild. An out-of-range index gives a null child and is skipped.
        ImageView current_panel_indicator = (ImageView) getChildAt(mCurrentScreen);
        if (current_panel_indicator != null) {
            current_panel_indicator.setImageResource(R.drawable.hs_pnl_highlight);
        }
    }

    public int getCurrentScreen(){
        return mCurrentScreen;
    }
}
