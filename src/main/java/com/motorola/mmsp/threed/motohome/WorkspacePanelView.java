/*
 * Lays out child views on a fixed grid of equal cells and converts between panel pixels and cell
 * coordinates. The constructor reads cell size, paddings, cell counts and long-axis spacing from
 * attributes and fixes the orientation once. Each onMeasure derives the gaps from the offered size
 * and passes cell size, gaps and start paddings to every child's LayoutParams.setup, whose pixel
 * box onLayout then applies unchanged. pointToCellExact, cellToPoint and cellToRect use the gaps
 * from the last measure, which are 0 before the first one. onInterceptTouchEvent rewrites the
 * shared CellInfo tag on each down touch without consuming the touch.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * One workspace panel: a grid of equal cells holding shortcuts, folders and widgets. The grid has
 * shortAxisCells across the short side of the screen and longAxisCells along the long side, so in
 * portrait the columns are the short axis. Cells are spread over the short axis; along the long
 * axis they are longAxisCellSpacing apart. The panel's tag is a CellInfo describing the cell that
 * was last touched.
 */
public class WorkspacePanelView extends ViewGroup {
    /**
     * Set once from the configuration, so a rotation needs a new view; any orientation other than
     * landscape counts as portrait and maps the short axis to x.
     */
    private final boolean mPortrait;

    private final int mCellWidth;
    private final int mCellHeight;

    private final int mLongAxisStartPadding;
    private final int mLongAxisEndPadding;
    private final int mShortAxisStartPadding;
    private final int mShortAxisEndPadding;

    private final int mShortAxisCells;
    private final int mLongAxisCells;
    private final int mLongAxisCellSpacing;

    /**
     * Recomputed in every onMeasure: the short-axis gap stretches to fill the space, the long-axis
     * gap equals mLongAxisCellSpacing.
     */
    private int mWidthGap;
    private int mHeightGap;

    /**
     * One instance for the panel's whole life: it is the tag, and the touch handler overwrites its
     * fields.
     */
    private final CellInfo mCellInfo = new CellInfo();
    /**
     * Scratch buffers reused on every call to avoid allocation; mCellXY is written by cellToRect
     * and the touch handler alike.
     */
    private final Rect mRect = new Rect();
    private final int[] mCellXY = new int[2];

    public WorkspacePanelView(Context context) {
        this(context, null);
    }

