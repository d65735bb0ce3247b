/*
 * A row of dot images, one per workspace screen, with the current screen's dot highlighted. When
 * attached, it finds the workspace in its HomeActivity, hands itself over through
 * setPanelIndicator, and builds and highlights its dots. This requires the view's context to be a
 * HomeActivity.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HotseatPanelIndicator extends LinearLayout {
    private static final String TAG = "Launcher:HotseatPanelIndicator";

    /**
     * -1 means that no dot is highlighted yet.
     */
    private int mCurrentScreen = -1;
    private WorkspaceView mWorkspace;
    private int mIndicatorCount = -1;
    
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
        mIndicatorCount = -1;
        
        WorkspaceView workspace = (WorkspaceView)((HomeActivity)getContext()).findViewById(R.id.workspace);
        workspace.setPanelIndicator(this);
        this.mWorkspace = workspace;
        
        setIndicatorCount(workspace.getChildCount());
        setCurrentScreen(workspace.getCurrentScreen());
    }

    public void setIndicatorCount(int count) {
        
        // Dots are rebuilt only when the count changes; for example, calling with 5 while 5 dots
        // exist does nothing.
        if (mIndicatorCount != count) {
            removeAllViewsInLayout();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i=0; i < count; i++) {
                ImageView indicator = (ImageView)inflater.inflate(R.layout.hotseat_panel_indicator_item, null);
                addView(indicator,i);
            }
            mIndicatorCount = count;
        }
    }

    public void setCurrentScreen(int currentScreen) {
        if (mCurrentScreen != currentScreen) {
            // The previously highlighted dot is set back to the plain image before the index
            // moves.
            if (mCurrentScreen != -1) {
                ImageView indicator = (ImageView) getChildAt(mCurrentScreen);
                if (indicator != null) {
                    indicator.setImageResource(R.drawable.hs_pnl_bkgnd);
                }
            }
            mCurrentScreen = currentScreen;
        }

        // The highlight is applied even when the index is unchanged, so a dot rebuilt at the same
        // index gets highlighted again. With -1, getChildAt returns null and nothing changes.
        ImageView currentIndicator = (ImageView) getChildAt(mCurrentScreen);
        if (currentIndicator != null) {
            currentIndicator.setImageResource(R.drawable.hs_pnl_highlight);
        }
    }

    public int getCurrentScreen(){
        return mCurrentScreen;
    }
}
