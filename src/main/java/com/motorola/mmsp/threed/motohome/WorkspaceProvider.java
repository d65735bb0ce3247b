/*
 * Serves a favorites table stored in SQLite by filling in the hooks of DatabaseContentProvider.
 * URI_MATCHER tells the table URI from a row URI that ends in a numeric id. Query, update and
 * delete pass every URI through where and selectionArgs, which add the row id as the first bound
 * argument, while insert accepts only the table URI. Static helpers hand out one private
 * SharedPreferences file, and FavoritesReceiver forwards wallpaper changes to ProfileUtils.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.motorola.mmsp.threed.provider.LauncherSettings;
import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;
import com.motorola.mmsp.threed.util.database.DatabaseContentProvider;

/**
 * Serves LauncherSettings.Favorites from a SQLite table, and keeps the home screen's preferences.
 * A change is reported to the observers of Favorites.CONTENT_URI unless the URI says
 * notify=false.
 */
public class WorkspaceProvider extends DatabaseContentProvider {
    /**
     * upgradeDatabase handles no step and returns false, so raising the version needs upgrade code
     * there.
     */
    private static final String DATABASE_NAME = "workspace.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The one preferences file of the home screen (fav_profile, load_from_flex, load_from_string,
     * desktop_items, hot.seat.checked).
     */
    private static final String PREFERENCES = "com.motorola.mmsp.threed.motohome.prefs";

    /**
     * Match codes: FAVORITES for the table path, FAVORITE_ID for the table followed by one segment
     * of digits, which is what "#" matches.
     */
    private static final int FAVORITES = 1;
    private static final int FAVORITE_ID = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(LauncherSettings.AUTHORITY, Favorites.TABLE, FAVORITES);
        URI_MATCHER.addURI(LauncherSettings.AUTHORITY, Favorites.TABLE + "/#", FAVORITE_ID);
    }

    public WorkspaceProvider() {
        super(DATABASE_NAME, DATABASE_VERSION);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; every caller gets the same named file, so
        // readers and writers share it.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setSharedBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the caller until done; its success result is
        // dropped.
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    @Override
    protected boolean onCreateInternal() {
        return true;
    }

    @Override
    protected void bootstrapDatabase(SQLiteDatabase db) {
        // The parent's bootstrap runs first. APPWIDGET_ID defaults to -1 and PROFILE_NUM to 0 when
        // an insert leaves them out, and the INTEGER PRIMARY KEY _ID is the rowid that insert
        // returns.
        super.bootstrapDatabase(db);
        db.execSQL("CREATE TABLE " + Favorites.TABLE + " ("
                + Favorites._ID + " INTEGER PRIMARY KEY,"
                + Favorites.TITLE + " TEXT,"
                + Favorites.INTENT + " TEXT,"
                + Favorites.ICON_RESOURCE + " TEXT,"
                + Favorites.CONTAINER + " INTEGER,"
                + Favorites.SCREEN + " INTEGER,"
                + Favorites.CELLX + " INTEGER,"
                + Favorites.CELLY + " INTEGER,"
                + Favorites.SPANX + " INTEGER,"
                + Favorites.SPANY + " INTEGER,"
                + Favorites.ITEM_TYPE + " INTEGER,"
                + Favorites.APPWIDGET_ID + " INTEGER NOT NULL DEFAULT -1,"
                + Favorites.ITEM_DATA + " TEXT,"
                + Favorites.DISPLAY_MODE + " INTEGER,"
                + Favorites.PROFILE_NUM + " INTEGER NOT NULL DEFAULT 0"
                + ");");
    }

    /**
     * No upgrade: there is only the first version.
     */
    @Override
    protected boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // An unknown URI throws rather than returning null.
        switch (URI_MATCHER.match(uri)) {
            case FAVORITES:
                return "vnd.android.cursor.dir/" + Favorites.TABLE;
            case FAVORITE_ID:
                return "vnd.android.cursor.item/" + Favorites.TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    protected Cursor queryInternal(SQLiteDatabase db, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // The id folded into the selection limits a row URI to that row while keeping the caller's
        // own selection; grouping and having are not supported.
        return db.query(Favorites.TABLE, projection,
                where(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    protected Uri insertInternal(SQLiteDatabase db, Uri uri, ContentValues values) {
        // A row URI cannot insert and throws.
        if (URI_MATCHER.match(uri) != FAVORITES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final long id = db.insert(Favorites.TABLE, null, values);
        // db.insert gives -1 on failure, which becomes a null result; a new row 7 gives the table
        // URI with 7 appended.
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    protected int updateInternal(SQLiteDatabase db, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        // A row URI can update or delete at most that one row.
        return db.update(Favorites.TABLE, values,
                where(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    protected int deleteInternal(SQLiteDatabase db, Uri uri, String selection,
            String[] selectionArgs) {
        return db.delete(Favorites.TABLE,
                where(uri, selection), selectionArgs(uri, selectionArgs));
    }

    /**
     * For one row, "_id=?" joined to the selection; its id goes first in the arguments.
     */
    private static String where(Uri uri, String selection) {
        switch (URI_MATCHER.match(uri)) {
            case FAVORITES:
                return selection;
            case FAVORITE_ID:
                // Example: a URI ending in 12 with selection "screen=?" and arguments ["3"]
                // becomes "_id=? AND (screen=?)" with ["12", "3"]; the parentheses keep an OR in
                // the caller's selection inside the id filter.
                return TextUtils.isEmpty(selection) ? Favorites._ID + "=?"
                        : Favorites._ID + "=? AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != FAVORITE_ID) {
            return selectionArgs;
        }
        final int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        // Segment 0 is the table name matched by the pattern, so segment 1 is the id.
        args[0] = uri.getPathSegments().get(1);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    protected void notifyChange(Uri uri) {
        String notify = uri.getQueryParameter(Favorites.PARAMETER_NOTIFY);
        // Only a missing parameter or exactly "true" notifies; "false", "TRUE" or any other value
        // suppresses the notification.
        if (notify == null || "true".equals(notify)) {
            super.notifyChange(uri);
        }
    }

    /**
     * Takes the system wallpaper changes (and the one HomeApplication sends while ProfileUtils
     * waits for the model) to ProfileUtils, which keeps the wallpaper of the current profile.
     */
    public static class FavoritesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored.
            if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
                ProfileUtils.handleSystemWallpaperChanged(context);
            }
        }
    }
}