    public WorkspacePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkspacePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // When an attribute is absent the defaults are 80 by 100 pixel cells, a 4 by 4 grid, and
        // no padding or spacing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WorkspacePanelView, defStyle, 0);
        mCellWidth = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_cellWidth, 80);
        mCellHeight = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_cellHeight, 100);
        mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_longAxisStartPadding, 0);
        mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_longAxisEndPadding, 0);
        mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_shortAxisStartPadding, 0);
        mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_shortAxisEndPadding, 0);
        mShortAxisCells = a.getInt(R.styleable.WorkspacePanelView_shortAxisCells, 4);
        mLongAxisCells = a.getInt(R.styleable.WorkspacePanelView_longAxisCells, 4);
        mLongAxisCellSpacing = a.getDimensionPixelSize(R.styleable.WorkspacePanelView_longAxisCellSpacing, 0);
        // The values are already copied into fields, so the TypedArray can be returned to the pool
        // here.
        a.recycle();

        mPortrait = context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        // Callers reading getTag() get this same object, so they see the latest down touch without
        // re-fetching the tag.
        setTag(mCellInfo);
    }

    /**
     * Portrait puts the short axis across x: shortAxisCells 4 and longAxisCells 5 give a 4 by 5
     * grid in portrait and 5 by 4 in landscape.
     */
    public int getCountX() {
        return mPortrait ? mShortAxisCells : mLongAxisCells;
    }

    public int getCountY() {
        return mPortrait ? mLongAxisCells : mShortAxisCells;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getWidthGap() {
        return mWidthGap;
    }

    public int getHeightGap() {
        return mHeightGap;
    }

    /**
     * Only the start paddings position cells; the end paddings matter only to the gap calculation
     * in onMeasure.
     */
    private int getLeftPadding() {
        return mPortrait ? mShortAxisStartPadding : mLongAxisStartPadding;
    }

    private int getTopPadding() {
        return mPortrait ? mLongAxisStartPadding : mShortAxisStartPadding;
    }

    /**
     * True while an open folder lies over this panel.
     */
    public boolean getFolderOpenedFlag() {
        // Returns on the first Folder child found from the top; a panel with no children yields
        // false.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof Folder) return true;
        }
        return false;
    }

    /**
     * The cell under panel point (x, y), clamped into the grid.
     */
    public void pointToCellExact(int x, int y, int[] result) {
        final int countX = getCountX();
        final int countY = getCountY();
        // Division truncates toward zero and the clamp below pins the result into the grid.
        // Example: left padding 10, cell width 80, gap 20 and x 215 give (215 - 10) / 100 = 2.
        int cellX = (x - getLeftPadding()) / (mCellWidth + mWidthGap);
        int cellY = (y - getTopPadding()) / (mCellHeight + mHeightGap);
        result[0] = Math.max(0, Math.min(countX - 1, cellX));
        result[1] = Math.max(0, Math.min(countY - 1, cellY));
    }

    /**
     * The panel point of the top-left corner of the cell.
     */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        // Inverse of pointToCellExact with no range check: padding 10, width 80 and gap 20 put
        // cell 2 at 10 + 2 * 100 = 210.
        result[0] = getLeftPadding() + cellX * (mCellWidth + mWidthGap);
        result[1] = getTopPadding() + cellY * (mCellHeight + mHeightGap);
    }

    /**
     * The panel rectangle covered by spanX by spanY cells from (cellX, cellY).
     */
    public void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect rect) {
        cellToPoint(cellX, cellY, mCellXY);
        // Gaps count only between spanned cells: span 2, width 80 and gap 20 give 2 * 80 + 20 =
        // 180.
        int width = spanX * mCellWidth + (spanX - 1) * mWidthGap;
        int height = spanY * mCellHeight + (spanY - 1) * mHeightGap;
        rect.set(mCellXY[0], mCellXY[1], mCellXY[0] + width, mCellXY[1] + height);
    }

    /**
     * Places a dropped child at targetXY; a null target leaves it in its cell.
     */
    public void onDropChild(View child, int[] targetXY) {
        // The child must already carry this panel's LayoutParams or the cast fails.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (targetXY != null) {
            lp.cellX = targetXY[0];
            lp.cellY = targetXY[1];
        }
        // requestLayout leads to a new measure, where setup turns the new cell into pixel x and y.
        child.requestLayout();
        invalidate();
    }

    /**
     * Fills occupied, xCount by yCount, with the cells the children cover, leaving out ignoreView.
     */
    public void findOccupiedCells(int xCount, int yCount, boolean[][] occupied, View ignoreView) {
        // occupied is indexed [x][y] and must be at least xCount by yCount; clearing it first
        // drops marks from an earlier call.
        for (int x = 0; x < xCount; x++) {
            for (int y = 0; y < yCount; y++) {
                occupied[x][y] = false;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == ignoreView) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Spans running past xCount or yCount are cut off and negative cells are skipped, so a
            // child partly outside the grid marks only its in-grid cells.
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < xCount; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < yCount; y++) {
                    if (x >= 0 && y >= 0) occupied[x][y] = true;
                }
            }
        }
    }

    /**
     * Records the touched cell, and the child on it, in the tag before children see the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only down events are inspected; the rest of the gesture leaves the tag untouched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final CellInfo cellInfo = mCellInfo;
            // Adding the scroll offset puts the touch in the same coordinates as the children's
            // hit rectangles.
            final int x = (int) ev.getX() + getScrollX();
            final int y = (int) ev.getY() + getScrollY();
            cellInfo.cell = null;
            // Walking from last to first lets the child drawn on top win where rectangles overlap.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                child.getHitRect(mRect);
                if (mRect.contains(x, y)) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    cellInfo.cell = child;
                    cellInfo.cellX = lp.cellX;
                    cellInfo.cellY = lp.cellY;
                    break;
                }
            }
            // On empty space the tag keeps a null cell and gets the clamped grid cell under the
            // touch.
            if (cellInfo.cell == null) {
                pointToCellExact(x, y, mCellXY);
                cellInfo.cellX = mCellXY[0];
                cellInfo.cellY = mCellXY[1];
            }
            ViewParent parent = getParent();
            // The panel's index within its parent, which the workspace uses as the screen number;
            // 0 when the parent is not a ViewGroup.
            cellInfo.screen = (parent instanceof ViewGroup) ? ((ViewGroup) parent).indexOfChild(this) : 0;
        }
        // Returning false never takes the gesture, so children still receive it.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int countX = getCountX();
        final int countY = getCountY();

        if (mPortrait) {
            // Spare width after paddings and cells is split over countX - 1 gaps. Example: width
            // 480, no padding, 4 cells of 80 leave 160, so each gap is 53 after truncation; a
            // negative spare gives 0, and a single column skips the division.
            int spare = widthSize - mShortAxisStartPadding - mShortAxisEndPadding - countX * mCellWidth;
            mWidthGap = countX > 1 ? Math.max(0, spare / (countX - 1)) : 0;
            mHeightGap = mLongAxisCellSpacing;
        } else {
            // Landscape does the same on the height, and the width gap takes the fixed long-axis
            // spacing.
            int spare = heightSize - mShortAxisStartPadding - mShortAxisEndPadding - countY * mCellHeight;
            mHeightGap = countY > 1 ? Math.max(0, spare / (countY - 1)) : 0;
            mWidthGap = mLongAxisCellSpacing;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Every child, gone or not, gets its pixel box here, and onLayout only reads it, so
            // positions change only after a measure pass.
            lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap, getLeftPadding(), getTopPadding());
            // Children are measured exactly to their cell box, whatever size they request.
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // The panel takes the full offered size regardless of the spec mode.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children are not placed; invisible ones still are.
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }
    }

    public LayoutParams generateLayoutParams(int cellX, int cellY, int spanX, int spanY) {
        return new LayoutParams(cellX, cellY, spanX, spanY);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted by generateLayoutParams(ViewGroup.LayoutParams), which keeps
        // only width and height and leaves cell 0,0 with span 1.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Where a child sits: its cell, its span in cells, and (x, y), its pixel position in the panel
     * worked out at measure time.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * cellX and cellY are grid coordinates; x and y are written by setup and stay stale until
         * the next measure.
         */
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int x;
        public int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The MATCH_PARENT size is overwritten by setup in each measure pass.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int hStartPadding,
                int vStartPadding) {
            // Margins shrink the box and shift its origin. Example: span 2, cell 80, gap 20, left
            // and right margins 5 give width 160 + 20 - 10 = 170 and x = padding + cellX * 100 +
            // 5.
            width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
            height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
            x = hStartPadding + cellX * (cellWidth + widthGap) + leftMargin;
            y = vStartPadding + cellY * (cellHeight + heightGap) + topMargin;
        }
    }

    /**
     * A cell of a panel: the screen, the cell and the view on it, if any.
     */
    public static final class CellInfo {
        public View cell;
        /**
         * -1 until the first down touch is recorded.
         */
        public int cellX = -1;
        public int cellY = -1;
        public int screen;

        @Override
        public String toString() {
            return "Cell[view=" + (cell == null ? "null" : cell.getClass().getSimpleName())
                    + ", x=" + cellX + ", y=" + cellY + ", screen=" + screen + "]";
        }
    }
}
