package com.motorola.mmsp.threed.apps;

import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The apps of the current group, taken from the AppsView's app list in its order: all of them,
 * the ones launched last (at most MAX_TASKS), the downloaded ones, or a user group's members. A
 * group sorted by recent use puts the apps launched last first; one sorted by name, All apps
 * aside, lists them by title.
 */
class AppsAdapter extends BaseAdapter {
    private final AppsView mAppsView;
    private final ArrayList<ApplicationInfo> mCurrentList = new ArrayList<ApplicationInfo>();

    /**
     * Message of the empty grid, by group type 0..2; user groups take empty_group.
     */
    private static final int[] sEmptyMessageIds = {
        R.string.no_available_apps, R.string.no_recent_tasks, R.string.no_downloaded_apps
    };

    AppsAdapter(AppsView appsView) {
        mAppsView = appsView;
    }

    /**
     * Rebuilds the list for the current group and shows the empty message when it has no apps.
     * The horizontal layout lays its screens out again.
     */
    void notifyGroupChanged() {
        mCurrentList.clear();
        final GroupItem groupItem = mAppsView.getCurrentGroupItem();
        if (groupItem != null) {
            fillList(groupItem);
        }
        notifyDataSetChanged();

        final TextView emptyView = (TextView) mAppsView.findViewById(R.id.apps_empty_grid);
        if (emptyView != null && groupItem != null) {
            final int type = groupItem.getType();
            emptyView.setText(type < sEmptyMessageIds.length ? sEmptyMessageIds[type] : R.string.empty_group);
            emptyView.setVisibility(mCurrentList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (mAppsView.findViewById(R.id.scroll_view) != null) {
            mAppsView.loadAllAppsOnScreen();
        }
    }

    private void fillList(GroupItem groupItem) {
        final AppsModel model = mAppsView.mAppsModel;
        final ArrayList<ApplicationInfo> apps = mAppsView.mAppInfoList;
        final int type = groupItem.getType();
        for (ApplicationInfo app : apps) {
            final ComponentName component = app.intent.getComponent();
            final boolean member;
            switch (type) {
                case GroupItem.TYPE_ALL:
                    member = true;
                    break;
                case GroupItem.TYPE_RECENT:
                    member = model.getLastUsed(component) > 0;
                    break;
                case GroupItem.TYPE_DOWNLOADED:
                    member = !app.isSystem;
                    break;
                default:
                    member = model.isInGroup(component, groupItem.getId());
                    break;
            }
            if (member) {
                mCurrentList.add(app);
            }
        }
        if (type == GroupItem.TYPE_RECENT || groupItem.getSort() == GroupItem.SORT_RECENT) {
            // A stable sort: apps never launched keep the list's order after the others.
            Collections.sort(mCurrentList, new Comparator<ApplicationInfo>() {
                public int compare(ApplicationInfo a, ApplicationInfo b) {
                    final long usedA = model.getLastUsed(a.intent.getComponent());
                    final long usedB = model.getLastUsed(b.intent.getComponent());
                    return (usedA == usedB) ? 0 : (usedA > usedB ? -1 : 1);
                }
            });
        } else if (type != GroupItem.TYPE_ALL && groupItem.getSort() == GroupItem.SORT_NAME) {
            // All apps keeps the tray's menu order.
            Collections.sort(mCurrentList, AppsView.APP_NAME_COMPARATOR);
        }
        if (type == GroupItem.TYPE_RECENT && mCurrentList.size() > AppsView.MAX_TASKS) {
            mCurrentList.subList(AppsView.MAX_TASKS, mCurrentList.size()).clear();
        }
    }

    /**
     * The position of the component in the current list, or -1.
     */
    int findAppInCurrentList(ComponentName component) {
        for (int i = 0, count = mCurrentList.size(); i < count; i++) {
            if (mCurrentList.get(i).intent.getComponent().equals(component)) {
                return i;
            }
        }
        return -1;
    }

    ArrayList<ApplicationInfo> getCurrentList() {
        return mCurrentList;
    }

    public int getCount() {
        return mCurrentList.size();
    }

    public Object getItem(int position) {
        return mCurrentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.application_boxed);
    }

    /**
     * An item of a screen of the horizontal layout. It is inflated without layout params: the
     * screen gives it the params of its cell.
     */
    View getViewForMainmenu(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, null, R.layout.application_boxed_scroll);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        final ApplicationInfo app = mCurrentList.get(position);
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) ((parent == null) ? mAppsView.mInflater.inflate(layoutId, null)
                    : mAppsView.mInflater.inflate(layoutId, parent, false));
        }
        view.setText(app.title);
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(mAppsView.getResources(), app.iconBitmap), null, null);
        view.setTag(app);
        return view;
    }
}
