/*
 * A SwiperView that shows items as full-size panels with no margins or gaps, starting at panel 0.
 * Every intercepted touch event goes through a GestureDetector, and all of its callbacks return
 * false, so SwiperView alone decides whether to intercept. onScroll checks the scroll direction
 * against the main axis for the current orientation, but always returns false.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.motorola.mmsp.threed.util.widgets.SwiperView;

public class ProfilesSwitcherView extends SwiperView implements GestureDetector.OnGestureListener {
    static final String TAG = ProfilesSwitcherView.class.getSimpleName();

    private static final int sItemGapWidth     = 0;
    private static final int sItemMarginWidth  = 0;
    private static final int sItemMarginHeight = 0;
    /**
     * Position of the first item; addItem subtracts it to get the child index, so at 0 position 2
     * becomes child 2.
     */
    protected int mFirstPosition = 0;
    private GestureDetector mGestureDetector;

    public ProfilesSwitcherView(Context context) {
        super(context);
        setLayoutDefaults();
        mGestureDetector = new GestureDetector(context, this);
    }

    public ProfilesSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDefaults();
        mGestureDetector = new GestureDetector(context, this);
    }

    private void setLayoutDefaults() {
        setDefaultPanel(mFirstPosition);
        setMarginWidth(sItemMarginWidth);
        setMarginHeight(sItemMarginHeight);
        setGapWidth(sItemGapWidth);
    }

    /**
     * Each item fills the whole view; invalidate asks for a redraw after the insert.
     */
    void addItem(View view, int position) {
        int index = position - mFirstPosition;
        addView(view, index, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees every event; its callbacks all return false, so the swipe of
        // SwiperView decides.
        return mGestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e)             {
        return false;
    }
    @Override
    public void    onShowPress(MotionEvent e)        {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e)      {
        return false;
    }
    @Override
    public void    onLongPress(MotionEvent e)        {
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        // A view wider than it is tall is treated as landscape, with the horizontal axis as the
        // main one.
        boolean isLandscape = getWidth() > getHeight();

        // Only scrolls within about 15 degrees of the main axis count (tan 15° ≈ 0.268)
        boolean activeDirection;
        if (isLandscape) {
            // GestureDetector reports distance as previous minus current position, so a negative
            // distanceX means the finger moved toward larger x.
            activeDirection =  (distanceX < 0);

            // With distanceX -10, distanceY 2 gives a ratio of 0.2 and counts, while distanceY 3
            // gives 0.3 and is rejected.
            if (activeDirection && !(distanceY != 0 && Math.abs(distanceY / distanceX) > 0.268f)) {
            	View view = this.getChildAt(getCurrentPanel());
            }
        } else {
            activeDirection = (distanceY < 0);

            if (activeDirection && !(distanceX != 0 && Math.abs(distanceX / distanceY) > 0.268f)) {
            	View view = this.getChildAt(getCurrentPanel());
            }
        }
        return false;
    }
}
