/*
 * Implements a drop target that deletes whatever item is dropped on it during a drag. onDragStart
 * finds the workspace, turns on trash mode for drag actions 0 and 1 with an ItemInfo, and shows
 * the view. While trash mode is on, onDragEnter and onDragExit tint and untint the dragged item
 * and toggle the opaque background. onDrop passes the item to deleteItem, which removes it from
 * its container, frees widget resources and deletes its database row. inProximityOf, the proximity
 * callbacks and getHitRect share mProximityRect and mInProximity to widen the hit area, and
 * onDragEnd resets all drag state.
 */
package com.motorola.mmsp.threed.motohome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.motorola.mmsp.threed.motohome.util.FeatureSet;
import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.dnd.DragListener;
import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;
import com.motorola.mmsp.threed.util.dnd.ProximityTarget;

/**
 * This class represents a trash can that can be used to delete applications
 * and application shortcuts.
 */
public class TrashCan extends FrameLayout implements DropTarget, ProximityTarget, DragListener {
    /**
     * Y grows downward on screen, so only an upward fling faster than 500 pixels per second passes
     * this test.
     */
    private static final float FLING_TO_TRASH_VELOCITY_THRESHOLD = -500.0f;

    private static final String TAG = "Launcher:TrashCan";

    private HomeActivity mLauncher;

    /**
     * Shared with the drag controller on entering the delete zone; SRC_ATOP paints the delete
     * colour over only the opaque pixels, so the icon keeps its shape.
     */
    private final Paint mTrashPaint = new Paint();
    private Drawable mTrashOverlay = null;

    private boolean mScrollAnimWidgetsEnabled = false;
    protected DragController mDragController;
    private Rect mTempRect = new Rect();
    private int[] mTempCoordinates = new int[2];
    protected OnGestureListener mOnGestureListener = new OnGestureListener();
    /**
     * Set by the proximity callbacks and read by getHitRect to decide whether to widen the hit
     * area.
     */
    protected boolean mInProximity = false;
    /**
     * Last drag rectangle, in screen coordinates, that inProximityOf accepted.
     */
    protected Rect mProximityRect = new Rect();
    private WorkspaceView mWorkspace;

    /**
     * True only from a qualifying onDragStart until onDragEnd; enter, exit and the visibility
     * animation are skipped when false.
     */
    protected boolean mTrashMode;

    /**
     * Non-null only during a trash-mode drag, which is what lets a fling delete.
     */
    protected ItemInfo mDragInfo = null;
    protected DragView mDragView = null;

    public TrashCan(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int trashColor = context.getResources().getColor(R.color.delete_color_filter);
        mTrashPaint.setColorFilter(new PorterDuffColorFilter(
                trashColor, PorterDuff.Mode.SRC_ATOP));
        mTrashPaint.setFilterBitmap(true);
        mTrashPaint.setDither(false);

        mScrollAnimWidgetsEnabled = FeatureSet.isFeatureEnabled(context,
                FeatureSet.FTR_SCROLLABLE_ANIMATED_WIDGETS, true);

        mTrashOverlay = context.getResources().getDrawable(R.drawable.ic_trash_lg);
    }

