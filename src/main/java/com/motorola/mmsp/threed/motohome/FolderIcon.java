package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;

/**
 * A user folder on a panel, shown closed: the folder icon over its title. Tapping it opens the
 * folder; an application or shortcut dropped on it goes into the folder.
 */
public class FolderIcon extends TextView implements DropTarget {

    private HomeActivity mLauncher;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the icon for the panel group; its tag is the folder and the launcher hears its
     * taps.
     */
    static FolderIcon fromXml(int resId, HomeActivity launcher, ViewGroup group,
            UserFolderInfo folderInfo) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mLauncher = launcher;
        return icon;
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (!(dragInfo instanceof ItemInfo)) {
            return false;
        }
        return UserFolder.acceptsItem((ItemInfo) dragInfo, ((UserFolderInfo) getTag()).id);
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        final UserFolderInfo folderInfo = (UserFolderInfo) getTag();
        final ShortcutInfo item = UserFolder.shortcutFor(dragInfo);
        folderInfo.add(item);
        WorkspaceModel.addOrMoveItemInDatabase(mLauncher, item, folderInfo.id, 0, 0, 0);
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
     * 1 marks the icon as taking the drop, 2 as refusing it, 0 clears the mark.
     */
    private void setDropZoneIndication(int state) {
        UserFolder.setDropZoneIndication(mLauncher.getDragController(), this, state);
    }
}
