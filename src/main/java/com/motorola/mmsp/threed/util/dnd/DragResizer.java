package com.motorola.mmsp.threed.util.dnd;

import android.view.View;

/**
 * A source whose views may be resized by dragging one of their edges.
 */
public interface DragResizer extends DragSource {
    /**
     * @return true when the view may be resized over the given target
     */
    boolean allowResize(View view, DropTarget dropTarget);

    /**
     * Starts the drag of the view again, with the resize action the controller chose.
     */
    void restartDrag(View view, Object dragInfo, int dragAction);
}
