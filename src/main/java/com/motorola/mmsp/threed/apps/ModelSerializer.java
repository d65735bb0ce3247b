/*
 * Backs up the app-group model and restores it later. run() queries the groups, memberships and
 * apps tables through the content resolver and builds one JSON object with "groups" and "apps"
 * arrays. It writes the same string to the DeviceSetup provider and to shared preferences. load()
 * reads that string back and inserts groups first, recording old-to-new group ids in a
 * SparseIntArray. It then inserts apps and their memberships through that map and rewrites group
 * shortcuts in the launcher favorites. Groups must be restored before apps, because membership
 * lookups and the favorites update depend on the filled id map.
 */
package com.motorola.mmsp.threed.apps;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.motorola.mmsp.threed.provider.DeviceSetup;
import com.motorola.mmsp.threed.provider.LauncherSettings;
import com.motorola.mmsp.threed.util.Logger;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves our data model as a JSON string into the DeviceSetup provider and into
 * shared preferences. One or the other will be read in later launcher startups.
 */
class ModelSerializer implements Runnable {

    private static final String TAG = "Launcher";

    private final Context mContext;

    /**
     * Equals 8. It is the group cap when settings come only from shared preferences, and the
     * initial capacity of the id map in load().
     */
    static final int MAX_GROUPS_FLEX = 4 * 2;

    static final String KEY_SETTINGS = "com.motorola.mmsp.threed.apps.AppsModel";

    static final String PREFS_FILE_SETTINGS = "AppsModel";

    static final String KEY_GROUPS = "groups";
    static final String KEY_APPS = "apps";
    static final String KEY_ID = "id";
    static final String KEY_NAME = "name";
    static final String KEY_TYPE = "type";
    static final String KEY_SORT = "sort";
    static final String KEY_ICON = "icon";

