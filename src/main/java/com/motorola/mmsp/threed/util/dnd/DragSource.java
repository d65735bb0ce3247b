package com.motorola.mmsp.threed.util.dnd;

import android.view.View;

/**
 * Where a drag starts. The controller tells it how the drop ended.
 */
public interface DragSource {
    void setDragController(DragController dragger);

    /**
     * @param target the drop target under the finger, or null when there was none
     * @param success true when the target accepted the drop
     */
    void onDropCompleted(View target, boolean success);
}
