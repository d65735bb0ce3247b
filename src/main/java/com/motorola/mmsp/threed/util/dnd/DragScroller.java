package com.motorola.mmsp.threed.util.dnd;

/**
 * Scrolled by the controller while a dragged item waits at the left or right edge of the screen.
 */
public interface DragScroller {
    void scrollLeft();

    void scrollRight();
}
