/*
 * Works out where an item dragged over the home-screen panels may land, and makes room for it by
 * moving the items in the way, shrinking them, or sending them to a neighbouring panel. On each
 * entry to a new panel, onDragEnter fills a drop-result grid with one verdict per touched cell and
 * a child-index grid. buildBlockerMap then decides, for every touchable cell, which children
 * overlap the item's rectangle and what each of them would do, storing the lists under the key y *
 * columns + x. onDragOver turns pointer movement into a cell delta and outlines the target, and
 * acceptDrop checks the verdict grid. onDrop applies the stored blocker plans before placing or
 * resizing the dragged view and writing its position to the database, and onDragEnd and
 * onDropCompleted clear the map so the next drag rebuilds it.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.dnd.DragListener;
import com.motorola.mmsp.threed.util.dnd.DragResizer;
import com.motorola.mmsp.threed.util.dnd.DragScroller;
import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves both as the drag source and resizer for workspace items and as a listener on the
 * DragController, which it registers with in setDragController; the grids and blocker map below
 * are valid only for the panel recorded in mBlockerMapScreen.
 */
public class WorkspaceDragger implements DragResizer, DragListener {

    private static final String TAG = "Launcher";

    /** Animation time to move an item from one cell to another */
    private static final int ITEM_MOVE_ANIMATION_DURATION = 500;

    /**
     * Per-touch-cell verdicts kept in mDropResultGrid. EMPTY and ADJUST accept the drop, and
     * ADJUST means blockers were found that can make room. FOLDER means a user folder there
     * accepts the item. INVALID means the item's rectangle would leave the panel or take a widget
     * size that is not supported. BLOCKED means some child could not be cleared.
     */
    private static final int DROP_RESULT_EMPTY = 0;
    private static final int DROP_RESULT_FOLDER = 1;
    private static final int DROP_RESULT_INVALID = 2;
    private static final int DROP_RESULT_ADJUST = 3;
    private static final int DROP_RESULT_BLOCKED = 4;

    /**
     * Markers in the child-index grids; both are negative so they never clash with a real child
     * index, which starts at 0. CHILD_INDEX_DROP marks the cells the dropped item would occupy
     * while blockers look for a new place.
     */
    private static final int CHILD_INDEX_EMPTY = -1;
    private static final int CHILD_INDEX_DROP = -2;

    // Launcher for which we're performing work
    HomeActivity mActivity;

    // Workspace we're working on, if any
    WorkspaceView mWorkspace;

    // Where the drag originated
    protected WorkspacePanelView.CellInfo mDragInfo;

    // During a drag operation, the original screen this view lives on
    private int mOrigScreen;

    /**
     * All three grids are created once, sized by the first panel's column and row counts, and
     * reused for every later panel; mTempIndexGrid is a scratch copy of mChildIndexGrid rebuilt
     * for each touch cell in buildBlockerMap.
     */
    private CellGrid mDropResultGrid;
    private CellGrid mChildIndexGrid;
    private CellGrid mTempIndexGrid;
    /**
     * Reused result array for estimateDropCell; it keeps its previous cell when the estimate is
     * out of range and is null until the first estimate lands inside a panel.
     */
    private int[] mTargetCell = null;

    protected DragController mDragController;
    private Rect mTempRect = new Rect();
    private Rect mResizeRect = new Rect();

    /**
     * Anchor touch cell: the cell under the finger's spot inside the item, fixed at panel entry.
     */
    private int mOrigTouchX, mOrigTouchY;
    /**
     * Pixel position of the item's top-left cell at panel entry; onDragOver measures movement from
     * here.
     */
    private int mEnterX, mEnterY;
    /**
     * Cell delta of the anchor since entry, clamped so the anchor stays inside the panel.
     */
    private int mLastDX, mLastDY;
    /**
     * The item's top-left cell at entry, and its latest position during the drag.
     */
    private int mOrigViewX, mOrigViewY;
    private int mLastViewX, mLastViewY;
    /**
     * The item's spans at entry, and the latest spans, which only a resize changes.
     */
    private int mOrigSpanX, mOrigSpanY;
    private int mLastSpanX, mLastSpanY;
    /**
     * Pixel margin that the resize outline keeps beyond the finger, read from the drop_rect_width
     * dimension.
     */
    private int mResizeInset;

    /**
     * Blocker lists keyed by y * columns + x of the touch cell; a key exists only where at least
     * one child blocks and every blocking child has a remedy.
     */
    private HashMap<Integer,ArrayList<Blocker>> mBlockerMap = new HashMap<Integer,ArrayList<Blocker>>();
    /**
     * Screen index whose grids and blocker map are current; -1 forces onDragEnter to rebuild.
     */
    private int mBlockerMapScreen = -1;
    /**
     * Shared two-int scratch for cell and screen coordinates; pointToCellExact, cellToPoint,
     * findNearestBlock and toRawRect all overwrite it, so callers read it right after each call.
     */
    static int[] sCellXY = new int[2];

    private boolean LOGD=true;

    /**
     * Names indexed by the Blocker ACTION_ constants, used only by toString.
     */
    static final String[] sAction = new String[] { "block", "resize", "move", "repanel" };
    /**
     * One child view that overlaps the dropped item's rectangle for a given touch cell, together
     * with the plan for it. Each can* method tries one remedy and, on success, stores it in
     * mAction and the new cell fields; act() carries out the plan at drop time.
     */
    private class Blocker {
        static final int ACTION_BLOCK = 0;
        static final int ACTION_RESIZE = 1;
        static final int ACTION_MOVE = 2;
        static final int ACTION_MOVE_PANEL = 3;

        private View mView;
        private int mChildIndex;
        private int mAction;
        private int mNewScreen;
        private int mNewCellX, mNewCellY;
        private int mNewSpanX, mNewSpanY;

        /**
         * A new blocker starts as ACTION_BLOCK, meaning no remedy has been chosen yet.
         */
        public Blocker(View v, int childIndex) {
            mView = v;
            mChildIndex = childIndex;
            mAction = ACTION_BLOCK;
        }

        public View getView() {
            return mView;
        }

        public int getChildIndex() {
            return mChildIndex;
        }

        public int getAction() {
            return mAction;
        }

        @Override
        public String toString() {
            return "Blocker [" + mView.getClass().getSimpleName() + ", action=" + sAction[mAction] + "]";
        }

