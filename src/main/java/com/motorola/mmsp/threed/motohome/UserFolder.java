package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;

/**
 * An open user folder; applications and shortcuts dropped on it go into the folder.
 */
public class UserFolder extends Folder implements DropTarget {

    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void bind(FolderInfo info) {
        super.bind(info);
        mContent.setAdapter(new ShortcutsAdapter(getContext(), ((UserFolderInfo) info).contents));
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return acceptsItem((ItemInfo) dragInfo, mInfo.id);
    }

    /**
     * Applications and shortcuts go into a user folder, unless they are in that folder already.
     */
    static boolean acceptsItem(ItemInfo item, long folderId) {
        return (item.itemType == 0 || item.itemType == 1) && item.container != folderId;
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        final ShortcutInfo item = shortcutFor(dragInfo);
        ((ShortcutsAdapter) mContent.getAdapter()).add(item);
        WorkspaceModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, 0, 0);
    }

    /**
     * What a drop puts in a user folder: the shortcut dragged, or a new shortcut for an
     * application from the tray.
     */
    static ShortcutInfo shortcutFor(Object dragInfo) {
        if (dragInfo instanceof ApplicationInfo) {
            return new ShortcutInfo((ApplicationInfo) dragInfo);
        }
        return (ShortcutInfo) dragInfo;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setDropZoneIndication(acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo) ? 1 : 2);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setDropZoneIndication(acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo) ? 1 : 2);
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setDropZoneIndication(0);
    }

    /**
     * 1 marks the folder's grid as taking the drop, 2 as refusing it, 0 clears the mark.
     */
    private void setDropZoneIndication(int state) {
        if (mDragController == null) return;
        setDropZoneIndication(mDragController, mContent, state);
    }

    /**
     * Marks the zone's place on the screen: 1 as taking the drop, 2 as refusing it; 0 clears the
     * mark.
     */
    static void setDropZoneIndication(DragController dragController, View zone, int state) {
        if (state == 0) {
            dragController.setTargetRect(0, null);
            return;
        }
        final int[] loc = new int[2];
        zone.getLocationOnScreen(loc);
        dragController.setTargetRect(state,
                new Rect(loc[0], loc[1], loc[0] + zone.getWidth(), loc[1] + zone.getHeight()));
    }
}
