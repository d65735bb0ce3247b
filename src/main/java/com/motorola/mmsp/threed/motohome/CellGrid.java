/*
 * Stores an integer per cell of a countX by countY grid, indexed [x][y], and offers rectangle
 * fill, compare and search over it. Writes outside the grid are silently ignored. Region queries
 * with an out-of-range rectangle return false, 0 or an empty bit set instead of throwing; only get
 * and copy index the array unchecked. findNearestBlock builds on equals to locate the closest
 * block whose cells all match.
 */
package com.motorola.mmsp.threed.motohome;

/**
 * 2D grid data structure for maintaining layout occupancy of cells
 */
public class CellGrid {
    private int mCountX;
    private int mCountY;
    private int[][] mGrid;

    public CellGrid(int countX, int countY) {
        mCountX = countX;
        mCountY = countY;
        mGrid = new int[countX][countY];
    }

    /**
     * Converts a boolean occupancy array into 1 for occupied and 0 for free; grid must be at least
     * countX by countY.
     */
    public CellGrid(int countX, int countY, boolean[][] grid) {
        mCountX = countX;
        mCountY = countY;
        mGrid = new int[countX][countY];
        final int[][] storage = mGrid;
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                storage[x][y] = (grid[x][y] ? 1 : 0);
            }
        }
    }

    public CellGrid(CellGrid rhs) {
        this (rhs.mCountX, rhs.mCountY);
        this.copy(rhs);
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    /**
     * Copies only this grid's own dimensions, so rhs must be at least as large in both axes.
     */
    public void copy(CellGrid rhs) {
        final int countX = mCountX;
        final int countY = mCountY;
        final int[][] grid = mGrid;
        final int[][] rhsGrid = rhs.mGrid;
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                grid[x][y] = rhsGrid[x][y];
            }
        }
    }

    public void clear(int value) {
        set(0, 0, mCountX, mCountY, value);
    }

    /**
     * Fills the w by h rectangle at (x, y). A rectangle that is empty or reaches past any edge is
     * skipped entirely, not clipped.
     */
    public void set(int x, int y, int w, int h, int value) {
        // 3 conditions must be satisfied for a valid set call
        if (x >= 0 && w > 0 && x + w <= mCountX &&
            y >= 0 && h > 0 && y + h <= mCountY) {
            final int[][] grid = mGrid;
            for (int i = x; i < (x+w); i++) {
                for (int j = y; j < (y+h); j++) {
                    grid[i][j] = value;
                }
            }
        }
    }

    public void set(int x, int y, int value) {
        if (x >= 0 && x < mCountX &&
            y >= 0 && y < mCountY) {
            final int[][] grid = mGrid;
            grid[x][y] = value;
        }
    }

    public int get(int x, int y) {
        return mGrid[x][y];
    }

    /**
     * True only if every cell of a fully in-bounds, non-empty rectangle holds value.
     */
    public boolean equals(int x, int y, int w, int h, int value) {
        // 3 conditions must be satisfied for a valid compare call
        if (x >= 0 && w > 0 && x + w <= mCountX &&
            y >= 0 && h > 0 && y + h <= mCountY) {
            final int[][] grid = mGrid;
            for (int i = x; i < (x+w); i++) {
                for (int j = y; j < (y+h); j++) {
                    if (grid[i][j] != value) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns how many cells were changed, for example 0 when oldValue is absent.
     */
    public int replace(int oldValue, int newValue) {
        int count = 0;
        final int countX = mCountX;
        final int countY = mCountY;
        final int[][] grid = mGrid;
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                if (grid[x][y] == oldValue) {
                    grid[x][y] = newValue;
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sets bit v for each distinct value v in 0..63 found in the rectangle and drops other values.
     * For example, cells holding 0, 3 and 3 give 0b1001 = 9.
     */
    public long getValueBits(int x, int y, int w, int h) {
        long bits = 0;

        // 3 conditions must be satisfied for a valid get bits call
        if (x >= 0 && w > 0 && x + w <= mCountX &&
            y >= 0 && h > 0 && y + h <= mCountY) {
            final int[][] grid = mGrid;
            for (int i = x; i < (x+w); i++) {
                for (int j = y; j < (y+h); j++) {
                    final int value = grid[i][j];
                    if (value >= 0 && value < 64) {
                        bits |= (1L << value);
                    }
                }
            }
        }
        return bits;
    }

    /**
     * Counts how many consecutive cells, starting at (x, y) and stepping by (dx, dy), share the
     * starting cell's value, the start included. For example, a row 2 2 5 from x=0 with dx=1, dy=0
     * gives 2; a start outside the grid gives 0.
     */
    public int getSpanFrom(int x, int y, int dx, int dy) {
        int span = 0;

        if (x >= 0 && x < mCountX &&
            y >= 0 && y < mCountY) {
            final int[][] grid = mGrid;
            final int countX = mCountX;
            final int countY = mCountY;
            final int firstValue = grid[x][y];
            span++;
            x += dx;
            y += dy;
            while (x >= 0 && x < countX &&
                   y >= 0 && y < countY) {
                final int nextValue = grid[x][y];
                if (firstValue == nextValue) {
                    span++;
                    x += dx;
                    y += dy;
                } else {
                    break;
                }
            }
        }
        return span;
    }

    /**
     * Writes into cellXY the top-left cell of the countX by countY block filled with value whose
     * origin is nearest (x, y) by squared distance. cellXY is left untouched when no such block
     * exists.
     */
    public boolean findNearestBlock(int x, int y, int countX, int countY, int value, int[] cellXY) {
        int nearestCellX = 0;
        int nearestCellY = 0;
        int minDist = Integer.MAX_VALUE;
        // These are the last origins at which the block still fits. A block wider or taller than
        // the grid makes this 0 or less, so nothing is scanned.
        final int lastXPos = mCountX - countX + 1;
        final int lastYPos = mCountY - countY + 1;
        for (int cellY = 0; cellY < lastYPos; cellY++) {
            for (int cellX = 0; cellX < lastXPos; cellX++) {
                if (equals(cellX, cellY, countX, countY, value)) {
                    final int distSquared = (cellX-x)*(cellX-x) + (cellY-y)*(cellY-y);
                    // The strict comparison keeps the first of tied candidates in row-by-row
                    // order. For example, from (2, 1), origin (0, 0) scores 4 + 1 = 5.
                    if (distSquared < minDist) {
                        minDist = distSquared;
                        nearestCellX = cellX;
                        nearestCellY = cellY;
                    }
                }
            }
        }
        if (minDist < Integer.MAX_VALUE) {
            cellXY[0] = nearestCellX;
            cellXY[1] = nearestCellY;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        final StringBuffer msg = new StringBuffer();
        final int countX = mCountX;
        final int countY = mCountY;
        final int[][] grid = mGrid;
        // Prints one line per y with cells left to right by x, the transpose of the array's [x][y]
        // storage order.
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                msg.append(grid[x][y]);
                msg.append(' ');
            }
            msg.append('\n');
        }
        return msg.toString();
    }
}
