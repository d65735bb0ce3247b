package com.motorola.mmsp.threed.util.dnd;

import android.graphics.Rect;

/**
 * A view that takes drops. x and y are the finger in the target's own coordinates; xOffset and
 * yOffset are where the finger holds the dragged image, so x - xOffset is the image's left edge.
 */
public interface DropTarget {
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * @return the rect the item would take, or null when the target does not tell
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle);
}
