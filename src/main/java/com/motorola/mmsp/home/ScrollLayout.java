package com.motorola.mmsp.home;

import android.content.Context;
import android.util.AttributeSet;

import com.motorola.mmsp.threed.motohome.PanelIndicator;
import com.motorola.mmsp.threed.util.widgets.SwiperView;

/**
 * The horizontal app tray: a SwiperView of screens, starting on the first, whose panel indicator
 * follows the screen shown.
 */
public class ScrollLayout extends SwiperView implements SwiperView.OnSwipeListener {
    private PanelIndicator mPanelIndicator;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultPanel(0);
        setOnSwipeListener(this);
    }

    /**
     * The screen shown, or the one a swipe is moving to.
     */
    public int getCurScreen() {
        return getDisplayPanel();
    }

    /**
     * Shows the screen at once, without scrolling to it.
     */
    public void setToScreen(int screen) {
        setCurrentPanel(screen);
        updateIndicator();
    }

    public void setPanelIndicator(PanelIndicator panelIndicator) {
        mPanelIndicator = panelIndicator;
    }

    private void updateIndicator() {
        if (mPanelIndicator != null) {
            mPanelIndicator.setIndicatorCount(getChildCount());
            mPanelIndicator.setCurrentScreen(getCurrentPanel());
        }
    }

    public void onSwipeStart() {
    }

    public void onSwipeCompleted() {
    }

    public void onSwipeScrollSettled() {
        updateIndicator();
    }

    public void onSwipeCancelled() {
    }
}