        /**
         * Only widget hosts that support resizing qualify. The grid passed in is the scratch grid
         * with the drop rectangle marked and this child's own cells already emptied. The search
         * looks for the largest free rectangle that starts at a free cell inside the widget's
         * current bounds and is no larger than its current spans.
         */
        public boolean canResize(CellGrid grid) {
            View v = mView;
            if (!(v instanceof HomeAppWidgetHostView))
                return false;
            HomeAppWidgetHostView hostView = (HomeAppWidgetHostView) v;
            if (!hostView.supportsResizing())
                return false;
            ItemInfo item = (ItemInfo) v.getTag();
            int x = item.cellX;
            int y = item.cellY;
            int spanX = item.spanX;
            int spanY = item.spanY;
            int xEnd = x + spanX;
            int yEnd = y + spanY;

            // Find the largest free area inside the widget's current cells
            int newX = -1, newY = -1;
            int newSpanX = -1, newSpanY = -1;
            int newSize = 0;
            // Each free cell is tried twice, growing right first and then down, and growing down
            // first and then right, because the two orders can give different rectangles.
            for (int xi = x; xi < xEnd; xi++)
                for (int yi = y; yi < yEnd; yi++) {
                    if (grid.get(xi, yi) != CHILD_INDEX_EMPTY) continue;
                    // The widest run from this cell, as getSpanFrom reports it, capped at the
                    // widget's width; rows are then added while a full row of that width is empty.
                    int rspanX = grid.getSpanFrom(xi, yi, 1, 0);
                    if (rspanX > spanX)
                        rspanX = spanX;
                    int rspanY = 1;
                    while (grid.equals(xi, yi + rspanY, rspanX, 1, CHILD_INDEX_EMPTY))
                        rspanY++;
                    if (rspanY > spanY)
                        rspanY = spanY;
                    int rsize = rspanX * rspanY;
                    // A candidate is kept only if it beats the best area so far and the widget
                    // reports it supports that size. For example, a 2x2 widget whose right column
                    // falls under the drop rectangle would leave 1x2 (area 2) if supportsSize(1,
                    // 2) is true.
                    if (newSize < rsize && //
                            hostView.supportsSize(rspanX, rspanY)) {
                        newSize = rsize;
                        newX = xi;
                        newY = yi;
                        newSpanX = rspanX;
                        newSpanY = rspanY;
                    }
                    // The same search with the height found first.
                    rspanY = grid.getSpanFrom(xi, yi, 0, 1);
                    if (rspanY > spanY)
                        rspanY = spanY;
                    rspanX = 1;
                    while (grid.equals(xi + rspanX, yi, 1, rspanY, CHILD_INDEX_EMPTY))
                        rspanX++;
                    if (rspanX > spanX)
                        rspanX = spanX;
                    rsize = rspanX * rspanY;
                    if (newSize < rsize && //
                            hostView.supportsSize(rspanX, rspanY)) {
                        newSize = rsize;
                        newX = xi;
                        newY = yi;
                        newSpanX = rspanX;
                        newSpanY = rspanY;
                    }
                }
            // Claiming the new cells with this child's index keeps blockers examined later from
            // using them.
            if (newSize > 0) {
                mAction = ACTION_RESIZE;
                mNewCellX = newX;
                mNewCellY = newY;
                mNewSpanX = newSpanX;
                mNewSpanY = newSpanY;
                grid.set(newX, newY, newSpanX, newSpanY, mChildIndex);
            }
            return newSize > 0;
        }

        /**
         * Asks the grid for the nearest block of empty cells the size of this child, starting from
         * its current cell. On success the cells are claimed with this child's index so another
         * blocker cannot take them.
         */
        public boolean canMove(CellGrid grid) {
            View v = mView;
            ItemInfo item = (ItemInfo) v.getTag();
            int x = item.cellX;
            int y = item.cellY;
            int spanX = item.spanX;
            int spanY = item.spanY;
            // sCellXY is a shared static scratch array; its result is copied into the blocker at
            // once.
            int[] cellXY = sCellXY;
            if (grid.findNearestBlock(x, y, spanX, spanY, CHILD_INDEX_EMPTY, cellXY)) {
                mAction = ACTION_MOVE;
                mNewCellX = cellXY[0];
                mNewCellY = cellXY[1];
                grid.set(cellXY[0], cellXY[1], spanX, spanY, mChildIndex);
                return true;
            }
            return false;
        }

        /**
         * Prefers the screen on the side the item sits nearer to: a cellX of 2 or more tries the
         * right neighbour first, otherwise the left one, and then the other side is tried.
         */
        public boolean canMoveToNewScreen() {
            if(LOGD) Log.d(TAG, "Dragger-----canMoveToNewScreen---enter");
            ItemInfo item = (ItemInfo) mView.getTag();
            int screen = item.screen;
            int dir = (item.cellX >= 2) ? 1 : -1;
            return (canMoveToScreen(item, screen, dir) || //
                    canMoveToScreen(item, screen, -dir));
        }

        /**
         * newScreen must be an existing panel index. The target panel is read as a fixed 4x4 grid
         * of occupied cells, with mView passed to findOccupiedCells. The search starts on the
         * item's own row at the edge nearest the source: column 3 when moving left, column 0 when
         * moving right. The grid is built fresh here, so nothing is claimed on the target panel.
         */
        public boolean canMoveToScreen(ItemInfo item, int screen, int dir) {
            if(LOGD) Log.d(TAG, "Dragger-----canMoveToNewScreen---enter");
            int newScreen = screen + dir;
            if (newScreen < 0 || newScreen > mWorkspace.getChildCount() - 1)
                return false;
            WorkspacePanelView layout = getPanelAt(newScreen);
            int spanX = 4;
            int spanY = 4;
            boolean[][] occupied = new boolean[spanX][spanY];
            layout.findOccupiedCells(spanX, spanY, occupied, mView);
            if(LOGD) Log.d(TAG, "Dragger-----canMoveToNewScreen---findOccupiedCells" );
            CellGrid grid = new CellGrid(spanX, spanY, occupied);
            int cellX = (dir < 0) ? (spanX - 1) : 0;
            int[] cellXY = sCellXY;
            if (grid.findNearestBlock(cellX, item.cellY, item.spanX, item.spanY, 0, cellXY)) {
                if(LOGD) Log.d(TAG, "Dragger-----canMoveToNewScreen---findNearestBlock" );
                mAction = ACTION_MOVE_PANEL;
                mNewScreen = newScreen;
                mNewCellX = cellXY[0];
                mNewCellY = cellXY[1];
                return true;
            }
            return false;
        }

