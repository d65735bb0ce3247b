/*
 * Lays its children side by side as equal-width panels and lets the user swipe or arrow-key
 * between them, showing one panel at a time through the horizontal scroll offset. onMeasure sizes
 * the children and sets the stride mScreenWidth (panel width plus gap), and onLayout places them
 * one stride apart, so panel i shows at scrollX = i * stride. onInterceptTouchEvent decides
 * whether a gesture is a horizontal swipe, and onTouchEvent then drags the scroll and, on release,
 * picks a target. snapToPanel records the target in mNextPanel and starts the Scroller;
 * computeScroll advances it and commits mCurrentPanel when it ends. An optional OnSwipeListener
 * hears these stages.
 */
package com.motorola.mmsp.threed.util.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

public class SwiperView extends ViewGroup {

    static final String TAG = SwiperView.class.getSimpleName();
    /**
     * Invalid panel identifier, used when a panel is unknown.
     */
    private static final int sInvalidPanel = -1;

    /**
     * Values of mSwipeDirection: none until a move passes the slop, then fixed as horizontal or
     * vertical until the finger lifts or the gesture is cancelled.
     */
    private static final int sSwipeNone = 0;
    private static final int sSwipeHorizontal = 1;
    private static final int sSwipeVertical = 2;

    /**
     * Minimum horizontal release speed, in pixels per second because velocity is computed over
     * 1000 ms, for a fling to move one panel whatever the scroll position.
     */
    private static final int sSnapVelocity = 150;

    /**
     * Stride between panel origins, panel width plus gap; it stays 0 until the first measure.
     */
    protected int mScreenWidth;

    /**
     * The horizontal margin is taken off both sides of the panel width, while the vertical margin
     * is taken only from the top.
     */
    protected int mMarginWidth;
    protected int mMarginHeight;
    protected int mGapWidth;
    /**
     * Percentage of the stride added to the system touch slop before a move counts; for example 10
     * with a 450 px stride adds 45 px.
     */
    protected int mSnapDiff;

    /**
     * The settled panel; mNextPanel holds the target of a running snap and is invalid otherwise.
     * All three start invalid until onAttachedToWindow fills in current and default.
     */
    protected int mCurrentPanel;
    protected int mDefaultPanel;
    protected int mNextPanel;
    /**
     * True while a horizontal drag is claimed, or when a down lands during a snap animation.
     */
    protected boolean mScrolling;
    protected int mSwipeDirection;

    /**
     * Set on each down and cleared at the first move past the slop, so cancelLongPress runs once
     * per gesture.
     */
    protected boolean mAllowLongPress;

    protected Scroller mScroller;
    protected VelocityTracker mVelocityTracker;
    protected OnSwipeListener mOnSwipeListener;

    /**
     * X is refreshed on every drag step, while Y is only recorded at down as the origin for slop
     * checks.
     */
    protected float mLastMotionX;
    protected float mLastMotionY;

    public SwiperView(Context context) {
        super(context);
        init();
    }

