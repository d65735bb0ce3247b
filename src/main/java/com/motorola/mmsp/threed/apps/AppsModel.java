package com.motorola.mmsp.threed.apps;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The app groups of the tray and the apps' memberships and last launches, kept in AppsProvider.
 * The apps map holds, by component, each app's row id, last launch and groups. Every change of
 * groups or memberships schedules a backup through ModelSerializer.
 */
public class AppsModel {
    private static final String TAG = "Launcher";

    /**
     * Changes that come close together are backed up once, this long after the last of them.
     */
    private static final long BACKUP_DELAY = 2000;

    private static final String WHERE_MEMBER = "apps_id=? AND groups_id=?";
    private static final String WHERE_GROUP_MEMBERS = "groups_id=?";

    private final Context mContext;
    private final ContentResolver mResolver;
    private final Handler mHandler;
    private final ModelSerializer mSerializer;

    private final HashMap<ComponentName, AppEntry> mAppsMap = new HashMap<ComponentName, AppEntry>();

    private static class AppEntry {
        long id;
        long lastUsed;
        final HashSet<Long> groups = new HashSet<Long>();
    }

    public AppsModel(Context context, ArrayList<ApplicationInfo> apps) {
        mContext = context;
        mResolver = context.getContentResolver();
        // The model can be built off the main thread; backups always run on the main looper.
        mHandler = new Handler(Looper.getMainLooper());
        mSerializer = new ModelSerializer(context);
        updateAppsMap(apps);
    }

    /**
     * Records a launch, which puts the app at the top of the recent group.
     */
    public synchronized void markAsUsed(Intent intent) {
        final ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        final AppEntry entry = getEntry(component);
        if (entry == null) {
            return;
        }
        entry.lastUsed = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("last_used", entry.lastUsed);
        mResolver.update(ContentUris.withAppendedId(AppsSchema.Apps.CONTENT_URI, entry.id), cv,
                null, null);
    }