    public TrashCan(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every drop is accepted; onDrop does the filtering.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        return true;
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, Rect recycle) {
        return null;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView
            dragView, Object dragInfo) {
        // Preview panel drags delete nothing; every other payload is cast to ItemInfo.
        if (dragInfo instanceof PreviewPanel) return;
        final ItemInfo item = (ItemInfo) dragInfo;
        deleteItem(source, item);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView
            dragView, Object dragInfo) {
        if (mTrashMode) {
            if (dragView != null) {
                dragView.setPaint(mTrashPaint);

                // The superclass rect is used so the overlay sits on the view's real bounds, not
                // the proximity-widened ones, and toRawRect moves it to screen coordinates to
                // match the drag view.
                super.getHitRect(mTempRect);
                toRawRect(mTempRect, mTempRect);
                dragView.setIconOverlay(mTempRect, mTrashOverlay);
            }

            setBackgroundAlpha(true);
            // Sleek UI widgets tint themselves through their own widget object; other items are
            // tinted by the drag controller with the shared paint.
            if (dragInfo instanceof SleekUIWidgetInfo) {
                if (((SleekUIWidgetInfo) dragInfo).mWidget != null) {
                    int trashColor = mLauncher.getResources().getColor(R.color.delete_color_filter);
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                            trashColor, PorterDuff.Mode.SRC_ATOP);
                    ((SleekUIWidgetInfo) dragInfo).mWidget.dragEnterDeleteZone(colorFilter);
                }
            } else {
                if (mDragController != null) mDragController.enterDeleteZone(mTrashPaint);
            }
        }
    }

    public boolean inProximityOf(Rect dragViewRect) {
        //only intersects on the top.
        super.getHitRect(mTempRect);
        toRawRect(mTempRect, mTempRect);
        int trashHeight = mTempRect.height();
        // Measured before intersect, because intersect overwrites mTempRect with the overlap.
        // Example: can spans 1000 to 1100 and cell height is 120; a 100-tall drag with top 1040
        // gives 60, which passes since 60 >= 35; a 200-tall drag with top 1050 gives 50, which
        // fails since it needs 60.
        int intersectionHeight = mTempRect.bottom - dragViewRect.top;

        // Depends on mWorkspace, which onDragStart sets.
        int trashThreshHeight = mWorkspace.getCurrentDropLayout().getCellHeight();
        if (mTempRect.intersect(dragViewRect)
                && (dragViewRect.height() <= trashThreshHeight
                    && intersectionHeight >= (int)(0.35f * dragViewRect.height())
                || intersectionHeight >= trashThreshHeight / 2)) {
            // getHitRect later adds this rectangle's bottom to widen the hit area.
            mProximityRect.set(dragViewRect);
            return true;
        } else {
            return false;
        }
    }

    public void onProximityEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo,
            Rect proximityRect) {
        mInProximity = true;
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        //do nothing.
    }

    public void onProximityExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        mInProximity = false;
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView
            dragView, Object dragInfo) {
        if (mTrashMode) {
            if (dragView != null) {
                dragView.setPaint(null);
                dragView.setIconOverlay(null, null);
            }
            setBackgroundAlpha(false);
           if (dragInfo instanceof SleekUIWidgetInfo) {
                if (((SleekUIWidgetInfo) dragInfo).mWidget != null) {
                    ((SleekUIWidgetInfo) dragInfo).mWidget.dragExitDeleteZone();
                }
            } else {
                if (mDragController != null) mDragController.exitDeleteZone();
            }
        }
    }

    /**
     * The workspace is found lazily from the hosting activity on the first drag.
     */
    public void onDragStart(DragSource source, Object info, int dragAction) {

        if (mWorkspace == null) {
            Activity activity = (Activity)getContext();
            if (activity != null) {
                mWorkspace = (WorkspaceView)activity.findViewById(R.id.workspace);
            }
        }

        // A preview panel's drag is no item: it takes no trash.
        final ItemInfo item = (info instanceof ItemInfo) ? (ItemInfo) info : null;
        if (item != null) {
            mTrashMode = dragAction == 1
                    || dragAction == 0;
            if (mTrashMode) {
                mWorkspace.animateTrashCanVisibility(true);
                setVisibility(View.VISIBLE);
                // Shows the opaque background, the resting look until a drag enters.
                setBackgroundAlpha(false);
                mDragInfo = item;
            }
        }
    }

    /**
     * The hide animation runs only if trash mode showed the can, but the view is always hidden and
     * every drag field cleared.
     */
    public void onDragEnd() {
        if (mTrashMode) {
            mWorkspace.animateTrashCanVisibility(false);
        }
        mTrashMode = false;
        setVisibility(View.GONE);
        mInProximity = false;
        mDragInfo = null;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // While a drag is in proximity, the bottom is pushed down by the stored rectangle's
        // bottom, so the drag controller keeps counting the hovering drag as over the can.
        super.getHitRect(outRect);
        if (mInProximity) {
            outRect.bottom += mProximityRect.bottom;
        }
    }

    public GestureDetector.OnGestureListener getOnGestureListener() {
        return mOnGestureListener;
    }

    void setLauncher(HomeActivity launcher) {
        mLauncher = launcher;
    }

    void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    /**
     * True hides the opaque background to mark the delete zone; invalidate forces a redraw.
     */
    void setBackgroundAlpha(boolean deleteZone) {
        if (deleteZone) {
            findViewById(R.id.opaque_background).setVisibility(View.GONE);
        } else {
            findViewById(R.id.opaque_background).setVisibility(View.VISIBLE);
        }

        invalidate();
    }

    /**
     * Deletes an item from the workspace and the database.
     *
     * @param item The item to delete.
     */
    void deleteItem(DragSource dragSource, ItemInfo item) {
        // Items whose container is -1 are left untouched. Container -100 goes through the
        // launcher; other containers only lose the shortcut when the drag came from a user folder.
        // Type-specific cleanup follows, then the row is deleted.
        if (item.container != -1L) {
            if (item.container == -100L) {
                mLauncher.removeItem(item);
            } else if (dragSource != null) {
                if (dragSource instanceof UserFolder) {
                    UserFolder userFolder = (UserFolder) dragSource;
                    UserFolderInfo userFolderInfo = (UserFolderInfo) userFolder.getInfo();
                    userFolderInfo.remove((ShortcutInfo) item);
                }
            }

            if (item instanceof UserFolderInfo) {
                final UserFolderInfo userFolderInfo = (UserFolderInfo) item;
                // The folder's children are deleted from the database here; the folder's own row
                // goes at the end.
                WorkspaceModel.deleteUserFolderContentsFromDatabase(mLauncher, userFolderInfo);
                mLauncher.removeFolder(userFolderInfo);
            } else if (item instanceof HomeAppWidgetInfo) {
                final HomeAppWidgetInfo homeAppWidgetInfo = (HomeAppWidgetInfo) item;
                final HomeAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
                // Scrollable widget ids are bound only when that feature is on, so they are
                // unbound only then.
                if (mScrollAnimWidgetsEnabled) {
                   mLauncher.getWorkspace().unbindWidgetScrollableId(homeAppWidgetInfo.appWidgetId);
                }

                if (appWidgetHost != null) {
                    // Release the widget id off the UI thread.
                    new Thread("deleteAppWidgetId") {
                        public void run() {
                            appWidgetHost.deleteAppWidgetId(homeAppWidgetInfo.appWidgetId);
                        }
                    }.start();
                }
            } else if (item instanceof SleekUIWidgetInfo) {
                SleekUIWidgetInfo widgetInfo = (SleekUIWidgetInfo) item;
                if (widgetInfo.mWidget != null) {
                    // The reference is cleared after destroy, so later enter and exit calls skip
                    // the widget.
                    widgetInfo.mWidget.destroy();
                    widgetInfo.mWidget = null;
                }
            }

            // Item is being deleted permanently, remove it from the database.
            WorkspaceModel.deleteItemFromDatabase(mLauncher, item);
        }
    }

    /**
     * localRect and absRect may be the same object. Example: a view at screen (0, 1700) turns (0,
     * 0, 480, 100) into (0, 1700, 480, 1800).
     */
    private void toRawRect(Rect localRect, Rect absRect) {
        getLocationOnScreen(mTempCoordinates);
        if (localRect != absRect) {
            absRect.set(localRect);
        }
        absRect.offset(mTempCoordinates[0], mTempCoordinates[1]);
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The drag info is set only for trash-mode drags and is cleared when the drag ends, so
            // a fling deletes only during such a drag.
            if (velocityY < FLING_TO_TRASH_VELOCITY_THRESHOLD && mDragInfo != null) {
                // Drops the current drag onto this view, which leads to onDrop and deletion.
                return mDragController.doDrop(TrashCan.this);
            }
            return false;
        }
    }
}
