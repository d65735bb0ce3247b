package com.motorola.mmsp.threed.util.dnd;

import android.graphics.Rect;

/**
 * A drop target that also reacts when the dragged image, not only the finger, comes near it.
 */
public interface ProximityTarget {
    /**
     * @param dragViewRect the dragged image's rect on screen
     */
    boolean inProximityOf(Rect dragViewRect);

    void onProximityEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect proximityRect);

    void onProximityExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);
}