    public SwiperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSnapDiff = 0;
        mCurrentPanel = sInvalidPanel;
        mDefaultPanel = sInvalidPanel;
        mNextPanel = sInvalidPanel;
        mScrolling = false;
        mSwipeDirection = sSwipeNone;
        mScroller = new Scroller(getContext());
        mMarginWidth = 0;
        mMarginHeight = 0;
        mGapWidth = 0;
    }

    /**
     * Returns the snap target while one is pending, else the settled panel.
     */
    public int getDisplayPanel() {
        return (mNextPanel != sInvalidPanel) ? mNextPanel : mCurrentPanel;
    }

    public int getCurrentPanel() {
        return mCurrentPanel;
    }

    /**
     * Clamps into the child range and jumps with no animation; for example 7 with five children
     * becomes 4 and scrolls to 4 * stride. mNextPanel and the Scroller are left untouched.
     */
    public void setCurrentPanel(int currentPanel) {
        int numPanels = getChildCount();
        if (currentPanel < 0) {
            currentPanel = 0;
        }
        if (currentPanel >= numPanels) {
            currentPanel = numPanels - 1;
        }
        mCurrentPanel = currentPanel;
        scrollTo(mScreenWidth * currentPanel, 0);
        invalidate();
    }

    public void setDefaultPanel(int defaultPanel) {
        mDefaultPanel = defaultPanel;
    }

    public int getDefaultPanel() {
        return mDefaultPanel;
    }

    public boolean isDefaultPanelShowing() {
        // Compares only the settled panel, so it stays false during a snap toward the default
        // until computeScroll commits it.
        return mCurrentPanel == mDefaultPanel;
    }

    public void moveToDefaultPanel() {
        snapToPanel(mDefaultPanel);
    }

    public int getMarginWidth() {
        return mMarginWidth;
    }

    public void setMarginWidth(int marginWidth) {
        mMarginWidth = marginWidth;
    }

    public int getMarginHeight() {
        return mMarginHeight;
    }

    public void setMarginHeight(int marginHeight) {
        mMarginHeight = marginHeight;
    }

    public int getGapWidth() {
        return mGapWidth;
    }

    public void setGapWidth(int gapWidth) {
        mGapWidth = gapWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        // Example: a 480 px width with a 20 px margin gives 440 px children; with a 10 px gap the
        // stride becomes 450.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec) - (mMarginWidth * 2);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - mMarginHeight;

        int childWidthMS = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        int childHeightMS = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.measure(childWidthMS, childHeightMS);
        }
        final int oldScreenWidth = mScreenWidth;
        mScreenWidth = screenWidth + mGapWidth;
        // A new stride keeps the current panel in view; a layout while a finger or the scroller
        // moves the panels leaves their scroll where it is.
        if (mScreenWidth != oldScreenWidth) {
            scrollTo(mCurrentPanel * mScreenWidth, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each visible child starts one stride after the previous, beginning at the left margin;
        // GONE children take no slot.
        int leftPos = mMarginWidth;
        int topPos = mMarginHeight;
        int rightPos = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                rightPos = leftPos + child.getMeasuredWidth();
                child.layout(leftPos, topPos, rightPos, topPos + child.getMeasuredHeight());
                child.setClickable(true);
                leftPos = rightPos + mGapWidth;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The default resolves to the middle child, so five children give 2 and four give 2;
        // values set before attach are kept.
        if (mDefaultPanel == sInvalidPanel) {
            mDefaultPanel = getChildCount() / 2;
        }
        if (mCurrentPanel == sInvalidPanel) {
            mCurrentPanel = mDefaultPanel;
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing: while the Scroller runs, its position is copied into the scroll
        // fields and another frame is requested. Once it finishes, the pending target becomes
        // current, and the settle callback is posted to run after this pass, unless a new drag has
        // already begun.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
            mScrollY = mScroller.getCurrY();
            postInvalidate();
        } else if (mNextPanel != sInvalidPanel) {
            mCurrentPanel = mNextPanel;
            mNextPanel = sInvalidPanel;
            setChildrenDrawnWithCacheEnabled(false);
            if (!mScrolling && null != mOnSwipeListener) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        mOnSwipeListener.onSwipeScrollSettled();
                    }

                };
                post(r);
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            // Focus moving into another panel brings that panel in, but only when no snap is
            // running, so an animation in progress is not redirected.
            final int panel = indexOfChild(child);
            if (panel != mCurrentPanel && mScroller.isFinished()) {
                snapToPanel(panel);
            }
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Returns true whenever it starts a snap, including restarting one toward this child's
        // panel while an animation is still running.
        int panel = indexOfChild(child);
        if (panel != mCurrentPanel || !mScroller.isFinished()) {
            snapToPanel(panel);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Focus enters the panel being snapped to if there is one; false is returned in every
        // case.
        int focusablePanel;
        if (mNextPanel != sInvalidPanel) {
            focusablePanel = mNextPanel;
        } else {
            focusablePanel = mCurrentPanel;
        }
        View child = getChildAt(focusablePanel);
        if (child != null) {
            child.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Arrow moves past a panel edge step one panel; at the first or last panel, the move falls
        // back to the default handling.
        if (direction == View.FOCUS_LEFT) {
            if (mCurrentPanel > 0) {
                snapToPanel(mCurrentPanel - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (mCurrentPanel < getChildCount() - 1) {
                snapToPanel(mCurrentPanel + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
        // Only the current panel and its neighbour in the direction of travel are offered, so
        // focus search cannot reach panels further away.
        View childView = getChildAt(mCurrentPanel);
        if (null != childView) {
            childView.addFocusables(views, direction);
        }
        if (direction == View.FOCUS_LEFT) {
            if (mCurrentPanel > 0) {
                childView = getChildAt(mCurrentPanel - 1);
                if (null != childView) {
                    childView.addFocusables(views, direction);
                }
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (mCurrentPanel < getChildCount() - 1) {
                childView = getChildAt(mCurrentPanel + 1);
                if (null != childView) {
                    childView.addFocusables(views, direction);
                }
            }
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Once a drag is claimed, later moves are taken straight away without classifying them
        // again.
        if (action == MotionEvent.ACTION_MOVE && mScrolling) {
            return true;
        }

        // The tracker is obtained lazily and shared with onTouchEvent, which recycles it on up or
        // cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mLastMotionY = y;
            mAllowLongPress = true;
            // A down during a snap animation claims the gesture at once; onTouchEvent then
            // receives that down and stops the animation.
            mScrolling = !mScroller.isFinished();
            mSwipeDirection = mScrolling ? sSwipeHorizontal : sSwipeNone;
            if (mScrolling && null != mOnSwipeListener) {
                mOnSwipeListener.onSwipeStart();
            }

            break;

        case MotionEvent.ACTION_MOVE:
            if (mSwipeDirection == sSwipeNone) {
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);

                // Example: a system slop of 16 px and mSnapDiff 0 mean the finger must move more
                // than 16 px on either axis.
                final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        + (mSnapDiff * mScreenWidth / 100);
                boolean xMoved = xDiff > touchSlop;
                boolean yMoved = yDiff > touchSlop;


                if (xMoved || yMoved) {
                    // X wins when both axes pass the slop. A vertical move only records its
                    // direction, leaving mScrolling false, so the children keep the gesture and it
                    // is not classified again.
                    if (xMoved) {
                        // Scroll if the user moved far enough along the X axis
                        mScrolling = true;
                        mSwipeDirection = sSwipeHorizontal;
                        enableChildrenCache();
                        if (null != mOnSwipeListener) {
                            mOnSwipeListener.onSwipeStart();
                        }
                    } else if (yMoved) {
                        // Scroll in the Y direction
                        mSwipeDirection = sSwipeVertical;
                    }

                    if (mAllowLongPress) {
                        mAllowLongPress = false;
                        // Try canceling the long press. It could also have been
                        // scheduled
                        // by a distant descendant, so use the mAllowLongPress flag
                        // to block
                        // everything
                        final View currentPanel = getChildAt(mCurrentPanel);
                        currentPanel.cancelLongPress();
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release the drag
            clearChildrenCache();
            mScrolling = false;
            mSwipeDirection = sSwipeNone;
            if (null != mOnSwipeListener) {
                mOnSwipeListener.onSwipeCancelled();
            }

            if (null != mVelocityTracker) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            break;
        }
        // Intercepts once the touch is a horizontal swipe (or lands during a snap), so onTouchEvent
        // scrolls and the children get a cancel.
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            /*
             * If being flinged and user touches, stop the fling.
             * isFinished will be false if being flinged.
             */
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mScrolling) {
                // Positive when the finger moves left, which scrolls toward later panels.
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;

                if (deltaX < 0) {
                    //If this is the first panel, don't scroll
                    if (mScrollX > 0) {
                        // Clamped so the scroll never goes below 0; for example scrollX 30 with
                        // delta -50 scrolls by -30.
                        scrollBy(Math.max(-mScrollX, deltaX), 0);
                    }
                } else if (deltaX > 0) {
                    //If this is the last panel, don't scroll
                    final int availableToScroll = getChildAt(getChildCount() - 1).getRight()
                            - mScrollX - mScreenWidth;
                    if (availableToScroll > 0) {
                        scrollBy(Math.min(availableToScroll, deltaX), 0);
                    }
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (mScrolling) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();

                // Treats the release as vertical when |vy|/|vx| exceeds 4/7, about 30 degrees from
                // horizontal; for example vx 700 and vy 500 give 3500 > 2800. The scroll is then
                // reset to the current panel, so the nearest-panel snap returns there.
                if (Math.abs(velocityY) * 7 > Math.abs(velocityX) * 4) {
                    // Consider this vertical motion ...
                    velocityX = 0;
                    // ... and abort any horizontal ones.
                    mScrollX = mCurrentPanel * mScreenWidth;
                }

                // Positive X velocity means the finger moved right, toward the previous panel. The
                // step is counted from mCurrentPanel, not from the dragged position.
                if (velocityX > sSnapVelocity && mCurrentPanel > 0) {
                    // Fling hard enough towards the left - snap to the previous
                    // panel
                    snapToPanel(mCurrentPanel - 1);
                } else if (velocityX < -sSnapVelocity && mCurrentPanel < getChildCount() - 1) {
                    // Fling hard enough towards the right - snap to the next
                    // panel
                    snapToPanel(mCurrentPanel + 1);
                } else {
                    // Slow releases settle on whichever panel is nearest to the scroll position.
                    snapToDestination();
                }
                // Fired after snapToPanel, which has already reported onSwipeStart for the snap.
                if (null != mOnSwipeListener) {
                    mOnSwipeListener.onSwipeCompleted();
                }

                mVelocityTracker.recycle();
                mVelocityTracker = null;

                mScrolling = false;
                mSwipeDirection = sSwipeNone;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if (null != mOnSwipeListener) {
                mOnSwipeListener.onSwipeCancelled();
            }

            mVelocityTracker.recycle();
            mVelocityTracker = null;

            mScrolling = false;
            mSwipeDirection = sSwipeNone;
            break;
        }
        return true;
    }

    /**
     * Empty hooks, called when a drag is claimed, at each snap and on an unclaimed release;
     * subclasses may override them.
     */
    public void enableChildrenCache() {
    }

    public void clearChildrenCache() {
    }

    /**
     * Shows the panel containing horizontal screen x relatively to whether
     * currentPanel is LHS or RHS of the center of the screen
     */
    protected void snapToDestination() {

        final int screenWidth = mScreenWidth;
        // Rounds to the nearest stride: with a stride of 450, scrollX 700 gives (700 + 225) / 450
        // = 2, while 600 gives 1.
        final int whichPanel = (mScrollX + (screenWidth / 2)) / screenWidth;

        snapToPanel(whichPanel);
    }

    /**
     * Smooth scrolling (rather than instant) to the new panel.
     * 
     * @param whichPanel
     *            the panel to scroll to
     */
    protected void snapToPanel(int whichPanel) {
        // Prepare an animation transition
        enableChildrenCache();
        // Only clear focus when moving to a different panel.
        boolean jump = (whichPanel != mCurrentPanel);
        // Set even when the target is the current panel, so computeScroll still commits it and
        // posts the settle callback.
        mNextPanel = whichPanel;
        final View focusedChild = getFocusedChild();
        // Focus is dropped only when it sits in the panel being left.
        if (focusedChild != null && jump && focusedChild == getChildAt(mCurrentPanel)) {
            focusedChild.clearFocus();
        }

        final int newX = whichPanel * mScreenWidth;
        final int delta = newX - mScrollX;
        // Two ms per pixel: moving from 700 to 900 takes 400 ms, and a zero distance gives zero
        // duration.
        int duration = Math.abs(delta) * 2;

        mScroller.startScroll(mScrollX, 0, delta, 0, duration);
        invalidate();

        // Fires on every snap, whether it comes from code, keys or release, so one swipe can
        // report a start more than once.
        if (null != mOnSwipeListener) {
            mOnSwipeListener.onSwipeStart();
        }
    }

    /** Listener for swipe events. */
    public interface OnSwipeListener {

        /**
         * Start fires when a drag is claimed and on each snap; completed fires after a release
         * picks its target; settled is posted once the animation commits; cancelled fires on
         * cancel or on an unclaimed release.
         */
        public abstract void onSwipeStart();

        public abstract void onSwipeCompleted();

        public abstract void onSwipeScrollSettled();

        public abstract void onSwipeCancelled();
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        mOnSwipeListener = l;
    }
}
