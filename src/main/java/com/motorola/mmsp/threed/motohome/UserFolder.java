package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;

/**
 * An open user folder; applications and shortcuts dropped on it go into the folder.
 */
public class UserFolder extends Folder implements DropTarget {

    private final Rect mTempRect = new Rect();
    private final int[] mTempLoc = new int[2];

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
        final ItemInfo item = (ItemInfo) dragInfo;
        return (item.itemType == 0 || item.itemType == 1) && item.container != mInfo.id;
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        ShortcutInfo item;
        if (dragInfo instanceof ApplicationInfo) {
            // An application from the tray goes in as a new shortcut.
            item = new ShortcutInfo((ApplicationInfo) dragInfo);
        } else {
            item = (ShortcutInfo) dragInfo;
        }
        ((ShortcutsAdapter) mContent.getAdapter()).add(item);
        WorkspaceModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, 0, 0);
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
        if (state == 0) {
            mDragController.setTargetRect(0, null);
            return;
        }
        mContent.getLocationOnScreen(mTempLoc);
        mTempRect.set(mTempLoc[0], mTempLoc[1], mTempLoc[0] + mContent.getWidth(),
                mTempLoc[1] + mContent.getHeight());
        mDragController.setTargetRect(state, mTempRect);
    }
}