        public void act() {
            if(LOGD) Log.d(TAG, "BLOCKER--act---enter" );
            View v = mView;
            // Moves and resizes apply to the current drop screen, which is the panel the map was
            // built for.
            int screen = mWorkspace.getCurrentDropScreen();
            switch (mAction) {
            case ACTION_RESIZE:
                resizeView(v, mNewCellX, mNewCellY, mNewSpanX, mNewSpanY);
                break;
            case ACTION_MOVE:
                if(LOGD) Log.d(TAG, "BLOCKER--act---ACTION_MOVE");
                moveView(v, screen, mNewCellX, mNewCellY);
                break;
            case ACTION_MOVE_PANEL:
                if(LOGD) Log.d(TAG, "BLOCKER--act---ACTION_MOVE_PANEL");
                // A panel move tells the user with a toast, slides the view toward the new screen,
                // and re-parents it only after the animation.
                ItemInfo item = (ItemInfo) v.getTag();
                int oldScreen = item.screen;
                int newScreen = mNewScreen;
                int deltaScreen = newScreen - oldScreen;
                final WorkspacePanelView oldLayout = getPanelAt(oldScreen);
                if(LOGD) Log.d(TAG, "BLOCKER--act---ACTION_MOVE_PANEL-----oldLayout=="+oldLayout +"  oldScreen=="+oldScreen+"  newScreen = "+newScreen+"   deltaScreen== "+deltaScreen);
                Context context = oldLayout.getContext();
                String status = context
                        .getString((deltaScreen > 0) ? R.string.moved_off_screen_right
                                : R.string.moved_off_screen_left);
                Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
                if(LOGD) Log.d(TAG, "BLOCKER--act---ACTION_MOVE_PANEL-----Toast.show" );
                // The view slides ITEM_MOVE_ANIMATION_DURATION pixels over the same number of
                // milliseconds: to the right when the new screen index is higher, to the left
                // otherwise.
                float endX = (item.screen < newScreen) 
                        ? ITEM_MOVE_ANIMATION_DURATION 
                        : -ITEM_MOVE_ANIMATION_DURATION;
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, endX, 
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0);
                trans.setInterpolator(new AccelerateInterpolator());
                trans.setDuration(ITEM_MOVE_ANIMATION_DURATION);
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(LOGD) Log.d(TAG, "BLOCKER--act---onAnimationStart" );
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(LOGD) Log.d(TAG, "BLOCKER--act---onAnimationEnd" );
                        // animation finishes, 
                        //   but view might be still active
                        oldLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable re-posts itself on the old panel while the view
                                // still holds an animation, so moveView runs only once no
                                // animation is attached.
                                if (v.getAnimation() != null) {
                                    if(LOGD) Log.d(TAG, "BLOCKER--act---animation finishes--view.getAnimation() != null" );
                                    oldLayout.post(this);
                                } else {
                                    if(LOGD) Log.d(TAG, "BLOCKER--act---animation finishes---move view to  new screen" );
                                    moveView(v, newScreen, mNewCellX, mNewCellY);
                                    if(LOGD) Log.d(TAG, "BLOCKER--act---finnish-move view to  new screen" );
                                }
                            }
                        });
                    }
                });
                v.startAnimation(trans);
                break;
            }
            // Redraws after any remedy; a blocker still on ACTION_BLOCK only triggers this redraw.
            mWorkspace.invalidate();
        }

    }

    /**
     * Get the workspace panel at the given index.
     */
    WorkspacePanelView getPanelAt(int index) {
        // The panel index equals the child index in the workspace; the cast expects every child to
        // be a WorkspacePanelView.
        return (WorkspacePanelView) mWorkspace.getChildAt(index);
    }

    /**
     * Set the workspace this dragger works on.
     */
    public void setWorkspaceView(WorkspaceView workspace) {
        mWorkspace = workspace;
    }

    /**
     * The workspace's context must be the HomeActivity, which is used for creating items and
     * writing to the database.
     */
    WorkspaceDragger(WorkspaceView workspace) {
        mWorkspace = workspace;

        mActivity = (HomeActivity) workspace.getContext();
        final Resources res = mActivity.getResources();
        mResizeInset = res.getDimensionPixelSize(R.dimen.drop_rect_width);
    }

    /**
     * Start dragging the given view, remembering the cell it was picked up from.
     */
    void startDrag(View view, WorkspacePanelView.CellInfo cellInfo) {
      if(LOGD) Log.d(TAG, "WorkspaceDragger: startDrag---cellInfo=="+cellInfo );
        // mDragInfo must be set before the drag starts because onDragEnter and onDrop read it to
        // ignore and move the dragged cell. The view's tag is passed as the drag info, with drag
        // action 0.
        mDragInfo = cellInfo;
        mDragController.startDrag(view, this, view.getTag(), 0);
    }

    /**
     * Add a shortcut to the workspace.
     * 
     * @param info The shortcut to add.
     * @param cellInfo The position on screen where to create the shortcut.
     */
    public void addApplicationShortcut(ShortcutInfo info, WorkspacePanelView.CellInfo cellInfo, boolean insertAtFirst) {
        // Reuses the external drop path with the requested cell preloaded as the estimated drop
        // cell.
        WorkspacePanelView layout = getPanelAt(cellInfo.screen);
        onDropExternalInCell(cellInfo.cellX,
                cellInfo.cellY, info, layout,
                insertAtFirst);
    }

    /**
     * Drop an item from an external source onto a home-screen layout.
     */
    protected void onDropExternal(int dropX, int dropY, Object dragInfo,
            WorkspacePanelView layout, boolean insertAtFirst) {
        if(LOGD) Log.d(TAG, "WorkspaceDragger--onDropExternal---x=="+dropX+"  y=="+dropY);
        // Item types 0 and 1 become shortcut views and type 2 a folder icon; any other type throws
        // IllegalStateException before the layout is touched.
        ItemInfo info = (ItemInfo) dragInfo;
        int currentScreen = mWorkspace.indexOfChild(layout);
        if(LOGD) Log.d(TAG, "WorkspaceDragger--onDropExternal---currentScreen=="+currentScreen);
        View view;
        switch (info.itemType) {
        case 0: // application
        case 1: // shortcut
            // An application not yet in any container (container -1) is copied into a new
            // ShortcutInfo, and that copy is what gets shown and stored.
            if (info.container == -1L && info instanceof ApplicationInfo) {
                // Make a shortcut copy of the application
                info = new ShortcutInfo((ApplicationInfo) info);
            }
            view = mActivity.createShortcut(
                    R.layout.application, layout, (ShortcutInfo)info);
            break;
        case 2: // folder
            view = FolderIcon.fromXml(R.layout.folder_icon, mActivity,
                    layout, (UserFolderInfo)info);
            break;
        default:
            throw new IllegalStateException("Unknown item type: " + info.itemType);
        }
        // insertAtFirst puts the view at child index 0; otherwise -1 appends it.
        layout.addView(view, insertAtFirst ? 0 : -1);
        view.setHapticFeedbackEnabled(false);
        view.setOnLongClickListener(mWorkspace.getOnLongClickListener());
        if (view instanceof DropTarget) {
            mDragController.addDropTarget((DropTarget) view);
        }

        // The drop cell comes from the entry cell plus the last delta, not from dropX and dropY;
        // if that lands outside the panel, the previous mTargetCell is used unchanged.
        mTargetCell = estimateDropCell(layout, mTargetCell);
        layout.onDropChild(view, mTargetCell);
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) view.getLayoutParams();
        // The position written is read back from the layout params that onDropChild set, in
        // container -100 on this panel's index.
        WorkspaceModel.addOrMoveItemInDatabase(mActivity, info,
                -100L, currentScreen, lp.cellX, lp.cellY);
    }

    /**
     * Similar to onDropExternal(), but places the item at the cell specified by (cellX, cellY).
     */
    private void onDropExternalInCell(int cellX, int cellY, 
            ShortcutInfo dragInfo, WorkspacePanelView layout, boolean insertAtFirst) {
        // Seeding the entry cell with a zero delta makes estimateDropCell return (cellX, cellY)
        // when it lies inside the panel; for example, cellX 2 and cellY 1 on a 4x4 panel give the
        // target cell {2, 1}.
        mOrigViewX = cellX;
        mOrigViewY = cellY;
        mLastDX = mLastDY = 0;
        onDropExternal(0, 0, dragInfo, layout, insertAtFirst);
    }

    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        if(LOGD) Log.d(TAG, "WorkspaceDragger--onDrop--enter");

        WorkspacePanelView layout = mWorkspace.getCurrentDropLayout();
        int spanX = layout.getCountX();
        // The touch cell at drop time, whose key matches the y * spanX + x key stored by
        // buildBlockerMap. For example, on a 4-column panel, anchor (1, 0) moved by (0, 2) gives
        // key 2*4+1 = 9.
        final int dx = mOrigTouchX + mLastDX, dy = mOrigTouchY + mLastDY;
        Integer key = dy*spanX + dx;
        ArrayList<Blocker> list = mBlockerMap.get(key);
        if(LOGD) Log.d(TAG, "onDrop ---------blockerList=="+ list);
        // Blockers act before the dragged item is placed, so the cells it needs are already
        // vacated.
        if (list != null) {
            Blocker dropBlocker = null;
            for (Blocker blocker : list) {

                int action = blocker.getAction() ;
                if(LOGD) Log.d(TAG, "WorkspaceDragger--onDrop--Blocker action =="+ action );
                // The panel-moving blocker is held back and acted on after the others;
                // buildBlockerMap allows at most one per list.
                switch (blocker.getAction()) {
                case Blocker.ACTION_MOVE_PANEL:
                    dropBlocker = blocker;
                    break;
                default:
                    blocker.act();
                    break;
                }
                if(LOGD) Log.d(TAG, "WorkspaceDragger--onDrop--Blocker move action----panelMoveBlocker =="+ dropBlocker );
            }
            if (dropBlocker != null) {
                if(LOGD) Log.d(TAG, "WorkspaceDragger--onDrop--move block to other panel");
                dropBlocker.act();
            }
        }
        // A resize drop applies the last cell and spans computed in onDragOver to the dragged view
        // itself.
        if (DragController.isResizeAction(mDragController.getDragAction())) {
            resizeView(mDragController.getDraggedView(), mLastViewX, mLastViewY, mLastSpanX, mLastSpanY);
        } else {
            if (source != this) {
                if(LOGD) Log.d(TAG, "WorkspaceDragger--onDrop--drag from other panel");
                onDropExternal(x - xOffset, y - yOffset, dragInfo, layout);
            } else if (mDragInfo != null && mDragInfo.cell != null) {
                // Move internally
                View cell = mDragInfo.cell;
                int index = mWorkspace.getCurrentDropScreen();
                // When the drop is on another panel, the cell is removed from its origin panel and
                // also from the target panel before being added there, so it is never added twice.
                if (index != mDragInfo.screen) {
                    final WorkspacePanelView originalLayout = getPanelAt(mDragInfo.screen);
                    originalLayout.removeView(cell);
                    layout.removeView(cell);
                    layout.addView(cell);
                }
                mTargetCell = estimateDropCell(layout, mTargetCell);
                layout.onDropChild(cell, mTargetCell);
                // The database row gets the drop screen index and the cell that onDropChild
                // settled on.
                ItemInfo info = (ItemInfo) cell.getTag();
                WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) cell.getLayoutParams();
                WorkspaceModel.moveItemInDatabase(mActivity, info,
                        -100L, index, lp.cellX, lp.cellY);
            }
        }
    }

    @Override
    public void onDragStart(DragSource dragSource, Object info, int dragAction) {
        // -1 marks an unknown origin screen when the dragged info is not an ItemInfo.
        mOrigScreen = -1;
        if (info instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) info;
            mOrigScreen = item.screen;
        }
    }

    @Override
    public void onDragEnd() {
        // Resetting mBlockerMapScreen to -1 makes the next onDragEnter rebuild the grids even on
        // the same panel.
        clearBlockerMap();
    }

    public void onDragEnter(DragSource dragSource, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {

        if(LOGD) Log.d(TAG, "WorkspaceDragger--onDragEnter");
        int currentScreen = mWorkspace.getCurrentDropScreen();
        if(LOGD) Log.d(TAG, "WorkspaceDragger--onDragEnter------layoutIndex=="+currentScreen +"  mBlockerMapScreen=="+mBlockerMapScreen);
        // All work is skipped when this panel is already mapped, so re-entering the same panel
        // keeps its grids; entering another panel rebuilds them.
        if (currentScreen != mBlockerMapScreen) {
            clearBlockerMap();
            if(LOGD) Log.d(TAG, "WorkspaceDragger--onDragEnter---clearBlockerMap-----layoutIndex=="+currentScreen );

            WorkspacePanelView layout = getPanelAt(currentScreen);
            int spanX = layout.getCountX();
            int spanY = layout.getCountY();
            layout.pointToCellExact(x, y, sCellXY);
            // The touched cell, clamped into the panel; it is used when the item has no cell of
            // its own.
            int dx = Math.max(0, Math.min(spanX - 1, sCellXY[0]));
            int dy = Math.max(0, Math.min(spanY - 1, sCellXY[1]));
            final int action = mDragController.getDragAction();
            final boolean resize = DragController.isResizeAction(action);

            int info_x = -1, info_y = -1;
            int info_spanX = -1, info_spanY = -1;
            View ignoreView = null;
            if(LOGD) Log.d(TAG, " onDragEnter :dragInfo =="+dragInfo);
            if (dragInfo instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) dragInfo;
                info_x = item.cellX;
                info_y = item.cellY;
                // Spans are clamped to between 1 and the panel size so the rectangle arithmetic
                // below stays inside the grid.
                info_spanX = Math.max(1, Math.min(spanX, item.spanX));
                info_spanY = Math.max(1, Math.min(spanY, item.spanY));
                if(LOGD) Log.d(TAG, " onDragEnter :info.screen =="+item.screen +"   mDragInfo  =="+mDragInfo);
                // When the item is dragged over its own panel, its view is left out of the
                // child-index grid so its current cells count as free.
                if (currentScreen == item.screen && mDragInfo != null) {
                    ignoreView = mDragInfo.cell;
                    if(LOGD) Log.d(TAG, "onDragEnter :ignoring  =="+ignoreView);
                }
            }
            // Items without a cell (negative cellX or cellY) are treated as a 1x1 item at the
            // touched cell.
            if (info_x < 0 || info_y < 0) {
                info_x = dx;
                info_y = dy;
                info_spanX = 1;
                info_spanY = 1;
            }

            // info_x, info_y, info_spanX, info_spanY hold the dragged view's cell rect;
            // dx, dy hold the touched cell
            info_x = mLastViewX = mOrigViewX = Math.max(0, Math.min(spanX - 1, info_x));
            info_y = mLastViewY = mOrigViewY = Math.max(0, Math.min(spanY - 1, info_y));
            mLastSpanX = mOrigSpanX = info_spanX;
            mLastSpanY = mOrigSpanY = info_spanY;

            // mLastDX, mLastDY hold delta values when clearing drag state
            mLastDX = mLastDY = 0;

            // mEnterX and mEnterY are the pixel of the item's top-left cell, not of the finger, so
            // onDragOver's deltas move the whole item.
            layout.cellToPoint(info_x, info_y, sCellXY);
            mEnterX = sCellXY[0];
            mEnterY = sCellXY[1];
            // The touched cell is the one under the finger's place in the item, not the one the
            // finger entered on: a drag that enters away from the item's cell (on another panel,
            // or off a folder icon) then moves the item by as much as its image has moved.
            layout.pointToCellExact(mEnterX + xOffset, mEnterY + yOffset, sCellXY);
            dx = sCellXY[0];
            dy = sCellXY[1];

            // test the held/incoming rect for the new panel
            CellGrid dropResultGrid = mDropResultGrid;
            if(LOGD) Log.d(TAG, "onDragEnter--dropResultGrid=="+dropResultGrid );
            // Created from this panel's counts the first time, and cleared to EMPTY on each
            // rebuild.
            if (dropResultGrid == null) {
                dropResultGrid = new CellGrid(spanX, spanY);
                mDropResultGrid = dropResultGrid;
            }
            dropResultGrid.clear(DROP_RESULT_EMPTY);
            if(LOGD) Log.d(TAG, "onDragEnter--dropResultGrid--clear");

            // offset of the touched cell inside the dragged view
            int touchOffsetX = dx - info_x;
            int touchOffsetY = dy - info_y;

            if (resize) {
                if(LOGD) Log.d(TAG, "onDragEnter--resize--action" );
                // resizing the top edge
                if ((action & DragController.RESIZE_TOP) != 0) {
                    dy = info_y;
                    touchOffsetY = 0;
                    // Rows below the item's bottom edge cannot hold its top edge. For example,
                    // with 4 rows and an item at row 1 spanning 2, yEnd is 3 and invalidSpan is 1,
                    // so row 3 is marked invalid.
                    int yEnd = info_y + info_spanY;
                    int invalidSpan = spanY - yEnd;
                    if (invalidSpan >= 1)
                        dropResultGrid.set(0, yEnd, spanX, invalidSpan, DROP_RESULT_INVALID);
                }
                // resizing the left edge
                if ((action & DragController.RESIZE_LEFT) != 0) {
                    dx = info_x;
                    touchOffsetX = 0;
                    // Columns right of the item's right edge are invalid for a left-edge drag.
                    int xEnd = info_x + info_spanX;
                    int invalidSpan = spanX - xEnd;
                    if (invalidSpan >= 1)
                        dropResultGrid.set(xEnd, 0, invalidSpan, spanY, DROP_RESULT_INVALID);
                }
                // resizing the bottom edge
                if ((action & DragController.RESIZE_BOTTOM) != 0) {
                    // The anchor becomes the item's bottom row, and the rows above its top edge
                    // are invalid.
                    touchOffsetY = info_spanY - 1;
                    dy = info_y + touchOffsetY;
                    if (info_y > 0)
                        dropResultGrid.set(0, 0, spanX, info_y, DROP_RESULT_INVALID);
                }
                // resizing the right edge
                if ((action & DragController.RESIZE_RIGHT) != 0) {
                    // The anchor becomes the item's right column, and the columns left of the item
                    // are invalid.
                    touchOffsetX = info_spanX - 1;
                    dx = info_x + touchOffsetX;
                    if (info_x > 0)
                        dropResultGrid.set(0, 0, info_x, spanY, DROP_RESULT_INVALID);
                }
            } else {
                if (LOGD) Log.d(TAG, "onDragEnter--move--action" );
                // mark every touch cell whose drop rect would leave the panel
                for (int yi = 0; yi < spanY; yi++) {
                    // A cell fails when the rectangle's top (yi - touchOffsetY) or left would be
                    // negative, or when its bottom or right would pass the panel. For example,
                    // with 4 columns, an item 2 wide and touchOffsetX 1, column 0 fails (1 > 0)
                    // and column 3 passes (3 + 2 - 1 = 4, not above 4), so columns 1 to 3 are
                    // valid.
                    boolean test = touchOffsetY > yi || yi + info_spanY - touchOffsetY > spanY;
                    for (int xi = 0; xi < spanX; xi++) {
                        if (test || touchOffsetX > xi || xi + info_spanX - touchOffsetX > spanX) {
                            dropResultGrid.set(xi, yi, DROP_RESULT_INVALID);
                        }
                    }
                }
            }

            // The anchor touch cell, kept for onDragOver, acceptDrop and onDrop.
            mOrigTouchX = dx;
            mOrigTouchY = dy;
            int numChildren = layout.getChildCount();
            // The ignored view is not counted, so a move over a panel with no other children
            // builds no blocker map.
            int numCheck = numChildren - (ignoreView == null ? 0 : 1);
            if(LOGD) Log.d(TAG, "onDragEnter-----numChildren =="+numChildren+"  ignoreView =="+ignoreView );
            if(LOGD) Log.d(TAG, "onDragEnter--numCheck=="+numCheck  );

            // A resize always builds the map, because the map also marks the widget sizes the view
            // cannot take as invalid.
            if(resize || numCheck > 0) // have blockers
            {
                CellGrid childIndexGrid = mChildIndexGrid;
                if (childIndexGrid == null) {
                    childIndexGrid = new CellGrid(spanX, spanY);
                    mChildIndexGrid = childIndexGrid;
                    mTempIndexGrid = new CellGrid(spanX, spanY);
                }
                // Every other child's rectangle is filled with its child index.
                childIndexGrid.clear(CHILD_INDEX_EMPTY);
                for (int childIndex = 0; childIndex < numChildren; childIndex++) {
                    View view = layout.getChildAt(childIndex);
                    if (view == ignoreView)
                        continue;
                    // A Folder child makes every touch cell invalid and stops the scan.
                    if (view instanceof Folder) {
                        dropResultGrid.clear(DROP_RESULT_INVALID);
                        break;
                    }
                    ItemInfo item = (ItemInfo) view.getTag();
                    int vx = item.cellX;
                    int vy = item.cellY;
                    int vspanX = item.spanX;
                    int vspanY = item.spanY;
                    childIndexGrid.set(vx, vy, vspanX, vspanY, childIndex);
                    // For moves, a user folder that accepts this drag marks only its top-left cell
                    // as FOLDER, and buildBlockerMap then skips that cell.
                    if (!resize && view instanceof UserFolder) {
                        UserFolder folder = (UserFolder) view;
                        if (folder.acceptDrop(dragSource, x, y, xOffset, yOffset, dragView,
                                dragInfo)) {
                            dropResultGrid.set(vx, vy, DROP_RESULT_FOLDER);
                        }
                    }
                }
                if(LOGD) Log.d(TAG, "onDragEnter----before buildBlockerMap---WorkspacePanelView == "+layout +"   dragAction=="+action);
                // only apply the blocker map on entry to a new panel
                buildBlockerMap(layout, action, touchOffsetX, touchOffsetY);
            } else {
                // no blockers to calculate for this panel
                if(LOGD) Log.d(TAG, "onDragEnter----No------need  to  buildBlockerMap---mBlockerMapScreen == "+mBlockerMapScreen );
                // Records the panel as mapped so later entries to it skip the rebuild.
                mBlockerMapScreen = currentScreen;
            }
            // Shows the first outline for the anchor cell; for a resize, the controller is also
            // given the widget's current rectangle in screen coordinates.
            setTargetRect(dx, dy);
            if (resize) {
                layout.cellToRect(info_x, info_y, info_spanX, info_spanY, mResizeRect);
                toRawRect(mResizeRect, mTempRect);
                mDragController.setResizeRect(mTempRect);
            }
        }
    }

    public void onDragOver(int x, int y, int xOffset, int yOffset) {

        // The top-left of the drag image, in the same coordinates as mEnterX and mEnterY.
        final int sx = x - xOffset;
        final int sy = y - yOffset;
        WorkspacePanelView layout = mWorkspace.getCurrentDropLayout();
        int spanX = layout.getCountX();
        int spanY = layout.getCountY();

        // Pixel movement divided by the cell pitch and rounded to whole cells. For example, a cell
        // width of 80 and a gap of 10 give a pitch of 90, and moving 140 pixels gives 1.56,
        // rounded to 2.
        int dx = Math.round((float) (sx - mEnterX) / 
                (layout.getCellWidth() + layout.getWidthGap()));
        int dy = Math.round((float) (sy - mEnterY) / 
                (layout.getCellHeight() + layout.getHeightGap()));

        // Clamps the delta so the anchor cell stays in the panel; for example, anchor column 3 on
        // a 4-column panel with dx 2 gives min(3, 5) - 3 = 0.
        dx = Math.min(spanX-1, Math.max(0, mOrigTouchX + dx)) - mOrigTouchX;
        dy = Math.min(spanY-1, Math.max(0, mOrigTouchY + dy)) - mOrigTouchY;

        int info_x = mOrigViewX + dx;
        int info_y = mOrigViewY + dy;
        // Moves keep the last spans, which equal the entry spans because only resizes change them.
        int info_spanX = mLastSpanX;
        int info_spanY = mLastSpanY;

        int action = mDragController.getDragAction();
        final boolean resize = DragController.isResizeAction(action);
        if (resize) {
            // Erases the previous outline, then rebuilds it from the widget's rectangle at entry.
            Rect rect = mResizeRect;
            if (!rect.isEmpty()) {
                toRawRect(rect, mTempRect);
                mDragController.invalidate(mTempRect);
            }
            layout.cellToRect(mOrigViewX, mOrigViewY, mOrigSpanX, mOrigSpanY, rect);

            // The outline may not shrink below half a cell in either direction.
            int dragWidth = layout.getCellWidth() / 2;
            int dragHeight = layout.getCellHeight() / 2;

            // resizing the top edge
            if ((action & DragController.RESIZE_TOP) != 0) {
                // Moving the top edge down by dy shrinks the span, and at least one row is kept.
                // For example, span 3 with dy 4 gives -1, so dy becomes 2 and the span becomes 1.
                info_spanY = mOrigSpanY - dy;
                if (info_spanY < 1) {
                    dy = mOrigSpanY - 1;
                    info_spanY = 1;
                }
                info_y = mOrigViewY + dy;

                int minTop = rect.bottom - dragHeight;
                // The edge follows the finger less the inset but stays at least half a cell above
                // the bottom.
                rect.top = Math.min(minTop, y - mResizeInset);
            }
            // resizing the left edge
            if ((action & DragController.RESIZE_LEFT) != 0) {
                // The left edge uses the same rule on columns.
                info_spanX = mOrigSpanX - dx;
                if (info_spanX < 1) {
                    dx = mOrigSpanX - 1;
                    info_spanX = 1;
                }
                info_x = mOrigViewX + dx;

                int minLeft = rect.right - dragWidth;
                rect.left = Math.min(minLeft, x - mResizeInset);
            }
            // resizing the bottom edge
            if ((action & DragController.RESIZE_BOTTOM) != 0) {
                // Moving the bottom edge grows the span by dy, kept between 1 and the rows left
                // below the item's top. For example, with top row 1 on a 4-row panel, span 2 and
                // dy 2, span 4 exceeds 4 - 1 = 3, so the span becomes 3 and dy becomes 1.
                info_spanY = mOrigSpanY + dy;
                if (info_spanY < 1) {
                    dy = 1 - mOrigSpanY;
                    info_spanY = 1;
                } else if (mOrigViewY + info_spanY > spanY) {
                    info_spanY = spanY - mOrigViewY;
                    dy = info_spanY - mOrigSpanY;
                }
                info_y = mOrigViewY;

                int maxBot = rect.top + dragHeight;
                rect.bottom = Math.max(maxBot, y + mResizeInset);
            }
            // resizing the right edge
            if ((action & DragController.RESIZE_RIGHT) != 0) {
                // The right edge uses the same rule on columns.
                info_spanX = mOrigSpanX + dx;
                if (info_spanX < 1) {
                    dx = 1 - mOrigSpanX;
                    info_spanX = 1;
                } else if (mOrigViewX + info_spanX > spanX) {
                    info_spanX = spanX - mOrigViewX;
                    dx = info_spanX - mOrigSpanX;
                }
                info_x = mOrigViewX;

                int maxRight = rect.left + dragWidth;
                rect.right = Math.max(maxRight, x + mResizeInset);
            }
            // Passes the new outline to the controller in screen coordinates.
            toRawRect(rect, mTempRect);
            mDragController.setResizeRect(mTempRect);
        }
        // Only a change of cell delta updates the stored position and outline, so pixel moves
        // within one cell do nothing more.
        if (dx != mLastDX || dy != mLastDY) {
            mLastDX = dx;
            mLastDY = dy;
            mLastViewX = info_x;
            mLastViewY = info_y;
            mLastSpanX = info_spanX;
            mLastSpanY = info_spanY;
            setTargetRect(Math.min(Math.max(mOrigTouchX + dx, 0), spanX-1),
                    Math.min(Math.max(mOrigTouchY + dy, 0), spanY-1));
        }
    }

    public void onDragExit() {
        // State 0 with no rectangle removes the target outline.
        mDragController.setTargetRect(0, null);
    }

    private void onDropExternal(int x, int y, Object dragInfo,
            WorkspacePanelView layout) {
        // Appends the view at the end of the panel.
        onDropExternal(x, y, dragInfo, layout, false);
    }

    public boolean acceptDrop(DragSource source) {
        final int doffx = mLastDX;
        final int doffy = mLastDY;
        // No movement on the origin screen would put the item back where it was, so the drop is
        // refused.
        if (source == this && doffx == 0 && doffy == 0 
                && mOrigScreen == mWorkspace.getCurrentDropScreen()) {
            // Dropped back where it came from
            return false;
        }
        WorkspacePanelView layout = mWorkspace.getCurrentDropLayout();
        int spanX = layout.getCountX();
        int spanY = layout.getCountY();
        final int dx = mOrigTouchX + doffx;
        final int dy = mOrigTouchY + doffy;

        // An anchor outside the panel is refused.
        if (dx < 0 || dx >= spanX || dy < 0 || dy >= spanY) {
            return false;
        }

        if (mDropResultGrid != null) {
            // Cells marked EMPTY, ADJUST or FOLDER accept, and INVALID and BLOCKED refuse; before
            // any grid exists, every in-range cell accepts.
            switch (mDropResultGrid.get(dx, dy)) {
            case DROP_RESULT_INVALID:
            case DROP_RESULT_BLOCKED:
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the entry cell plus the last delta; when that falls off the panel, cellXY comes back
     * unchanged and may be null.
     */
    protected int[] estimateDropCell(WorkspacePanelView layout, int[] cellXY) {
        int x = mOrigViewX + mLastDX;
        int y = mOrigViewY + mLastDY;
        if (!(x < 0 || x >= layout.getCountX() || y < 0 || y >= layout.getCountY())) {
            if (cellXY == null)
                cellXY = new int[2];
            cellXY[0] = x;
            cellXY[1] = y;
        }
        return cellXY;
    }

    private void setTargetRect(int dx, int dy) {
        // mDropResultGrid must exist, so onDragEnter has to run first. For EMPTY or ADJUST the
        // outline is state 1 over the item's rectangle, for FOLDER it is state 1 over the single
        // touched cell, and for INVALID or BLOCKED it is state 2. Any other value leaves the
        // outline as it was.
        switch (mDropResultGrid.get(dx, dy)) {
        case DROP_RESULT_EMPTY:
        case DROP_RESULT_ADJUST:
            setTargetRect(1, mLastViewX, mLastViewY, mLastSpanX, mLastSpanY);
            break;
        case DROP_RESULT_FOLDER:
            setTargetRect(1, dx, dy, 1, 1);
            break;
        case DROP_RESULT_INVALID:
        case DROP_RESULT_BLOCKED:
            setTargetRect(2, mLastViewX, mLastViewY, mLastSpanX, mLastSpanY);
            break;
        }
    }

    /**
     * State 0 sends a null rectangle; otherwise mTempRect is filled with the panel-local rectangle
     * and converted in place to screen coordinates.
     */
    private void setTargetRect(int dropState, int x, int y, int spanX, int spanY) {
        Rect rect = null;
        if (dropState != 0) {
            WorkspacePanelView layout = mWorkspace.getCurrentDropLayout();
            layout.cellToRect(x, y, spanX, spanY, rect = mTempRect);
            toRawRect(rect, mTempRect);
        }
        mDragController.setTargetRect(dropState, rect);
    }

    /**
     * Turns a workspace-local rect into screen coordinates; localRect and rect may be the same
     * object.
     */
    private void toRawRect(Rect localRect, Rect rect) {
        // Overwrites sCellXY with the workspace's position on screen.
        mWorkspace.getLocationOnScreen(sCellXY);
        if (localRect != rect) rect.set(localRect);
        rect.offset(sCellXY[0], sCellXY[1]);
    }

    @Override
    public void setDragController(DragController dragController) {
        // Registering as a listener is what delivers onDragStart and onDragEnd.
        mDragController = dragController;
        dragController.addDragListener(this);
    }

    public DragScroller getDragScroller() {
        // The workspace itself scrolls between panels during a drag.
        return mWorkspace;
    }

    /**
     * Called after a drop of an item dragged from this workspace has completed.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
        if(LOGD) Log.d(TAG, "WorkspaceDragger: onDropCompleted");
        // Blocker plans were already applied in onDrop, so the map is discarded whether or not the
        // drop succeeded.
        clearBlockerMap();
        if (success) {
            // Clear the view that was dragged, and remove it from its layout
            if (target != mWorkspace && mDragInfo != null) {
                WorkspacePanelView layout = getPanelAt(mDragInfo.screen);
                layout.removeView(mDragInfo.cell);
                if (mDragInfo.cell instanceof DropTarget) {
                    mDragController.removeDropTarget((DropTarget) mDragInfo.cell);
                }
            }
        } else {
            // On failure the item stays where it was: the origin panel redraws, and the workspace
            // snaps back to the screen the drag began on.
            if (mDragInfo != null) {
                if(mDragInfo.cell!=null)
                {
                    WorkspacePanelView panelView = getPanelAt(mDragInfo.screen);
                    panelView.invalidate();
                }
            }
            final int origScreen = mOrigScreen;
            if (origScreen != mWorkspace.getCurrentDropScreen()) {
                mWorkspace.snapToScreen(origScreen);
            }
        }
        // Resets per-drag state so a later external drop does not see a stale delta.
        mDragInfo = null;
        mOrigScreen = -1;
        mLastDX = mLastDY = 0;
    }

    @Override
    public boolean allowResize(View view, DropTarget dropTarget) {
        // Resizing is allowed only over the workspace and only for widget hosts that report
        // support for it.
        return (dropTarget == mWorkspace) 
                && (view instanceof HomeAppWidgetHostView)
                && ((HomeAppWidgetHostView) view).supportsResizing();
    }

    @Override
    public void restartDrag(View view, Object dragInfo, int dragAction) {
      if(LOGD) Log.d(TAG, "WorkspaceDragger: restartDrag");
        // The current panel's tag supplies the CellInfo, which is filled with this screen and the
        // view and becomes mDragInfo; without a tag nothing happens.
        int current = mWorkspace.getCurrentScreen();
        WorkspacePanelView layout = getPanelAt(current);
        WorkspacePanelView.CellInfo info = (WorkspacePanelView.CellInfo) layout.getTag();

        if (info != null) {
            info.screen = current;
            info.cell = view;
            mDragInfo = info;

            mDragController.startDrag(view, this, view.getTag(), dragAction);

            mWorkspace.invalidate();
        }
    }

    public void resizeView(View view, int cellX, int cellY, int spanX, int spanY) {
        ItemInfo item = (ItemInfo) view.getTag();
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams)
                view.getLayoutParams();

        // The layout params carry the new cell and spans, requestLayout applies them, and the
        // database receives the same values.
        lp.cellX = cellX;
        lp.cellY = cellY;
        lp.cellHSpan = spanX;
        lp.cellVSpan = spanY;

        view.requestLayout();
        WorkspaceModel.resizeItemInDatabase(mActivity, item, cellX, cellY, spanX, spanY);
        HomeAppWidgetHostView hWidget = null;
        SleekUIWidgetView sWidget = null;
        // A view that is not a SleekUIWidgetView must be a HomeAppWidgetHostView, or the cast
        // fails; each kind is told its new size in its own way.
        if(view instanceof SleekUIWidgetView) {
            sWidget = (SleekUIWidgetView) view;
        } else {
            hWidget = (HomeAppWidgetHostView) view;
        }
                
        if (view instanceof SleekUIWidgetView) {
            mActivity.finishResize(sWidget, cellX, cellY, spanX, spanY);
        } else {
            hWidget.setSize(mActivity, spanX, spanY, false);
        }

    }

    public void moveView(View view, int newScreen, int newCellX, int newCellY) {
        if(LOGD) Log.d(TAG, "Drager---moveView--enter--newScreen=="+newScreen  );
        ItemInfo item = (ItemInfo) view.getTag();
        int oldScreen = item.screen;
        // Only a change of screen re-parents the view; the cell in the layout params changes
        // either way.
        int deltaScreen = newScreen - oldScreen;
        if(LOGD) Log.d(TAG, "Drager---moveView--enter-deltaScreen-=="+deltaScreen);
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams)
                view.getLayoutParams();

        lp.cellX = newCellX;
        lp.cellY = newCellY;

        if (deltaScreen != 0) {
            if(LOGD) Log.d(TAG, "Drager---moveView--enter-deltaScreen-!= 0   ?"+deltaScreen  );
            WorkspacePanelView oldLayout = getPanelAt(oldScreen);
            WorkspacePanelView newLayout = getPanelAt(newScreen);
            oldLayout.removeView(view);
            newLayout.addView(view);
        }

        view.requestLayout();
        // The item is stored in container -100 on the new screen.
        WorkspaceModel.moveItemInDatabase(mActivity, item,
                -100L, newScreen,
                newCellX, newCellY);

    }

    void clearBlockerMap() {
        mBlockerMap.clear();
        mBlockerMapScreen = -1;
    }

    /**
     * For every touch cell still open after onDragEnter, works out the item's rectangle, finds the
     * children it overlaps, and decides whether each can be moved, shrunk or sent to a
     * neighbouring panel. The verdict becomes ADJUST or BLOCKED in the drop-result grid, and the
     * list of blockers with their plans is stored per touch cell. It needs the grids filled by
     * onDragEnter and the mOrig* fields set there.
     */
    private void buildBlockerMap(WorkspacePanelView panel, int action, int touchOffsetX, int touchOffsetY) {
        if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap---enter");
        final int sx = mOrigViewX, sy = mOrigViewY;
        final int origSpanX = mOrigSpanX, origSpanY = mOrigSpanY;
        int screen = mWorkspace.indexOfChild(panel);
        if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap-screen=="+screen +"   mBlockerMapScreen =="+mBlockerMapScreen);
        // The map is already built for this panel.
        if (screen == mBlockerMapScreen)
            return;
        mBlockerMapScreen = screen;

        CellGrid dropResultGrid = mDropResultGrid;
        CellGrid childIndexGrid = mChildIndexGrid;
        CellGrid tempIndexGrid = mTempIndexGrid;

        int spanX = panel.getCountX();
        int spanY = panel.getCountY();
        final boolean resize = DragController.isResizeAction(action);
        View dragView = null;
        // For a resize, the widget being resized is checked against each candidate size, so
        // mDragInfo must be set.
        if (resize) {
            dragView = mDragInfo.cell;
            if (!(dragView instanceof SleekUIWidgetView)) {
                dragView = (HomeAppWidgetHostView) dragView;
            }
        }

        final HashMap<Integer, ArrayList<Blocker>> blockerMap = mBlockerMap;
        blockerMap.clear();
        ArrayList<Blocker> list = new ArrayList<Blocker>();

        for (int x = 0; x < spanX; x++) {
            for (int y = 0; y < spanY; y++) {
                // INVALID and FOLDER cells need no blockers.
                if (dropResultGrid.get(x, y) == DROP_RESULT_INVALID
                        || dropResultGrid.get(x, y) == DROP_RESULT_FOLDER) {
                    continue;
                }
                // Starts from the item's rectangle at entry.
                int cellX = sx, cellY = sy;
                int cellSpanX = origSpanX, cellSpanY = origSpanY;
                if (resize) {
                    // resizing the top edge
                    if ((action & DragController.RESIZE_TOP) != 0) {
                        // With the top edge at row y, the span grows by as many rows as the edge
                        // rises; for example, an item at row 1 spanning 2 with y = 0 gives row 0
                        // spanning 3.
                        cellY = y;
                        cellSpanY -= cellY - sy;
                    }
                    // resizing the left edge
                    if ((action & DragController.RESIZE_LEFT) != 0) {
                        cellX = x;
                        cellSpanX -= cellX - sx;
                    }
                    // resizing the bottom edge
                    if ((action & DragController.RESIZE_BOTTOM) != 0) {
                        // With the bottom edge at row y, the span reaches from the rectangle's top
                        // down to y inclusive.
                        cellSpanY = y - cellY + 1;
                    }
                    // resizing the right edge
                    if ((action & DragController.RESIZE_RIGHT) != 0) {
                        cellSpanX = x - cellX + 1;
                    }

                    // A size the widget cannot take makes that touch cell invalid.
                    if (dragView instanceof SleekUIWidgetView
                            && !mActivity.supportsSize((SleekUIWidgetView) dragView, cellSpanX, cellSpanY)) {
                        dropResultGrid.set(x, y, DROP_RESULT_INVALID);
                        continue;
                    }
                    if (dragView instanceof HomeAppWidgetHostView
                            && !((HomeAppWidgetHostView) dragView).supportsSize(cellSpanX, cellSpanY)) {
                        dropResultGrid.set(x, y, DROP_RESULT_INVALID);
                        continue;
                    }
                } else {
                    // For a move, the rectangle's top-left is the touch cell less the finger's
                    // offset inside the item.
                    cellX = x - touchOffsetX;
                    cellY = y - touchOffsetY;
                }
                // one bit per child index covering the drop rect
                long childBits = childIndexGrid.getValueBits(cellX, cellY, cellSpanX, cellSpanY);
                // No child overlaps, so the cell stays EMPTY and gets no list.
                if (childBits == 0) continue; // empty
                // One blocker is made per set bit; only child indices 0 to 63 fit the 64-bit mask.
                for (int childIndex = 0; childIndex < 64; childIndex++) {
                    if (0L != (1L << childIndex & childBits)) {
                        View view = panel.getChildAt(childIndex);
                        Blocker blocker = new Blocker(view, childIndex);
                        list.add(blocker);
                    }
                }

                // mark the drop rect, then try to get each blocking child out of it
                tempIndexGrid.copy(childIndexGrid);
                tempIndexGrid.set(cellX, cellY, cellSpanX, cellSpanY, CHILD_INDEX_DROP);

                boolean movedToNewPanel = false;
                for (Blocker blocker : list) {
                    // This child's cells inside the drop rectangle already hold CHILD_INDEX_DROP,
                    // so the count returned here covers only its cells outside it. Emptying them
                    // also lets the child move to spots overlapping its current place.
                    int numNotBlocking = tempIndexGrid.replace(blocker.getChildIndex(), CHILD_INDEX_EMPTY);
                    // Remedies are tried in order: move within the panel, then shrink in place
                    // when some of the child's cells lie outside the drop rectangle, then move to
                    // a neighbouring panel.
                    if (blocker.canMove(tempIndexGrid)) {
                        dropResultGrid.set(x, y, DROP_RESULT_ADJUST);
                        continue;
                    }
                    if (numNotBlocking > 0 && blocker.canResize(tempIndexGrid)) {
                        dropResultGrid.set(x, y, DROP_RESULT_ADJUST);
                        continue;
                    }

                    if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap---after numNotBlocking" );
                    // Only one blocker per touch cell may leave for another panel, because the
                    // neighbour's grid is not updated between tries.
                    if (!movedToNewPanel) {
                        if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap---enter---!movedToNewPanel" );
                        if (blocker.canMoveToNewScreen()) {
                            if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap---enter-----(blocker.canMoveToNewScreen()" );
                            dropResultGrid.set(x, y, DROP_RESULT_ADJUST);
                            movedToNewPanel = true;
                            continue;
                        }
                    }
                    // A single child with no remedy blocks the whole touch cell; its list is
                    // emptied and reused for the next cell.
                    dropResultGrid.set(x, y, DROP_RESULT_BLOCKED);
                    if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap---dropResultGrid--DROP_RESULT_BLOCKED" );
                    list.clear();
                    break;
                }
                // A saved list keeps its blocker plans for onDrop, and a fresh list is started for
                // the next cell.
                if (!list.isEmpty()) {
                    Integer blockerKey = y * spanX + x;
                    blockerMap.put(blockerKey, list);
                    if(LOGD) Log.d(TAG, "Dragger-----buildBlockerMap----save---key =="+blockerKey);
                    list = new ArrayList<Blocker>();
                }
            }
        }
    }
}
