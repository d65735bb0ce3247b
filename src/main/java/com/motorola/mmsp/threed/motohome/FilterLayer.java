/*
 * Hosts the home screen's child views, drawing them under an optional DrawFilter and watching
 * touches for a swipe that begins on the hotseat dock. When previews are enabled, intercepted
 * events go through a GestureDetector whose onScroll calls showPreviews for a long, nearly
 * straight leftward swipe in landscape or upward swipe in portrait. Once mPreviewShown is set,
 * every touch is intercepted and consumed here. init must run before the first touch, because
 * touch handling reads mHomeActivity and onScroll reads mDock.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FilterLayer extends FrameLayout implements GestureDetector.OnGestureListener {

    private HomeActivity mHomeActivity;
    private View mDock;
    private DrawFilter mDrawFilter = null;
    private GestureDetector mGestureDetector;
    private static final String TAG = "FilterLayer";

    public FilterLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, this);
    }

    public void init(HomeActivity homeActivity) {
        mHomeActivity = homeActivity;
        // Searched among this layer's descendants; onScroll reads its bounds.
        mDock = findViewById(R.id.hotseat);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHomeActivity.mPreviewShown) {
            // once preview is shown, touch needs not to be dispatched to children anymore
            return true;
        }

        if (!mHomeActivity.isPreviewsEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }

        // The detector returns true when onScroll has opened previews, which takes the gesture
        // away from the children.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHomeActivity.mPreviewShown) {
            // Consumes the events intercepted while previews are shown, so the children receive
            // none.
            return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        DrawFilter oldFilter = canvas.getDrawFilter();
        // The filter covers every child in this pass, and the canvas's own filter is restored
        // afterwards so later drawing is unaffected.
        canvas.setDrawFilter(mDrawFilter);

        final int childCount = getChildCount();
        final long drawingTime = getDrawingTime();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            drawChild(canvas, child, drawingTime);
        }
        canvas.setDrawFilter(oldFilter);
    }

    public void setDrawFilter(DrawFilter filter) {
        mDrawFilter = filter;
    }

    // gesture calculation
    public boolean onDown(MotionEvent e) {

        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The dock's edges are relative to its parent and are compared with e1, the down event
        // that started the gesture.
        final Rect dockRect = new Rect(mDock.getLeft(), mDock.getTop(), mDock.getRight(), mDock.getBottom());
        final boolean isLandscape = (getWidth() > getHeight());

        if (isLandscape) {
            // distanceX and distanceY are movement since the previous onScroll, positive when the
            // finger moves left or up. Example: dock width 200 gives a slop of 80; a step of
            // distanceX 100 and distanceY 20 has ratio 0.2 ≤ 0.268 and opens previews if e1 lies
            // in the dock.
            int swipeSlopPixels = (int)(mDock.getWidth() * 0.4f);
            if ((distanceY == 0 && distanceX > swipeSlopPixels) ||
                (distanceX > swipeSlopPixels && Math.abs(distanceY / distanceX) <= 0.268f)) {
                if (dockRect.contains((int)e1.getX(), (int)e1.getY())) {
                    mHomeActivity.showPreviews();
                    return true;
                }
            }
        } else {
            // Portrait uses the same test on upward movement, with the slop taken from the dock's
            // height.
            int swipeSlopPixels = (int)(mDock.getHeight() * 0.4f);
            if ((distanceY > swipeSlopPixels && distanceX == 0) ||
                (distanceY > swipeSlopPixels && Math.abs(distanceX / distanceY) <= 0.268f)) {
                if (dockRect.contains((int)e1.getX(), (int)e1.getY())) {
                    mHomeActivity.showPreviews();
                    return true;
                }
            }
        }

        return false;
    }
    // gesture calculation end
}
