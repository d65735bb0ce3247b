package com.motorola.mmsp.threed.util.dnd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.motorola.mmsp.threed.motohome.HotSeat;
import com.motorola.mmsp.threed.motohome.HotSeatAlertDialog;
import com.motorola.mmsp.threed.motohome.R;

import java.util.ArrayList;

/**
 * The drag layer: a frame over the home screen that runs one drag at a time. It draws the dragged
 * image (or hands it to the 3D layer), finds the drop target under the finger, tells it
 * enter/over/exit and drop, tells the source how the drop ended, and scrolls at the screen edges.
 * All rects it is given or gives are in screen coordinates.
 */
public class DragController extends FrameLayout {

    /**
     * The 3D layer that shows the dragged image instead of the drag view.
     */
    public interface DraggingListener {
        void onDragStart(Bitmap bitmap, int screenX, int screenY, int touchX, int touchY);

        void onDragMoving(MotionEvent ev);

        void onDragEnd();

        void doStep();

        void onDragEnterDeleteZone(Paint trashPaint);

        void onDragExitDeleteZone();
    }

    /** Edge bits of a resize action; a move is 0. */
    public static final int RESIZE_TOP = 0x10000;
    public static final int RESIZE_LEFT = 0x20000;
    public static final int RESIZE_BOTTOM = 0x40000;
    public static final int RESIZE_RIGHT = 0x80000;
    private static final int RESIZE_MASK = RESIZE_TOP | RESIZE_LEFT | RESIZE_BOTTOM | RESIZE_RIGHT;

    /** Target rect states of setTargetRect. */
    private static final int TARGET_NONE = 0;
    private static final int TARGET_ACCEPT = 1;

    private static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;
    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;
    /** Width of the edge zones that scroll, in dp. */
    private static final int SCROLL_ZONE_DP = 20;

    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private final ArrayList<ProximityTarget> mInProximity = new ArrayList<ProximityTarget>();
    private DraggingListener mDraggingListener;
    private DragScroller mDragScroller;
    private GestureDetector mGestureDetector;

    private boolean mDragging;
    private boolean mDraggingIn3D;
    private DragSource mDragSource;
    private Object mDragInfo;
    private int mDragAction;
    private View mDraggedView;
    private DragView mDragView;
    private DropTarget mLastDropTarget;

    /** The finger on screen, from the last event seen. */
    private int mLastMotionX = -1, mLastMotionY = -1;
    /** Where the finger holds the dragged image. */
    private int mTouchOffsetX, mTouchOffsetY;

    private final int mScrollZone;
    private final int mScrollDelay;
    private final int mResizeTargetSize;
    private int mScrollState = SCROLL_OUTSIDE_ZONE;
    private final ScrollRunnable mScrollRunnable = new ScrollRunnable();

    private int mTargetState = TARGET_NONE;
    private Rect mTargetRect;
    private Rect mResizeRect;
    private Rect mWidgetDragViewRect;
    private final Paint mTargetPaint = new Paint();
    private final Paint mResizePaint = new Paint();
    private final int mValidColor;
    private final int mInvalidColor;

    private final int[] mCoordinates = new int[2];
    private final int[] mTempLoc = new int[2];
    private final Rect mTempRect = new Rect();

