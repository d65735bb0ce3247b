package com.motorola.mmsp.threed.util.dnd;

/**
 * Told when any drag starts and ends.
 */
public interface DragListener {
    void onDragStart(DragSource source, Object info, int dragAction);

    void onDragEnd();
}