    ModelSerializer(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        final ContentResolver cr = mContext.getContentResolver();
        JSONArray groupsJson = new JSONArray();
        JSONArray appsJson = new JSONArray();
        Cursor curs;
        // Rows are read by column index, so the order of columns in AppsSchema.Groups.PROJECTION
        // must match the reads below. Sorting by _id writes groups in ascending id order.
        curs = cr.query(AppsSchema.Groups.CONTENT_URI, AppsSchema.Groups.PROJECTION,
                null, null, "_id");
        try {
            while (curs != null && curs.moveToNext()) {
                long id = curs.getLong(0);
                String name = curs.getString(1);
                int type = curs.getInt(2);
                int sort = curs.getInt(3);
                int icon = curs.getInt(4);
                JSONObject jo = new JSONObject();
                jo.put(KEY_ID, id);
                jo.put(KEY_NAME, name);
                jo.put(KEY_TYPE, type);
                // Sort and icon set are stored by name rather than by index. An index outside
                // either names array throws into the generic catch, which ends the loop and drops
                // the remaining groups.
                jo.put(KEY_SORT, AppsSchema.Groups.SORT_NAMES[sort]);
                jo.put(KEY_ICON, AppsSchema.Groups.ICON_SET_NAMES[icon]);
                groupsJson.put(jo);
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex, "Error loading groups");
        } finally {
            if (curs != null) {
                curs.close();
            }
        }
        HashMap<Long, HashSet<Long>> memberMap = new HashMap<Long, HashSet<Long>> ();
        // Sorting by apps_id makes all rows for one app adjacent. The loop can then close one
        // app's set when the app id changes. For rows (5,2), (5,3), (7,2) it yields {5:{2,3},
        // 7:{2}}.
        curs = cr.query(AppsSchema.Members.CONTENT_URI, AppsSchema.Members.PROJECTION,
                null, null, "apps_id");
        long lastApp = -1;
        HashSet<Long> groups = null;
        try {
            while (curs != null && curs.moveToNext()) {
                long appid = curs.getLong(1);
                long groupid = curs.getLong(2);
                if (appid != lastApp) {
                    // When no row has been read yet, lastApp is -1 and the check short-circuits
                    // before touching the still-null set.
                    if (lastApp != -1 && !groups.isEmpty()) {
                        memberMap.put(lastApp, groups);
                        // Clearing the reference makes the next app start with a fresh set instead
                        // of adding to the one just stored in the map.
                        groups = null;
                    }
                    lastApp = appid;
                }
                if (groups == null) {
                    groups = new HashSet<Long>();
                }
                groups.add(groupid);
            }
            // Stores the last app's set, which no later id change would otherwise flush.
            if (lastApp != -1 && !groups.isEmpty()) {
                memberMap.put(lastApp, groups);
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex, "Error loading group membership");
        } finally {
            if (curs != null) {
                curs.close();
            }
        }
        curs = cr.query(AppsSchema.Apps.CONTENT_URI, AppsSchema.Apps.PROJECTION,
                null, null, "_id");
        try {
            while (curs != null && curs.moveToNext()) {
                long appId = curs.getLong(0);
                String component = curs.getString(1);
                // Only apps that belong to at least one group are written. Apps without
                // memberships are left out of the saved JSON.
                groups = memberMap.get(appId);
                if (groups != null && groups.size() > 0) {
                    JSONArray groupsForApp = new JSONArray();
                    Iterator<Long> groupIt = groups.iterator();
                    while (groupIt.hasNext()) {
                        long groupId = groupIt.next();
                        // Group ids come from a HashSet, so their order in the array is not fixed.
                        groupsForApp.put(groupId);
                    }
                    JSONObject jo = new JSONObject();
                    jo.put(KEY_NAME, component);
                    jo.put(KEY_GROUPS, groupsForApp);
                    appsJson.put(jo);
                }
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex, "Error loading apps");
        } finally {
            if (curs != null) {
                curs.close();
            }
        }
        try {
            JSONObject settings = new JSONObject();
            settings.put(KEY_GROUPS, groupsJson);
            settings.put(KEY_APPS, appsJson);
            String settingsStr = settings.toString();
            // The provider copy is written first and preferences second. A JSONException while
            // building the object skips both writes. Other failures above only truncate a section,
            // leaving an empty or partial array.
            DeviceSetup.AppSettings.setAppSettings(mContext.getContentResolver(),
                    KEY_SETTINGS, settingsStr);
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE_SETTINGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(KEY_SETTINGS, settingsStr);
            // commit() writes synchronously on the calling thread.
            prefsEditor.commit();
        } catch (JSONException je) {
            Logger.e(TAG, je, "Unable to serialize app groups");
        }
    }