    /**
     * Reads the apps map again from the database, then adds the apps of the list it lacks.
     */
    public synchronized void updateAppsMap(ArrayList<ApplicationInfo> apps) {
        mAppsMap.clear();
        HashMap<Long, AppEntry> byId = new HashMap<Long, AppEntry>();
        Cursor c = mResolver.query(AppsSchema.Apps.CONTENT_URI, AppsSchema.Apps.PROJECTION,
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final ComponentName component = ComponentName.unflattenFromString(c.getString(1));
                    if (component == null) {
                        continue;
                    }
                    AppEntry entry = new AppEntry();
                    entry.id = c.getLong(0);
                    entry.lastUsed = c.getLong(2);
                    mAppsMap.put(component, entry);
                    byId.put(entry.id, entry);
                }
            } finally {
                c.close();
            }
        }
        c = mResolver.query(AppsSchema.Members.CONTENT_URI, AppsSchema.Members.PROJECTION,
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    AppEntry entry = byId.get(c.getLong(1));
                    if (entry != null) {
                        entry.groups.add(c.getLong(2));
                    }
                }
            } finally {
                c.close();
            }
        }
        checkAppMap(apps);
    }

    /**
     * Adds the apps of the list that the map lacks.
     */
    public synchronized void checkAppMap(ArrayList<ApplicationInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            getEntry(apps.get(i).intent.getComponent());
        }
    }

    public synchronized void removeAppInMap(ComponentName component) {
        mAppsMap.remove(component);
    }

    /**
     * The map entry of the component, with a new database row if it had none; null if the row
     * cannot be written.
     */
    private AppEntry getEntry(ComponentName component) {
        AppEntry entry = mAppsMap.get(component);
        if (entry == null) {
            ContentValues cv = new ContentValues();
            cv.put("component", component.flattenToString());
            Uri uri = mResolver.insert(AppsSchema.Apps.CONTENT_URI, cv);
            if (uri == null) {
                Logger.w(TAG, "Unable to add app ", component);
                return null;
            }
            entry = new AppEntry();
            entry.id = ContentUris.parseId(uri);
            mAppsMap.put(component, entry);
        }
        return entry;
    }

    synchronized long getLastUsed(ComponentName component) {
        final AppEntry entry = mAppsMap.get(component);
        return (entry == null) ? 0 : entry.lastUsed;
    }

    synchronized boolean isInGroup(ComponentName component, long groupId) {
        final AppEntry entry = mAppsMap.get(component);
        return entry != null && entry.groups.contains(groupId);
    }

    public int getNumGroups() {
        Cursor c = mResolver.query(AppsSchema.Groups.CONTENT_URI, AppsSchema.Groups.PROJECTION,
                null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * The name of another group that is the given name but for case, or null.
     */
    public CharSequence groupHasName(String name, GroupItem groupItem) {
        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
        getAllGroups(groups);
        for (GroupItem other : groups) {
            if (other.getId() != groupItem.getId()) {
                final CharSequence otherName = other.getName(mContext);
                if (name.equalsIgnoreCase(otherName.toString())) {
                    return otherName;
                }
            }
        }
        return null;
    }

    /**
     * Names the group. A group that has no row yet (a new one) is inserted and gets its id.
     */
    public synchronized long renameGroup(GroupItem groupItem, CharSequence name) {
        groupItem.mName = name.toString();
        ContentValues cv = new ContentValues();
        cv.put("name", groupItem.mName);
        if (groupItem.getId() <= 0) {
            cv.put("type", groupItem.getType());
            cv.put("sort", groupItem.getSort());
            cv.put("icon_set", groupItem.getIconSet());
            Uri uri = mResolver.insert(AppsSchema.Groups.CONTENT_URI, cv);
            if (uri != null) {
                groupItem.mId = ContentUris.parseId(uri);
            }
        } else {
            mResolver.update(getGroupUri(groupItem.getId()), cv, null, null);
        }
        setDirty();
        return groupItem.getId();
    }

    private static Uri getGroupUri(long groupId) {
        return ContentUris.withAppendedId(AppsSchema.Groups.CONTENT_URI, groupId);
    }

    public synchronized void addToGroup(ApplicationInfo app, long groupId) {
        final AppEntry entry = getEntry(app.intent.getComponent());
        if (entry != null && entry.groups.add(groupId)) {
            ContentValues cv = new ContentValues();
            cv.put("apps_id", entry.id);
            cv.put("groups_id", groupId);
            mResolver.insert(AppsSchema.Members.CONTENT_URI, cv);
            setDirty();
        }
    }

    public synchronized void removeFromGroup(ApplicationInfo app, long groupId) {
        final AppEntry entry = mAppsMap.get(app.intent.getComponent());
        if (entry != null && entry.groups.remove(groupId)) {
            mResolver.delete(AppsSchema.Members.CONTENT_URI, WHERE_MEMBER, new String[] {
                Long.toString(entry.id), Long.toString(groupId)
            });
            setDirty();
        }
    }

    public synchronized void removeGroup(long groupId) {
        mResolver.delete(AppsSchema.Members.CONTENT_URI, WHERE_GROUP_MEMBERS, new String[] {
            Long.toString(groupId)
        });
        mResolver.delete(getGroupUri(groupId), null, null);
        Iterator<AppEntry> it = mAppsMap.values().iterator();
        while (it.hasNext()) {
            it.next().groups.remove(groupId);
        }
        setDirty();
    }

    public void setGroupSort(long groupId, int sort) {
        setGroupValue(groupId, "sort", sort);
    }

    public void setGroupIconSet(long groupId, int iconSet) {
        setGroupValue(groupId, "icon_set", iconSet);
    }

    private void setGroupValue(long groupId, String column, int value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        mResolver.update(getGroupUri(groupId), cv, null, null);
        setDirty();
    }

    /**
     * Schedules the backup of groups and memberships.
     */
    public void setDirty() {
        mHandler.removeCallbacks(mSerializer);
        mHandler.postDelayed(mSerializer, BACKUP_DELAY);
    }

    /**
     * Adds every group, read from the database, to the list.
     */
    public void getAllGroups(ArrayList<GroupItem> groups) {
        Cursor c = mResolver.query(AppsSchema.Groups.CONTENT_URI, AppsSchema.Groups.PROJECTION,
                null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                groups.add(new GroupItem(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3),
                        c.getInt(4)));
            }
        } finally {
            c.close();
        }
    }
}
