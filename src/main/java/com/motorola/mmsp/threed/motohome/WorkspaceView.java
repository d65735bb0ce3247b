package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.motorola.mmsp.threed.util.dnd.DragScroller;
import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;
import com.motorola.mmsp.threed.util.widgets.SwiperView;

/**
 * The home screen: a horizontal pager of WorkspacePanelViews. A swipe, snapToScreen and the fast
 * panel bar move between panels, and the hotseat panel indicator and the fast panel bar follow the
 * panel being moved to. Drops on it go to its WorkspaceDragger; while a drag waits at an edge the
 * drag controller scrolls it.
 */
public class WorkspaceView extends SwiperView implements DragScroller, DropTarget {

    /**
     * True from the fast panel bar's show until goBackToNormal.
     */
    boolean mIsFastPanelNavBarShowing = false;

    private WorkspaceDragger mDragger;
    private OnLongClickListener mLongClickListener;
    private HotseatPanelIndicator mPanelIndicator;
    private FastPanelNavBar mFastPanelNavBar;
    private View mLauncherBar;
    private View mTrashCan;

    public WorkspaceView(Context context) {
        super(context);
    }

    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDragger(WorkspaceDragger dragger) {
        mDragger = dragger;
    }

    /**
     * The bar the fast panel bar replaces while it shows, and the trash can shown during a drag.
     */
    void setBars(View launcherBar, FastPanelNavBar fastPanelNavBar, View trashCan) {
        mLauncherBar = launcherBar;
        mFastPanelNavBar = fastPanelNavBar;
        mTrashCan = trashCan;
    }

    public void setPanelIndicator(HotseatPanelIndicator indicator) {
        mPanelIndicator = indicator;
    }

    // ------------------------------------------------------------------ panels

    public int getCurrentScreen() {
        return mCurrentPanel;
    }

    /**
     * The panel a drop goes to: the one shown, or the one being scrolled to.
     */
    public int getCurrentDropScreen() {
        return getDisplayPanel();
    }

    public WorkspacePanelView getCurrentDropLayout() {
        return (WorkspacePanelView) getChildAt(getCurrentDropScreen());
    }

    /**
     * The long-click listener is handed to the panels and their items, not kept by the workspace
     * itself, which stays not long-clickable.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    @Override
    public OnLongClickListener getOnLongClickListener() {
        return mLongClickListener;
    }

    public void snapToScreen(int whichScreen) {
        snapToPanel(whichScreen);
    }

    @Override
    protected void snapToPanel(int whichPanel) {
        whichPanel = Math.max(0, Math.min(getChildCount() - 1, whichPanel));
        super.snapToPanel(whichPanel);
        updateIndicators(whichPanel);
    }

    /**
     * Moves to the panel at once, without a scroll animation.
     */
    private void jumpToPanel(int whichPanel) {
        mScroller.abortAnimation();
        mNextPanel = -1;
        setCurrentPanel(whichPanel);
        updateIndicators(mCurrentPanel);
    }

    private void updateIndicators(int screen) {
        if (mPanelIndicator != null) mPanelIndicator.setCurrentScreen(screen);
        if (mFastPanelNavBar != null) mFastPanelNavBar.setCurrentScreen(screen);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateIndicators(mCurrentPanel);
    }

    /**
     * Follows a position on the fast panel bar: ratio 0 is its left edge, 1 its right edge, and
     * each panel owns an equal part of it. With snap the workspace settles on the panel under the
     * ratio, at once for a duration of 0 or less, else scrolling for duration ms. Without snap it
     * scrolls continuously so that the middle of a panel's part shows that panel.
     */
    public void scrollToRatio(float ratio, boolean snap, int duration) {
        final int count = getChildCount();
        if (count == 0) return;
        final int screen = Math.max(0, Math.min(count - 1, (int) (ratio * count)));
        if (snap) {
            if (duration <= 0) {
                jumpToPanel(screen);
            } else {
                mNextPanel = screen;
                mScroller.startScroll(mScrollX, 0, screen * mScreenWidth - mScrollX, 0, duration);
                invalidate();
                updateIndicators(screen);
            }
        } else {
            int x = (int) ((ratio * count - 0.5f) * mScreenWidth);
            x = Math.max(0, Math.min((count - 1) * mScreenWidth, x));
            mScroller.abortAnimation();
            scrollTo(x, 0);
            updateIndicators(screen);
        }
    }