    public DragController(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();
        mScrollZone = (int) (SCROLL_ZONE_DP * res.getDisplayMetrics().density + 0.5f);
        mScrollDelay = res.getInteger(R.integer.scroll_delay);
        mResizeTargetSize = res.getDimensionPixelSize(R.dimen.resize_target_size);
        mValidColor = res.getColor(R.color.drop_valid);
        mInvalidColor = res.getColor(R.color.drop_invalid);
        mResizePaint.setStyle(Paint.Style.STROKE);
        mResizePaint.setStrokeWidth(2 * res.getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /**
     * @return true for any action with an edge bit (top 0x10000, left 0x20000, bottom 0x40000,
     *         right 0x80000)
     */
    public static boolean isResizeAction(int dragAction) {
        return (dragAction & RESIZE_MASK) != 0;
    }

    public void setDraggingListener(DraggingListener listener) {
        mDraggingListener = listener;
    }

    public void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /**
     * The detector sees every touch on this layer, e.g. to fling a dragged item.
     */
    public void setGestureDetector(GestureDetector detector) {
        mGestureDetector = detector;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    public boolean isDragging() {
        return mDragging;
    }

    public int getDragAction() {
        return mDragAction;
    }

    public View getDraggedView() {
        return mDraggedView;
    }

    /**
     * Starts dragging a view. A move of a view that its source may resize turns into a resize when
     * the finger holds it within resize_target_size of an edge: the source then restarts the drag
     * with those edges. A view with no parent (an item not yet on screen) is held at its centre,
     * where the finger was last seen or at the middle of the layer.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (dragAction == 0 && source instanceof DragResizer) {
            final int edges = getResizeEdges(v);
            if (edges != 0) {
                DropTarget target = findDropTarget(mLastMotionX, mLastMotionY, mCoordinates);
                if (((DragResizer) source).allowResize(v, target)) {
                    ((DragResizer) source).restartDrag(v, dragInfo, edges);
                    return;
                }
            }
        }
        if (mDragging) {
            endDrag();
        }

        if (v.getParent() == null && (v.getWidth() == 0 || v.getHeight() == 0)) {
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        getLocationOnScreen(mTempLoc);
        if (mLastMotionX < 0 || mLastMotionY < 0) {
            mLastMotionX = mTempLoc[0] + getWidth() / 2;
            mLastMotionY = mTempLoc[1] + getHeight() / 2;
        }
        int screenX, screenY;
        if (v.getParent() != null) {
            v.getLocationOnScreen(mCoordinates);
            screenX = mCoordinates[0];
            screenY = mCoordinates[1];
        } else {
            screenX = mLastMotionX - v.getWidth() / 2;
            screenY = mLastMotionY - v.getHeight() / 2;
        }
        mTouchOffsetX = mLastMotionX - screenX;
        mTouchOffsetY = mLastMotionY - screenY;

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragAction = dragAction;
        mDraggedView = v;
        mLastDropTarget = null;
        mScrollState = SCROLL_OUTSIDE_ZONE;

        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragStart(source, dragInfo, dragAction);
        }

        // A resize keeps the view in place and shows the resize rect instead of an image.
        final boolean resize = isResizeAction(dragAction);
        Bitmap bitmap = resize ? null : createDragBitmap(v);
        mDraggingIn3D = mDraggingListener != null && bitmap != null;
        mDragView = new DragView(getContext(), bitmap, !mDraggingIn3D);
        addView(mDragView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDragView.moveImage(screenX - mTempLoc[0], screenY - mTempLoc[1]);
        if (mDraggingIn3D) {
            mDraggingListener.onDragStart(bitmap, screenX, screenY, mLastMotionX, mLastMotionY);
            mDraggingListener.doStep();
        }
        invalidate();
    }

    /**
     * The edges of the view within resize_target_size of the finger; 0 when the finger is not on
     * the view.
     */
    private int getResizeEdges(View v) {
        if (v.getParent() == null || mLastMotionX < 0) {
            return 0;
        }
        v.getLocationOnScreen(mTempLoc);
        final int left = mTempLoc[0], top = mTempLoc[1];
        final int right = left + v.getWidth(), bottom = top + v.getHeight();
        final int x = mLastMotionX, y = mLastMotionY;
        if (x < left || x >= right || y < top || y >= bottom) {
            return 0;
        }
        final int size = mResizeTargetSize;
        int edges = 0;
        // The nearer edge wins on a view narrower than two targets.
        if (x - left < size && x - left <= right - x) {
            edges |= RESIZE_LEFT;
        } else if (right - x <= size) {
            edges |= RESIZE_RIGHT;
        }
        if (y - top < size && y - top <= bottom - y) {
            edges |= RESIZE_TOP;
        } else if (bottom - y <= size) {
            edges |= RESIZE_BOTTOM;
        }
        return edges;
    }

    /**
     * A 3D widget's view has no pixels of its own: when it is the view laid out at the rect from
     * setWidgetDragViewRect, its image is a half-transparent box of that size.
     */
    private Bitmap createDragBitmap(View v) {
        final int width = v.getWidth();
        final int height = v.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Rect w = mWidgetDragViewRect;
        if (w != null && w.left == v.getLeft() && w.top == v.getTop()
                && w.right == v.getRight() && w.bottom == v.getBottom()) {
            b.eraseColor(0x80000000);
        } else {
            Canvas c = new Canvas(b);
            c.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(c);
        }
        return b;
    }

    /**
     * Records where a 3D widget's view was laid out in its panel.
     */
    public void setWidgetDragViewRect(int l, int t, int r, int b) {
        if (mWidgetDragViewRect == null) {
            mWidgetDragViewRect = new Rect();
        }
        mWidgetDragViewRect.set(l, t, r, b);
    }

    /**
     * Shows where the item would land: state 1 accepted, 2 refused, 0 (or a null rect) nothing.
     */
    public void setTargetRect(int state, Rect rect) {
        if (state == TARGET_NONE || rect == null) {
            mTargetState = TARGET_NONE;
            mTargetRect = null;
        } else {
            mTargetState = state;
            mTargetRect = new Rect(rect);
        }
        invalidate();
    }

    /**
     * The outline of a view being resized; null removes it.
     */
    public void setResizeRect(Rect rect) {
        mResizeRect = rect == null ? null : new Rect(rect);
        invalidate();
    }

    /**
     * Tints the dragged image on the 3D layer while it is over a delete zone.
     */
    public void enterDeleteZone(Paint trashPaint) {
        if (mDraggingIn3D) {
            mDraggingListener.onDragEnterDeleteZone(trashPaint);
        }
    }

    public void exitDeleteZone() {
        if (mDraggingIn3D) {
            mDraggingListener.onDragExitDeleteZone();
        }
    }

    /**
     * Drops the current drag on the given target, wherever the finger is (e.g. after a fling).
     *
     * @return false when no drag is running
     */
    public boolean doDrop(DropTarget target) {
        if (!mDragging) {
            return false;
        }
        dropOn(target, mLastMotionX, mLastMotionY);
        endDrag();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            // The detector ended the drag (a fling); the rest of this touch goes nowhere.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // During a drag started without the finger down (an item added from elsewhere), this
            // touch goes to onTouchEvent, which brings the image to the finger.
            mLastMotionX = x;
            mLastMotionY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // The move that takes the touch from the children is not sent to onTouchEvent.
            if (mDragging) {
                onDragMove(ev, x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                drop(x, y);
                endDrag();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                cancelDrag();
            }
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            onDragMove(ev, x, y);
            break;
        case MotionEvent.ACTION_UP:
            onDragMove(ev, x, y);
            drop(x, y);
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        }
        return true;
    }

    private void onDragMove(MotionEvent ev, int x, int y) {
        mLastMotionX = x;
        mLastMotionY = y;
        getLocationOnScreen(mTempLoc);
        mDragView.moveImage(x - mTouchOffsetX - mTempLoc[0], y - mTouchOffsetY - mTempLoc[1]);
        if (mDraggingIn3D) {
            mDraggingListener.onDragMoving(ev);
            mDraggingListener.doStep();
        }

        // Targets near the image first: being near may widen their hit rect.
        final Rect dragRect = mTempRect;
        mDragView.getImageRect(dragRect);
        if (!dragRect.isEmpty()) {
            for (DropTarget target : new ArrayList<DropTarget>(mDropTargets)) {
                if (!(target instanceof ProximityTarget) || !isShown(target)) {
                    continue;
                }
                ProximityTarget pt = (ProximityTarget) target;
                final boolean near = pt.inProximityOf(dragRect);
                final boolean wasNear = mInProximity.contains(pt);
                if (near != wasNear) {
                    toTargetCoordinates(target, x, y, mCoordinates);
                    if (near) {
                        mInProximity.add(pt);
                        pt.onProximityEnter(mDragSource, mCoordinates[0], mCoordinates[1],
                                mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo, dragRect);
                    } else {
                        mInProximity.remove(pt);
                        pt.onProximityExit(mDragSource, mCoordinates[0], mCoordinates[1],
                                mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                    }
                }
            }
        }

        final int[] coordinates = mCoordinates;
        DropTarget target = findDropTarget(x, y, coordinates);
        if (target != null) {
            if (mLastDropTarget == target) {
                target.onDragOver(mDragSource, coordinates[0], coordinates[1],
                        mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            } else {
                if (mLastDropTarget != null) {
                    exitLastTarget(x, y);
                    toTargetCoordinates(target, x, y, coordinates);
                }
                target.onDragEnter(mDragSource, coordinates[0], coordinates[1],
                        mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            }
        } else if (mLastDropTarget != null) {
            exitLastTarget(x, y);
        }
        mLastDropTarget = target;

        if (mDragScroller != null && !isResizeAction(mDragAction)) {
            final int left = x - mTempLoc[0];
            if (left < mScrollZone || left > getWidth() - mScrollZone) {
                if (mScrollState == SCROLL_OUTSIDE_ZONE) {
                    mScrollState = SCROLL_WAITING_IN_ZONE;
                    mScrollRunnable.setDirection(left < mScrollZone ? SCROLL_LEFT : SCROLL_RIGHT);
                    postDelayed(mScrollRunnable, mScrollDelay);
                }
            } else if (mScrollState == SCROLL_WAITING_IN_ZONE) {
                mScrollState = SCROLL_OUTSIDE_ZONE;
                removeCallbacks(mScrollRunnable);
            }
        }
    }

    private void exitLastTarget(int x, int y) {
        toTargetCoordinates(mLastDropTarget, x, y, mCoordinates);
        mLastDropTarget.onDragExit(mDragSource, mCoordinates[0], mCoordinates[1],
                mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y, mCoordinates);
        if (target == null) {
            if (mLastDropTarget != null) {
                exitLastTarget(x, y);
            }
            mLastDropTarget = null;
            mDragSource.onDropCompleted(null, false);
            return;
        }
        dropOn(target, x, y);
    }

    /**
     * Drops on the target at the screen point, after the exit of the last target if it was
     * another. A hot seat that asks before it replaces its item tells the source itself, from the
     * dialog's OK; on Cancel the source hears nothing and keeps the item.
     */
    private void dropOn(DropTarget target, int screenX, int screenY) {
        if (mLastDropTarget != null && mLastDropTarget != target) {
            exitLastTarget(screenX, screenY);
        }
        mLastDropTarget = null;
        toTargetCoordinates(target, screenX, screenY, mCoordinates);
        final int x = mCoordinates[0], y = mCoordinates[1];
        target.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        if (target.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
                mDragInfo)) {
            final boolean asks = target instanceof HotSeat
                    && !HotSeatAlertDialog.isChecked(getContext());
            target.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            if (!asks) {
                mDragSource.onDropCompleted((View) target, true);
            }
        } else {
            mDragSource.onDropCompleted((View) target, false);
        }
    }

    /**
     * Ends the drag without a drop: the source hears of a failed drop.
     */
    private void cancelDrag() {
        if (mLastDropTarget != null) {
            exitLastTarget(mLastMotionX, mLastMotionY);
            mLastDropTarget = null;
        }
        mDragSource.onDropCompleted(null, false);
        endDrag();
    }

    private void endDrag() {
        if (!mDragging) {
            return;
        }
        mDragging = false;
        removeCallbacks(mScrollRunnable);
        mScrollState = SCROLL_OUTSIDE_ZONE;
        for (ProximityTarget pt : mInProximity) {
            toTargetCoordinates((DropTarget) pt, mLastMotionX, mLastMotionY, mCoordinates);
            pt.onProximityExit(mDragSource, mCoordinates[0], mCoordinates[1],
                    mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        mInProximity.clear();
        if (mDragView != null) {
            removeView(mDragView);
            mDragView = null;
        }
        if (mDraggingIn3D) {
            mDraggingIn3D = false;
            mDraggingListener.onDragEnd();
            mDraggingListener.doStep();
        }
        mTargetState = TARGET_NONE;
        mTargetRect = null;
        mResizeRect = null;
        mDragSource = null;
        mDragInfo = null;
        mLastDropTarget = null;
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragEnd();
        }
        mDraggedView = null;
        invalidate();
    }

    private static boolean isShown(DropTarget target) {
        return ((View) target).isShown();
    }

    /**
     * The last added target whose hit rect holds the screen point; coordinates gets the point in
     * that target's coordinates.
     */
    private DropTarget findDropTarget(int x, int y, int[] coordinates) {
        final Rect r = mTempRect;
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            final DropTarget target = mDropTargets.get(i);
            final View v = (View) target;
            if (!v.isShown()) {
                continue;
            }
            v.getHitRect(r);
            v.getLocationOnScreen(coordinates);
            r.offset(coordinates[0] - v.getLeft(), coordinates[1] - v.getTop());
            if (r.contains(x, y)) {
                coordinates[0] = x - coordinates[0];
                coordinates[1] = y - coordinates[1];
                return target;
            }
        }
        return null;
    }

    private static void toTargetCoordinates(DropTarget target, int x, int y, int[] coordinates) {
        ((View) target).getLocationOnScreen(coordinates);
        coordinates[0] = x - coordinates[0];
        coordinates[1] = y - coordinates[1];
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTargetRect == null && mResizeRect == null) {
            return;
        }
        getLocationOnScreen(mTempLoc);
        final int color = mTargetState == TARGET_ACCEPT || mTargetState == TARGET_NONE
                ? mValidColor : mInvalidColor;
        if (mTargetRect != null) {
            mTempRect.set(mTargetRect);
            mTempRect.offset(-mTempLoc[0], -mTempLoc[1]);
            mTargetPaint.setColor(color);
            canvas.drawRect(mTempRect, mTargetPaint);
        }
        if (mResizeRect != null) {
            mTempRect.set(mResizeRect);
            mTempRect.offset(-mTempLoc[0], -mTempLoc[1]);
            mResizePaint.setColor(color);
            canvas.drawRect(mTempRect, mResizePaint);
        }
    }

    private class ScrollRunnable implements Runnable {
        private int mDirection;

        void setDirection(int direction) {
            mDirection = direction;
        }

        public void run() {
            if (mDragScroller != null) {
                if (mDirection == SCROLL_LEFT) {
                    mDragScroller.scrollLeft();
                } else {
                    mDragScroller.scrollRight();
                }
                mScrollState = SCROLL_OUTSIDE_ZONE;
            }
        }
    }
}
