package com.motorola.mmsp.threed.motohome;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.motorola.mmsp.threed.apps.AppsList;
import com.motorola.mmsp.threed.motohome.util.DefaultHotSeatLoaderHelper;
import com.motorola.mmsp.threed.provider.DeviceSetup;
import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;
import com.motorola.mmsp.threed.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items of the current profile's home screen: loads them from WorkspaceProvider on its own
 * thread (filling the profile's favorites on its first start), binds them to the home screen and
 * keeps the database in step with the items. Registered for the package broadcasts, it drops the
 * items of a removed package and loads the workspace again.
 */
public class WorkspaceModel extends BroadcastReceiver {
    private static final String TAG = "WorkspaceModel";

    /**
     * What the home screen implements to show the items.
     */
    public interface Callbacks {
        /**
         * Replaces every item shown with these, the items of the current profile: desktop items
         * (container -100) and hotseat items (container -200, slot in cellX); a UserFolderInfo
         * comes with its contents. Called on the main thread.
         */
        void bindItems(ArrayList<ItemInfo> items);

        /**
         * The number of panels of the home screen, and the one shown, for the thumbnails of the
         * panels that a profile's save writes.
         */
        int getWorkspacePanelCount();

        int getCurrentWorkspaceScreen();

        /**
         * A picture of the panel scaled to width x height; null when the panel has no size yet.
         * Called on the main thread.
         */
        Bitmap createPanelThumbnail(int screen, int width, int height);
    }

    private static WorkspaceModel sModel;

    private static final Object sLock = new Object();
    /**
     * The loaded items by id, folder contents included; they are of profile sItemsProfile.
     */
    private static final LinkedHashMap<Long, ItemInfo> sItems = new LinkedHashMap<Long, ItemInfo>();
    private static int sItemsProfile = -1;

    private final IconCache mIconCache;
    private final HandlerThread mWorkerThread;
    private final Handler mWorker;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Callbacks> mCallbacks;
    private volatile boolean mWorkspaceLoaded;

    WorkspaceModel(Context context, IconCache iconCache) {
        mIconCache = iconCache;
        mWorkerThread = new HandlerThread("WorkspaceModel");
        mWorkerThread.start();
        mWorker = new Handler(mWorkerThread.getLooper());
        sModel = this;
    }

    public static WorkspaceModel getModel() {
        return sModel;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    /**
     * The next startLoader loads the items again.
     */
    public void setWorkspaceDirty() {
        mWorkspaceLoaded = false;
    }

    /**
     * On the model's thread: loads the items when they aren't loaded (or are dirty) and binds
     * them; when launching a home screen, binds them also if they are loaded already.
     */
    public void startLoader(final Context context, final boolean isLaunching) {
        mWorker.post(new Runnable() {
            public void run() {
                if (!mWorkspaceLoaded) {
                    loadWorkspace(context);
                    bindWorkspace();
                } else if (isLaunching) {
                    bindWorkspace();
                }
            }
        });
    }

    public void stopHandlerThread() {
        mWorkerThread.quit();
    }

    /**
     * Runs r on the model's thread after the delay, after the loading posted before it.
     */
    public void postDelayed(Runnable r, long delay) {
        mWorker.postDelayed(r, delay);
    }

    public void cancelPost(Runnable r) {
        mWorker.removeCallbacks(r);
    }

    /**
     * A package added, changed or removed, or packages on external storage coming and going: the
     * icons of the packages are looked up again and the workspace is loaded again, without the
     * items of a package that is removed (in every profile).
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String[] packages = AppsList.getPackages(intent);
        if (packages == null) {
            return;
        }
        for (String packageName : packages) {
            mIconCache.remove(packageName);
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            final List<String> removed = Arrays.asList(packages);
            mWorker.post(new Runnable() {
                public void run() {
                    deletePackageItems(context, removed);
                }
            });
        }
        setWorkspaceDirty();
        startLoader(context, false);
    }

    private static void deletePackageItems(Context context, List<String> packages) {
        final ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Favorites.CONTENT_URI, new String[] { Favorites._ID, Favorites.INTENT },
                Favorites.ITEM_TYPE + "=? OR " + Favorites.ITEM_TYPE + "=?",
                new String[] { "0", "1" }, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                Intent intent = parseIntent(c.getString(1));
                ComponentName component = intent == null ? null : intent.getComponent();
                if (component != null && packages.contains(component.getPackageName())) {
                    cr.delete(Favorites.getContentUri(c.getLong(0), false), null, null);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * The items of the current profile from the database. On the profile's first start its
     * favorites are added first: its saved workspace, or, when no profile exists yet, the initial
     * favorites of every profile; a profile without a saved workspace starts empty. The hotseat
     * slots left empty get the profile's default items.
     */
    private void loadWorkspace(Context context) {
        // Set first, so that a change while loading makes the next startLoader load again.
        mWorkspaceLoaded = true;
        final ContentResolver cr = context.getContentResolver();
        int profile = ProfileUtils.getCurrentProfile(context);
        if (!hasItems(cr, profile)) {
            String favorites = ProfileUtils.getFavoritesForLoad(context, profile);
            if (TextUtils.isEmpty(favorites) && ProfileUtils.getProfileCount(context) == 0) {
                ProfileUtils.initializeFavorites(context);
                profile = ProfileUtils.getCurrentProfile(context);
                favorites = ProfileUtils.getFavoritesForLoad(context, profile);
            }
            if (!TextUtils.isEmpty(favorites)) {
                addItemsFromJson(cr, favorites, profile);
            }
        }

        LinkedHashMap<Long, ItemInfo> items = readItems(context, profile);
        ArrayList<ItemInfo> hotSeats = new ArrayList<ItemInfo>();
        for (ItemInfo item : items.values()) {
            if (item.container == -200L) {
                hotSeats.add(item);
            }
        }
        DefaultHotSeatLoaderHelper.fillMissingHotSeats(context, profile, hotSeats);
        for (ItemInfo item : hotSeats) {
            if (item.id == -1) {
                addItemToDatabase(context, item, -200L, -1, item.cellX, -1, false);
                items.put(item.id, item);
            }
        }

        synchronized (sLock) {
            sItems.clear();
            sItems.putAll(items);
            sItemsProfile = profile;
        }
    }

    private static boolean hasItems(ContentResolver cr, int profile) {
        Cursor c = cr.query(Favorites.CONTENT_URI, new String[] { Favorites._ID },
                Favorites.PROFILE_NUM + "=?", new String[] { String.valueOf(profile) }, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Adds the items of a workspace JSON (a list as ItemInfo.onSaveValues writes the items, or
     * with the intent as a flattened component) to the profile's favorites. A folder's contents
     * name it by its "_id" in container; they get its new id.
     */
    private static void addItemsFromJson(ContentResolver cr, String json, int profile) {
        JSONArray items;
        try {
            items = new JSONArray(json);
        } catch (JSONException e) {
            Logger.w(TAG, e, "Couldn't parse the workspace of profile ", profile);
            return;
        }
        HashMap<Long, Long> folderIds = new HashMap<Long, Long>();
        // The items outside folders first, so that the folders have their ids for the contents.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                final long container = item.optLong(Favorites.CONTAINER, -100L);
                final boolean inFolder = container >= 0;
                if (inFolder != (pass == 1)) {
                    continue;
                }
                ContentValues values = valuesFromJson(item, profile);
                if (values == null) {
                    continue;
                }
                if (inFolder) {
                    Long folderId = folderIds.get(container);
                    if (folderId == null) {
                        continue;
                    }
                    values.put(Favorites.CONTAINER, folderId);
                }
                Uri uri = cr.insert(Favorites.CONTENT_URI_NO_NOTIFICATION, values);
                if (uri != null && item.has(Favorites._ID)) {
                    folderIds.put(item.optLong(Favorites._ID), ContentUris.parseId(uri));
                }
            }
        }
    }

    /**
     * The row of a workspace JSON item; null for an application or shortcut without an intent.
     */
    private static ContentValues valuesFromJson(JSONObject item, int profile) {
        ContentValues values = new ContentValues();
        final int itemType = item.optInt(Favorites.ITEM_TYPE, 0);
        values.put(Favorites.ITEM_TYPE, itemType);
        values.put(Favorites.CONTAINER, item.optLong(Favorites.CONTAINER, -100L));
        values.put(Favorites.SCREEN, item.optInt(Favorites.SCREEN, -1));
        values.put(Favorites.CELLX, item.optInt(Favorites.CELLX, -1));
        values.put(Favorites.CELLY, item.optInt(Favorites.CELLY, -1));
        values.put(Favorites.SPANX, item.optInt(Favorites.SPANX, 1));
        values.put(Favorites.SPANY, item.optInt(Favorites.SPANY, 1));
        values.put(Favorites.PROFILE_NUM, profile);
        if (item.has(Favorites.TITLE)) {
            values.put(Favorites.TITLE, item.optString(Favorites.TITLE));
        }
        if (item.has(Favorites.ICON_RESOURCE)) {
            values.put(Favorites.ICON_RESOURCE, item.optString(Favorites.ICON_RESOURCE));
        }
        if (item.has(Favorites.APPWIDGET_ID)) {
            values.put(Favorites.APPWIDGET_ID, item.optInt(Favorites.APPWIDGET_ID));
        }
        if (item.has(Favorites.ITEM_DATA)) {
            values.put(Favorites.ITEM_DATA, item.optString(Favorites.ITEM_DATA));
        }
        if (item.has(Favorites.DISPLAY_MODE)) {
            values.put(Favorites.DISPLAY_MODE, item.optInt(Favorites.DISPLAY_MODE));
        }
        String intent = item.optString(Favorites.INTENT, null);
        if (itemType == 0 || itemType == 1) {
            intent = TextUtils.isEmpty(intent) ? null : intentUri(intent);
            if (intent == null) {
                Logger.w(TAG, "Workspace item without an intent: ", item);
                return null;
            }
        }
        if (intent != null) {
            values.put(Favorites.INTENT, intent);
        }
        return values;
    }

    /**
     * A flattened component becomes the URI of the intent that launches it; an intent URI stays.
     */
    private static String intentUri(String intent) {
        if (intent.indexOf(':') >= 0 || intent.indexOf('#') >= 0) {
            return intent;
        }
        ComponentName component = ComponentName.unflattenFromString(intent);
        if (component == null) {
            return null;
        }
        return ApplicationInfo.makeLaunchIntent(component).toUri(0);
    }

    private static Intent parseIntent(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            return Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            Logger.w(TAG, "Bad intent ", uri);
            return null;
        }
    }

    /**
     * The profile's rows as items, in the order they were added; the shortcuts in a user folder
     * are also put in its contents.
     */
    private LinkedHashMap<Long, ItemInfo> readItems(Context context, int profile) {
        LinkedHashMap<Long, ItemInfo> items = new LinkedHashMap<Long, ItemInfo>();
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null,
                Favorites.PROFILE_NUM + "=?", new String[] { String.valueOf(profile) },
                Favorites._ID);
        if (c == null) {
            return items;
        }
        try {
            final int idIndex = c.getColumnIndexOrThrow(Favorites._ID);
            final int titleIndex = c.getColumnIndexOrThrow(Favorites.TITLE);
            final int intentIndex = c.getColumnIndexOrThrow(Favorites.INTENT);
            final int iconResourceIndex = c.getColumnIndexOrThrow(Favorites.ICON_RESOURCE);
            final int containerIndex = c.getColumnIndexOrThrow(Favorites.CONTAINER);
            final int screenIndex = c.getColumnIndexOrThrow(Favorites.SCREEN);
            final int cellXIndex = c.getColumnIndexOrThrow(Favorites.CELLX);
            final int cellYIndex = c.getColumnIndexOrThrow(Favorites.CELLY);
            final int spanXIndex = c.getColumnIndexOrThrow(Favorites.SPANX);
            final int spanYIndex = c.getColumnIndexOrThrow(Favorites.SPANY);
            final int itemTypeIndex = c.getColumnIndexOrThrow(Favorites.ITEM_TYPE);
            final int appWidgetIdIndex = c.getColumnIndexOrThrow(Favorites.APPWIDGET_ID);
            final int itemDataIndex = c.getColumnIndexOrThrow(Favorites.ITEM_DATA);
            final int displayModeIndex = c.getColumnIndexOrThrow(Favorites.DISPLAY_MODE);

            while (c.moveToNext()) {
                final int itemType = c.getInt(itemTypeIndex);
                final String title = c.getString(titleIndex);
                ItemInfo item;
                switch (itemType) {
                    case 0:
                    case 1: {
                        Intent intent = parseIntent(c.getString(intentIndex));
                        if (intent == null) {
                            continue;
                        }
                        ShortcutInfo info = new ShortcutInfo();
                        info.intent = intent;
                        info.title = title;
                        if (itemType == 0) {
                            // An application shows the title of its activity.
                            CharSequence label = mIconCache.getTitle(intent);
                            if (label != null) {
                                info.title = label;
                            }
                        }
                        if (info.title == null) {
                            info.title = "";
                        }
                        info.iconResource = c.getString(iconResourceIndex);
                        info.customIcon = info.iconResource != null;
                        item = info;
                        break;
                    }
                    case 2: {
                        UserFolderInfo folder = new UserFolderInfo();
                        folder.title = title != null ? title : "";
                        item = folder;
                        break;
                    }
                    case 4:
                        item = new HomeAppWidgetInfo(c.getInt(appWidgetIdIndex),
                                c.getString(itemDataIndex));
                        break;
                    case 5: {
                        SleekUIWidgetInfo widget = new SleekUIWidgetInfo();
                        widget.mUID = c.getString(intentIndex);
                        widget.mTitle = title;
                        widget.mMode = c.getInt(displayModeIndex);
                        item = widget;
                        break;
                    }
                    default:
                        Logger.w(TAG, "Unknown item type ", itemType);
                        continue;
                }
                item.id = c.getLong(idIndex);
                item.itemType = itemType;
                item.container = c.getLong(containerIndex);
                item.screen = c.getInt(screenIndex);
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
                item.spanX = c.getInt(spanXIndex);
                item.spanY = c.getInt(spanYIndex);
                items.put(item.id, item);
            }
        } finally {
            c.close();
        }

        for (ItemInfo item : items.values()) {
            if (item.container >= 0 && item instanceof ShortcutInfo) {
                ItemInfo folder = items.get(item.container);
                if (folder instanceof UserFolderInfo) {
                    ((UserFolderInfo) folder).add((ShortcutInfo) item);
                }
            }
        }
        return items;
    }

    /**
     * Hands the desktop and hotseat items to the callbacks on the main thread.
     */
    private void bindWorkspace() {
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        synchronized (sLock) {
            for (ItemInfo item : sItems.values()) {
                if (item.container == -100L || item.container == -200L) {
                    items.add(item);
                }
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                if (callbacks != null) {
                    callbacks.bindItems(items);
                }
            }
        });
    }

    /**
     * Writes the items of the current profile as its workspace JSON, through
     * ItemInfo.onSaveValues. Nothing is written while the profile's items aren't loaded.
     */
    public void saveCurrentProfileInfo(Context context) {
        final int profile = ProfileUtils.getCurrentProfile(context);
        JSONArray workspace = new JSONArray();
        synchronized (sLock) {
            if (sItemsProfile != profile) {
                return;
            }
            for (ItemInfo item : sItems.values()) {
                JSONObject data = new JSONObject();
                try {
                    item.onSaveValues(data);
                    workspace.put(data);
                } catch (JSONException e) {
                    Logger.w(TAG, e, "Couldn't save ", item);
                }
            }
        }
        DeviceSetup.AppSettings.setAppSettings(context.getContentResolver(),
                ProfileUtils.appSettingsWorkspaceKey(profile), workspace.toString());
        savePanelThumbnails(context, profile);
    }

    // ------------------------------------------------------------------ profiles

    /**
     * Sent once a switchProfile has bound the new profile's items and applied its wallpaper.
     */
    static final String ACTION_FINISHED_SWITCH = "com.motorola.mmsp.home.action.FINISHED_SWITCH";

    /**
     * The thumbnail "panel" of a profile that the profile switcher shows.
     */
    static final int SWITCHER_THUMBNAIL_PANEL = 10;

    /**
     * Saves the current profile (its workspace, panel thumbnails and wallpaper), makes the profile
     * current, loads and binds its items and applies its wallpaper, then sends FINISHED_SWITCH.
     * Called on the main thread. The steps after the save run in order on the model's thread,
     * behind the wallpaper saver, which reads the current profile when it runs.
     */
    public void switchProfile(final Context context, final int profile) {
        saveCurrentProfileInfo(context);
        ProfileUtils.saveWallpaper(context, -1);
        mWorker.post(new Runnable() {
            public void run() {
                ProfileUtils.setCurrentProfile(context, profile);
                setWorkspaceDirty();
            }
        });
        startLoader(context, false);
        mWorker.post(new Runnable() {
            public void run() {
                ProfileUtils.setWallpaper(context, profile, false);
                // Behind the binding of the items, which is posted to the main thread too.
                mHandler.post(new Runnable() {
                    public void run() {
                        context.sendBroadcast(new Intent(ACTION_FINISHED_SWITCH)
                                .setPackage(context.getPackageName()));
                    }
                });
            }
        });
    }

    /**
     * Writes a thumbnail of each panel (workspace_<profile>_<panel>.png) and of the panel shown,
     * for the switcher (panel SWITCHER_THUMBNAIL_PANEL), and puts them in ProfileUtils' cache.
     */
    private void savePanelThumbnails(Context context, int profile) {
        Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
        if (callbacks == null) {
            return;
        }
        final Resources res = context.getResources();
        final int width = res.getDimensionPixelSize(R.dimen.workspace_thumbnail_width);
        final int height = res.getDimensionPixelSize(R.dimen.workspace_thumbnail_height);
        final int count = callbacks.getWorkspacePanelCount();
        for (int i = 0; i < count; i++) {
            saveThumbnail(context, profile, i, callbacks.createPanelThumbnail(i, width, height));
        }
        saveThumbnail(context, profile, SWITCHER_THUMBNAIL_PANEL, callbacks.createPanelThumbnail(
                callbacks.getCurrentWorkspaceScreen(),
                res.getDimensionPixelSize(R.dimen.profile_switcher_thumbnail_width),
                res.getDimensionPixelSize(R.dimen.profile_switcher_thumbnail_height)));
    }

    private static void saveThumbnail(Context context, int profile, int panel, final Bitmap bm) {
        if (bm == null) {
            return;
        }
        ProfileUtils.writeWallpaperFile(context,
                ProfileUtils.thumbnailFilenameForProfileIndex(profile, panel),
                new ProfileUtils.WallpaperWriter() {
                    public void write(OutputStream os) throws IOException {
                        bm.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                });
        ProfileUtils.setThumbnailCacheEntry(context, profile, panel, bm);
    }

    /**
     * The current profile's desktop rows follow a change of the panels: the rows of screen s go
     * to screen newScreens[s], or are deleted, with the contents of the folders among them, where
     * that is -1. The loaded items follow too.
     */
    static void renumberPanels(Context context, int[] newScreens) {
        final ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Favorites.CONTENT_URI, new String[] { Favorites._ID, Favorites.SCREEN },
                Favorites.PROFILE_NUM + "=? AND " + Favorites.CONTAINER + "=?",
                new String[] { String.valueOf(ProfileUtils.getCurrentProfile(context)), "-100" },
                null);
        if (c == null) {
            return;
        }
        ArrayList<Long> deleted = new ArrayList<Long>();
        try {
            while (c.moveToNext()) {
                final long id = c.getLong(0);
                final int screen = c.getInt(1);
                if (screen < 0 || screen >= newScreens.length || newScreens[screen] == screen) {
                    continue;
                }
                if (newScreens[screen] == -1) {
                    cr.delete(Favorites.getContentUri(id, false), null, null);
                    cr.delete(Favorites.CONTENT_URI_NO_NOTIFICATION, Favorites.CONTAINER + "=?",
                            new String[] { String.valueOf(id) });
                    deleted.add(id);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(Favorites.SCREEN, newScreens[screen]);
                    cr.update(Favorites.getContentUri(id, false), values, null, null);
                }
            }
        } finally {
            c.close();
        }
        synchronized (sLock) {
            Iterator<ItemInfo> it = sItems.values().iterator();
            while (it.hasNext()) {
                ItemInfo item = it.next();
                if (deleted.contains(item.id) || deleted.contains(item.container)) {
                    it.remove();
                } else if (item.container == -100L && item.screen >= 0
                        && item.screen < newScreens.length) {
                    item.screen = newScreens[item.screen];
                }
            }
        }
    }

    /**
     * Adds a shortcut from the extras of an install-shortcut intent (intent, name, icon resource)
     * to the cell of the desktop.
     */
    public ShortcutInfo addShortcut(Context context, Bundle extras,
            WorkspacePanelView.CellInfo cellInfo, boolean notify) {
        ShortcutInfo info = ShortcutInfo.fromShortcutExtras(extras);
        addItemToDatabase(context, info, -100L, cellInfo.screen, cellInfo.cellX, cellInfo.cellY,
                notify);
        return info;
    }

    /**
     * Adds the item to the current profile at the place given; it gets the id of its row.
     */
    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY, boolean notify) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        values.put(Favorites.PROFILE_NUM, ProfileUtils.getCurrentProfile(context));
        Uri result = context.getContentResolver().insert(
                notify ? Favorites.CONTENT_URI : Favorites.CONTENT_URI_NO_NOTIFICATION, values);
        if (result != null) {
            item.id = ContentUris.parseId(result);
            synchronized (sLock) {
                sItems.put(item.id, item);
            }
        }
    }

    /**
     * Adds the item when it isn't in the database (container -1), else moves it.
     */
    static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
            int screen, int cellX, int cellY) {
        if (item.container == -1L) {
            addItemToDatabase(context, item, container, screen, cellX, cellY, false);
        } else {
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screen);
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        context.getContentResolver().update(Favorites.getContentUri(item.id, false), values,
                null, null);
    }

    static void resizeItemInDatabase(Context context, ItemInfo item, int cellX, int cellY,
            int spanX, int spanY) {
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        item.spanY = spanY;
        ContentValues values = new ContentValues();
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        values.put(Favorites.SPANX, spanX);
        values.put(Favorites.SPANY, spanY);
        context.getContentResolver().update(Favorites.getContentUri(item.id, false), values,
                null, null);
    }

    /**
     * Writes every field of the item to its row.
     */
    static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        context.getContentResolver().update(Favorites.getContentUri(item.id, false), values,
                null, null);
    }

    static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(Favorites.getContentUri(item.id, false), null, null);
        synchronized (sLock) {
            sItems.remove(item.id);
        }
    }

    /**
     * Deletes the items in the folder; the folder's own row stays.
     */
    static void deleteUserFolderContentsFromDatabase(Context context, UserFolderInfo info) {
        context.getContentResolver().delete(Favorites.CONTENT_URI_NO_NOTIFICATION,
                Favorites.CONTAINER + "=?", new String[] { String.valueOf(info.id) });
        synchronized (sLock) {
            Iterator<ItemInfo> it = sItems.values().iterator();
            while (it.hasNext()) {
                if (it.next().container == info.id) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Deletes the profile's items of a hotseat slot (container -200, slot in cellX).
     */
    static void deleteHotSeatItems(Context context, int container, int slot, int profile) {
        context.getContentResolver().delete(Favorites.CONTENT_URI_NO_NOTIFICATION,
                Favorites.CONTAINER + "=? AND " + Favorites.CELLX + "=? AND "
                        + Favorites.PROFILE_NUM + "=?",
                new String[] { String.valueOf(container), String.valueOf(slot),
                        String.valueOf(profile) });
        synchronized (sLock) {
            if (profile != sItemsProfile) {
                return;
            }
            Iterator<ItemInfo> it = sItems.values().iterator();
            while (it.hasNext()) {
                ItemInfo item = it.next();
                if (item.container == container && item.cellX == slot) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Makes the item the loaded hotseat item of the slot, in place of the one there.
     */
    static void replaceHotSeatItemInArrayList(ItemInfo item, int slot) {
        synchronized (sLock) {
            Iterator<ItemInfo> it = sItems.values().iterator();
            while (it.hasNext()) {
                ItemInfo other = it.next();
                if (other != item && other.container == -200L && other.cellX == slot) {
                    it.remove();
                }
            }
            if (item.id != -1) {
                sItems.put(item.id, item);
            }
        }
    }
}
