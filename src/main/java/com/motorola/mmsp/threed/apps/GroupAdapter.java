/*
 * Presents the app-group list as rows of a list or dialog, each row a TextView showing a group's
 * name and, if asked, its grid icon. The constructor fills the list from the application's apps
 * model and sorts it once. When special groups are hidden, each public position is shifted through
 * getUnfilteredPosition before the backing list is read, so getCount, getItem, getItemId and
 * getView agree on the same rows. Lookups by index, id or type read the full list and ignore the
 * hidden-special offset.
 */
package com.motorola.mmsp.threed.apps;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.HomeApplication;

import java.util.ArrayList;
import java.util.Collections;

class GroupAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mLayoutId;
    private final int mIconLocation;
    /**
     * Kept in the order from sort(); lookups by index use positions in this full list, not adapter
     * positions.
     */
    private ArrayList<GroupItem> mGroupItems;
    private boolean mIgnoreSpecial;
    /**
     * Id of the group drawn in bold by getView; -1 means no row is bold.
     */
    private long mCurrentId;

    public static final int ICON_NONE = 0;
    public static final int ICON_TOP = 1;
    public static final int ICON_LEFT = 2;

    GroupAdapter(Context context, int layoutId, int iconLocation) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mIconLocation = iconLocation;
        // No current group
        mCurrentId = -1L;
        HomeApplication app = (HomeApplication)mContext.getApplicationContext();
        mGroupItems = new ArrayList<GroupItem>();
        // The apps model fills the empty list passed in, and sort() then orders it by GroupItem's
        // own ordering.
        app.getAppsModel().getAllGroups(mGroupItems);
        mIgnoreSpecial = false;
        sort();
    }

    public void setCurrentId(long id) {
        mCurrentId = id;
    }

    public void setIgnoreSpecial(boolean ignoreSpecial) {
        mIgnoreSpecial = ignoreSpecial;
        notifyDataSetChanged();
    }

    // When special groups are ignored, the first three entries are skipped.
    public int getUnfilteredPosition(int position) {
        // Example: with special groups hidden, adapter position 0 reads list index 3.
        return mIgnoreSpecial ? position + 3 : position;
    }

    public void remove(GroupItem groupItem) {
        mGroupItems.remove(groupItem);
        notifyDataSetChanged();
    }

    public int indexOf(GroupItem groupItem) {
        return mGroupItems.indexOf(groupItem);
    }

    public int indexOf(long id) {
        for (int i = 0, count = mGroupItems.size(); i < count; i++) {
            if (id == mGroupItems.get(i).getId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Neither add overload re-sorts the list or notifies observers, so the new item shows up in
     * its sorted place only after sort() and notifyDataSetChanged() are called.
     */
    GroupItem add(CharSequence title) {
        final GroupItem item = new GroupItem(title);
        add(item);
        return item;
    }

    void add(GroupItem item) {
        mGroupItems.add(item);
    }

    void sort() {
        Collections.sort(mGroupItems);
    }

    @Override
    public int getCount() {
        int count = mGroupItems.size();
        if (mIgnoreSpecial) {
            // Removes the three hidden special entries from the count so that positions line up
            // with getUnfilteredPosition.
            count -= 3;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mGroupItems.get(getUnfilteredPosition(position));
    }

    public GroupItem getGroupItemFromIndex(int index) {
        // Out-of-range indexes, including the -1 that indexOf(long) returns for an unknown id,
        // yield null, so getGroupItemFromId returns null for ids not in the list.
        return (index >= 0 && index < mGroupItems.size()) ? mGroupItems.get(index) : null;
    }

    public GroupItem getGroupItemFromId(long id) {
        return getGroupItemFromIndex(indexOf(id));
    }

    public GroupItem getGroupItemFromType(int type) {
        // Returns the first group of that type in list order, or null if none matches.
        for (int i = 0, count = mGroupItems.size(); i < count; i++) {
            GroupItem item = mGroupItems.get(i);
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return getGroupItemFromIndex(getUnfilteredPosition(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;

        if (convertView == null) {
            view = (TextView) mInflater.inflate(mLayoutId, parent, false);
        } else {
            view = (TextView) convertView;
        }

        GroupItem group = mGroupItems.get(getUnfilteredPosition(position));
        // ICON_TOP puts the icon above the text; any other value except ICON_NONE puts it on the
        // left.
        if (mIconLocation != ICON_NONE) {
            Drawable icon = group.getGridIcon(mContext);
            if (mIconLocation == ICON_TOP) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }
        // The style is set on every bind, so a recycled view that was bold for the current group
        // goes back to normal for other rows.
        final int style = (group.getId() == mCurrentId) ? Typeface.BOLD : Typeface.NORMAL;
        view.setTypeface(Typeface.defaultFromStyle(style), style);
        view.setText(group.getName(mContext));

        return view;
    }
}
