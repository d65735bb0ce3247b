package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.dnd.DragSource;

import java.util.ArrayList;

/**
 * An open folder, lying over the whole panel: its title, which closes it, over a grid of its
 * shortcuts. Tapping a shortcut starts it; long-pressing one drags it out of the folder.
 */
public class Folder extends LinearLayout implements DragSource, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    protected AbsListView mContent;
    protected Button mCloseButton;
    protected HomeActivity mLauncher;
    protected DragController mDragController;
    protected FolderInfo mInfo;

    /**
     * The shortcut dragged out of the folder, until the drop completes.
     */
    protected ShortcutInfo mDragItem;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = (AbsListView) findViewById(R.id.folder_content);
        mContent.setOnItemClickListener(this);
        mContent.setOnItemLongClickListener(this);
        mCloseButton = (Button) findViewById(R.id.folder_close);
        mCloseButton.setOnClickListener(this);
    }

    void setLauncher(HomeActivity launcher) {
        mLauncher = launcher;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    FolderInfo getInfo() {
        return mInfo;
    }

    void bind(FolderInfo info) {
        mInfo = info;
        mCloseButton.setText(info.title);
    }

    public void onClick(View v) {
        mLauncher.closeFolder(this);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ShortcutInfo app = (ShortcutInfo) parent.getItemAtPosition(position);
        mLauncher.startActivitySafely(app.intent);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDragController == null) return false;
        ShortcutInfo app = (ShortcutInfo) parent.getItemAtPosition(position);
        mDragItem = app;
        mDragController.startDrag(view, this, app, 0);
        mLauncher.closeFolder(this);
        return true;
    }

    /**
     * A shortcut dropped elsewhere leaves the folder.
     */
    public void onDropCompleted(View target, boolean success) {
        if (success && target != this && mDragItem != null) {
            ((ShortcutsAdapter) mContent.getAdapter()).remove(mDragItem);
        }
        mDragItem = null;
    }

    /**
     * The shortcuts of a folder, each as its icon over its title; it works on the folder's own
     * list, so adding and removing here changes the folder.
     */
    class ShortcutsAdapter extends ArrayAdapter<ShortcutInfo> {
        ShortcutsAdapter(Context context, ArrayList<ShortcutInfo> shortcuts) {
            super(context, 0, shortcuts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShortcutInfo info = getItem(position);
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.application, parent, false);
            }
            view.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), info.getIcon(mLauncher.getIconCache())), null, null);
            view.setText(info.title);
            return view;
        }
    }
}