    /**
     * Restores groups and app group membership from the saved settings, read from
     * the DeviceSetup provider or else from shared preferences, and points group
     * items in the launcher favorites at the newly created group ids.
     */
    void load(AppsProvider provider, SQLiteDatabase db) {
        String settingsStr = DeviceSetup.AppSettings.getAppSettings(
                mContext.getContentResolver(), KEY_SETTINGS);
        // A copy from the provider allows up to 100 groups in total. The preferences fallback
        // lowers this to MAX_GROUPS_FLEX.
        int maxGroups = 100;
        if (TextUtils.isEmpty(settingsStr)) {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    PREFS_FILE_SETTINGS, Context.MODE_PRIVATE);
            settingsStr = prefs.getString(KEY_SETTINGS, null);
            if (TextUtils.isEmpty(settingsStr)) {
                Logger.w(TAG, "App settings not found in setup or prefs");
                return;
            }
            maxGroups = MAX_GROUPS_FLEX;
        }
        JSONArray groups = null;
        JSONArray apps = null;
        try {
            // If parsing fails, both arrays stay null and both counts become zero. The id map then
            // stays empty, so the favorites update is skipped.
            JSONObject settings = new JSONObject(settingsStr);
            groups = settings.optJSONArray(KEY_GROUPS);
            apps = settings.optJSONArray(KEY_APPS);
        } catch (JSONException je) {
            Logger.e(TAG, je, "Unable to read application group settings");
        }
        final int numGroups = groups == null ? 0 : groups.length();
        final int numApps = apps == null ? 0 : apps.length();
        // The count starts at 3 and is compared with maxGroups. From preferences (cap 8) at most 5
        // saved groups are inserted; from the provider, at most 97.
        int totalGroups = 3;
        // read groups
        SparseIntArray idMap = new SparseIntArray(MAX_GROUPS_FLEX);
        for (int i = 0; i < numGroups; i++) {
            long id;
            String name = null;
            try {
                JSONObject groupJson = groups.getJSONObject(i);
                // A missing id is only logged. The group is still inserted and would be mapped
                // under key -1.
                int oldId = groupJson.optInt(KEY_ID, -1);
                name = groupJson.optString(KEY_NAME, null);
                if (oldId < 0) {
                    Logger.w(TAG, "Unable to read group with id=", oldId, ", name=", name);
                }
                // Only inserted groups (id > 0) raise totalGroups. Updates of non-user groups
                // never use up the cap.
                if (totalGroups >= maxGroups) {
                    Logger.w(TAG, "Ignoring group ", name, ": max=", maxGroups);
                } else {
                    // A missing type, and TYPE_USER_LEGACY, both become TYPE_USER, which inserts a
                    // new group row.
                    int type = groupJson.optInt(KEY_TYPE, GroupItem.TYPE_USER);
                    if (type == GroupItem.TYPE_USER_LEGACY) {
                        type = GroupItem.TYPE_USER;
                    }
                    int sort = getSortFromName(groupJson.optString(KEY_SORT), GroupItem.SORT_NAME);
                    int icon = getIconSetFromName(groupJson.optString(KEY_ICON),
                            GroupItem.ICON_SET_GENERIC);
                    // Non-user types only update the sort of existing rows of that type and return
                    // -1. They get no map entry, so app memberships that name them are logged as
                    // unknown.
                    id = addGroup(provider, db, name, type, sort, icon);
                    if (id > 0) {
                        // SparseIntArray keeps int keys and values, so the new row id is narrowed
                        // to int.
                        idMap.put(oldId, (int) id);
                        totalGroups++;
                    }
                }
            } catch (JSONException je) {
                Logger.e(TAG, je, "Unable to read settings for group ", name);
            }
        }
        // read apps, adding membership to groups indicated by idMap
        for (int i = 0; i < numApps; i++) {
            String component = null;
            try {
                JSONObject appJson = apps.getJSONObject(i);
                // getString throws when the name is missing, and the catch skips that app. The app
                // row is inserted before memberships are read, so a bad membership entry leaves
                // the app with only the memberships added before it.
                component = appJson.getString(KEY_NAME);
                long id = addApp(provider, db, component);
                JSONArray memberships = appJson.optJSONArray(KEY_GROUPS);
                final int size = memberships == null ? 0 : memberships.length();
                for (int g = 0; g < size; g++) {
                    int oldGroupId = memberships.getInt(g);
                    // indexOfKey separates a missing key from a stored value, because get()
                    // returns 0 for unknown keys.
                    int index = idMap.indexOfKey(oldGroupId);
                    if (index < 0) {
                        Logger.w(TAG, "Unknown group ", oldGroupId, " for app ", component);
                    } else {
                        long groupId = idMap.get(oldGroupId);
                        addAppToGroup(provider, db, id, groupId);
                    }
                }
            } catch (JSONException je) {
                Logger.e(TAG, je, "Unable to read settings for app ", component);
            }
        }
        // update launcher favorites for group items
        if (idMap.size() > 0) {
            final ContentResolver cr = mContext.getContentResolver();
            Cursor curs = cr.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "_id", "intent" },
                "itemType='1' AND intent LIKE 'groups://%'",
                null, null);
            if (curs != null) {
                while (curs.moveToNext()) {
                    Uri uri = ContentUris.withAppendedId(
                            LauncherSettings.Favorites.CONTENT_URI, curs.getLong(0));
                    String intentUri = curs.getString(1);
                    try {
                        Intent intent = Intent.parseUri(intentUri, 0);
                        // The old group id is the last path segment of the intent data. For
                        // example, data ending in /5 with the map {5→12} is rewritten to a view
                        // intent for group 12.
                        int id = Integer.parseInt(intent.getData().getLastPathSegment());
                        int index = idMap.indexOfKey(id);
                        if (index >= 0) {
                            id = idMap.get(id);
                            Intent newIntent = GroupItem.createViewIntent(id);
                            String newValue = newIntent.toUri(0);
                            ContentValues values = new ContentValues();
                            values.put("intent", newValue);
                            // Each matching favorite is updated by its own row URI. Favorites
                            // whose id is not in the map keep their old intent.
                            cr.update(uri, values, null, null);
                        }
                    } catch (URISyntaxException ex) {
                        Logger.e(TAG, ex);
                    }
                }
                curs.close();
            }
        }
    }

    /**
     * TYPE_USER inserts a new row and returns its id. Any other non-negative type updates the
     * existing rows of that type and returns -1. A negative type changes nothing.
     */
    private long addGroup(AppsProvider provider, SQLiteDatabase db, String name, int type, int sort, int icon) {
        ContentValues cv = new ContentValues();
        if (sort >= 0) {
            cv.put("sort", sort);
        }
        long id = -1;
        if (type == GroupItem.TYPE_USER) {
            if (name != null) {
                cv.put("name", name);
            }
            cv.put("type", type);
            if (icon >= 0) {
                cv.put("icon_set", icon);
            }
            Uri uri = provider.insertInternal(db, AppsSchema.Groups.CONTENT_URI, cv);
            id = ContentUris.parseId(uri);
        } else if (type >= 0) {
            provider.updateInternal(db, AppsSchema.Groups.CONTENT_URI, cv,
                    "type=" + type, null);
        }
        return id;
    }

    /**
     * Inserts one apps row for the component and returns the new row id parsed from the URI that
     * insertInternal returns.
     */
    private long addApp(AppsProvider provider, SQLiteDatabase db, String component) {
        ContentValues cv = new ContentValues();
        cv.put("component", component);
        Uri uri = provider.insertInternal(db, AppsSchema.Apps.CONTENT_URI, cv);
        return ContentUris.parseId(uri);
    }

    /**
     * Links an app row to a group row by inserting one members row with both ids.
     */
    private void addAppToGroup(AppsProvider provider, SQLiteDatabase db, long appId, long groupId) {
        ContentValues cv = new ContentValues();
        cv.put("apps_id", appId);
        cv.put("groups_id", groupId);
        provider.insertInternal(db, AppsSchema.Members.CONTENT_URI, cv);
    }

    /**
     * The search runs from the end of the array, so the highest matching index wins. A null or
     * unknown name gives defaultValue.
     */
    private final int getIconSetFromName(String name, int defaultValue) {
        if (name != null) {
            int j = AppsSchema.Groups.ICON_SET_NAMES.length;
            while (--j >= 0) {
                String candidate = AppsSchema.Groups.ICON_SET_NAMES[j];
                if (candidate != null && candidate.equals(name)) {
                    return j;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Searches the sort names from the end, just like the icon-set search above, so the highest
     * matching index wins. A null or unknown name gives defaultValue.
     */
    private final int getSortFromName(String name, int defaultValue) {
        if (name != null) {
            int j = AppsSchema.Groups.SORT_NAMES.length;
            while (--j >= 0) {
                String candidate = AppsSchema.Groups.SORT_NAMES[j];
                if (candidate != null && candidate.equals(name)) {
                    return j;
                }
            }
        }
        return defaultValue;
    }

}