    // ------------------------------------------------------------------ bars

    /**
     * Leaves the fast panel mode: the fast panel bar goes and the launcher bar comes back.
     */
    public void goBackToNormal() {
        animateFastPanelNavBarVisibility(false, -1);
        animateLauncherBarVisibility(true, 0.0F, -1);
    }

    /**
     * Shows or hides the launcher bar, fading from fromAlpha over duration ms: 0 switches at once,
     * a negative duration takes the short system animation time.
     */
    public void animateLauncherBarVisibility(boolean visible, float fromAlpha, int duration) {
        animateVisibility(mLauncherBar, visible, fromAlpha, duration);
    }

    public void animateFastPanelNavBarVisibility(boolean visible, int duration) {
        mIsFastPanelNavBarShowing = visible;
        animateVisibility(mFastPanelNavBar, visible, visible ? 0.0F : 1.0F, duration);
    }

    /**
     * The trash can fades in at the top of the screen while a drag runs; the hotseat stays, so
     * items can be dropped on it.
     */
    public void animateTrashCanVisibility(boolean visible) {
        if (mTrashCan != null && visible) {
            AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            mTrashCan.startAnimation(fade);
        }
    }

    private void animateVisibility(View view, boolean visible, float fromAlpha, int duration) {
        if (view == null) return;
        if (duration < 0) {
            duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        }
        view.clearAnimation();
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (duration > 0) {
            AlphaAnimation fade = new AlphaAnimation(fromAlpha, visible ? 1.0F : 0.0F);
            fade.setDuration(duration);
            view.startAnimation(fade);
        }
    }

    // ------------------------------------------------------------------ widgets

    /**
     * Releases what the workspace holds of the app widget with this id.
     */
    public void unbindWidgetScrollableId(int appWidgetId) {
        for (int i = 0; i < getChildCount(); i++) {
            WorkspacePanelView panel = (WorkspacePanelView) getChildAt(i);
            for (int j = 0; j < panel.getChildCount(); j++) {
                Object tag = panel.getChildAt(j).getTag();
                if (tag instanceof HomeAppWidgetInfo && ((HomeAppWidgetInfo) tag).appWidgetId == appWidgetId) {
                    ((HomeAppWidgetInfo) tag).unbind();
                }
            }
        }
    }

    /**
     * The 3D widgets follow their panels as the workspace scrolls; those off screen hide.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        for (SleekUIWidgetView view : ((HomeActivity) getContext()).getSleekUIWidgetViews()) {
            WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) view.getLayoutParams();
            view.moveTo(lp.x, lp.y, false);
        }
    }

    public boolean isSleekUIWidgetDragged() {
        return ((HomeActivity) getContext()).isDraggingSleekUIWidget();
    }

    // ------------------------------------------------------------------ DragScroller

    public void scrollLeft() {
        if (getDisplayPanel() > 0) snapToPanel(getDisplayPanel() - 1);
    }

    public void scrollRight() {
        if (getDisplayPanel() < getChildCount() - 1) snapToPanel(getDisplayPanel() + 1);
    }

    // ------------------------------------------------------------------ DropTarget

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        mDragger.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        mDragger.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // The dragger sets itself up again when the drop panel has changed (after a scroll).
        mDragger.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
        mDragger.onDragOver(x, y, xOffset, yOffset);
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        mDragger.onDragExit();
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return mDragger.acceptDrop(source);
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }
}
