/*
 * Maps each URI to one of three tables through URI_MATCHER and getTable, which throws for a URI it
 * does not know. URIs that end in a row id are item URIs: whereWithId and argsWithId narrow the
 * selection to that row for query, update and delete, and insert refuses them. bootstrapDatabase
 * creates the tables, seeds the built-in groups and then loads saved settings, in that order.
 */
package com.motorola.mmsp.threed.apps;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.motorola.mmsp.threed.util.Logger;
import com.motorola.mmsp.threed.util.database.DatabaseContentProvider;

/**
 * Serves the groups, apps and members tables of the app tray. A new database starts with the
 * three built-in groups and then takes the groups and memberships saved by ModelSerializer.
 */
public class AppsProvider extends DatabaseContentProvider {
    private static final String TAG = "Launcher";

    private static final String DATABASE_NAME = "apps.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Match codes in pairs: each odd code is a table URI, and the even code after it is the same
     * table with a row id appended.
     */
    private static final int GROUPS = 1;
    private static final int GROUP_ID = 2;
    private static final int MEMBERS = 3;
    private static final int MEMBER_ID = 4;
    private static final int APPS = 5;
    private static final int APP_ID = 6;

    /**
     * A URI that matches none of these yields NO_MATCH, and getTable then throws
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AppsSchema.AUTHORITY, AppsSchema.Groups.TABLE, GROUPS);
        URI_MATCHER.addURI(AppsSchema.AUTHORITY, AppsSchema.Groups.TABLE + "/#", GROUP_ID);
        URI_MATCHER.addURI(AppsSchema.AUTHORITY, AppsSchema.Members.TABLE, MEMBERS);
        URI_MATCHER.addURI(AppsSchema.AUTHORITY, AppsSchema.Members.TABLE + "/#", MEMBER_ID);
        URI_MATCHER.addURI(AppsSchema.AUTHORITY, AppsSchema.Apps.TABLE, APPS);
        URI_MATCHER.addURI(AppsSchema.AUTHORITY, AppsSchema.Apps.TABLE + "/#", APP_ID);
    }

    /**
     * Names of the built-in groups, localized through apps_group_name_key, by type 0..2.
     */
    static final String[] BUILT_IN_NAMES = {
        "localize_key_all_apps", "localize_key_recent", "localize_key_downloaded"
    };

    public AppsProvider() {
        super(DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    protected boolean onCreateInternal() {
        return true;
    }

    @Override
    protected void bootstrapDatabase(SQLiteDatabase db) {
        super.bootstrapDatabase(db);

        try {
            // A group row left without sort or icon_set gets 0 and 3; the built-in groups below
            // set icon_set to their type, 0..2.
            db.execSQL("CREATE TABLE " + AppsSchema.Groups.TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER,"
                    + " sort INTEGER DEFAULT 0, icon_set INTEGER DEFAULT 3);");
            db.execSQL("CREATE TABLE " + AppsSchema.Apps.TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, component TEXT,"
                    + " last_used INTEGER DEFAULT 0);");
            db.execSQL("CREATE TABLE " + AppsSchema.Members.TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, apps_id INTEGER, groups_id INTEGER);");
        } catch (SQLException e) {
            // On failure nothing is seeded and ModelSerializer is not run, so the database keeps
            // only the tables already created.
            Logger.e(TAG, e, "Unable to create the apps database");
            return;
        }

        // The built-in groups first: the saved settings only update them by type.
        for (int type = 0; type < BUILT_IN_NAMES.length; type++) {
            // Written through insertInternal with the database being bootstrapped, not through a
            // resolver, so the rows land in this new database.
            ContentValues cv = new ContentValues();
            cv.put("name", BUILT_IN_NAMES[type]);
            cv.put("type", type);
            cv.put("sort", 0);
            cv.put("icon_set", type);
            insertInternal(db, AppsSchema.Groups.CONTENT_URI, cv);
        }
        // Saved groups and memberships are read only here, so they reach a newly created database
        // only, after the built-in groups exist.
        new ModelSerializer(getContext()).load(this, db);
    }

    @Override
    protected boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    private static String getTable(int match, Uri uri) {
        switch (match) {
            case GROUPS:
            case GROUP_ID:
                return AppsSchema.Groups.TABLE;
            case MEMBERS:
            case MEMBER_ID:
                return AppsSchema.Members.TABLE;
            case APPS:
            case APP_ID:
                return AppsSchema.Apps.TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * True for the id-suffixed forms, for example the groups table URI with /7 appended.
     */
    private static boolean isItem(int match) {
        return match == GROUP_ID || match == MEMBER_ID || match == APP_ID;
    }

    /**
     * An item URI narrows the caller's selection to the row with its id, given as the first
     * argument.
     */
    private static String whereWithId(int match, String selection) {
        if (!isItem(match)) {
            return selection;
        }
        // For an item URI for row 7, the selection "type=?" becomes "_id=? AND (type=?)". The
        // parentheses keep an OR in the caller's selection from getting past the id test.
        return (selection == null) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] argsWithId(Uri uri, int match, String[] selectionArgs) {
        if (!isItem(match)) {
            return selectionArgs;
        }
        // A null argument array counts as empty, so row 7 with no arguments gives {"7"}. Arguments
        // {"2"} give {"7","2"}, matching the placeholder order built by whereWithId.
        final int n = (selectionArgs == null) ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = Long.toString(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor queryInternal(SQLiteDatabase db, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = URI_MATCHER.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTable(match, uri));
        // No grouping or having clause is applied; only the projection, the narrowed selection and
        // the sort order are passed.
        Cursor c = qb.query(db, projection, whereWithId(match, selection),
                argsWithId(uri, match, selectionArgs), null, null, sortOrder);
        if (c != null) {
            // Ties the cursor to change notifications on the exact URI that was queried.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insertInternal(SQLiteDatabase db, Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        // Inserts must target a table URI, because the new row's id is appended to that URI and
        // callers read it back with ContentUris.parseId.
        if (isItem(match)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        final String table = getTable(match, uri);
        final long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on error, and the null result is how callers such as
        // AppsModel.getEntry detect a failed insert.
        if (rowId < 0) {
            Logger.w(TAG, "Unable to insert into ", table, ": ", values);
            return null;
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int updateInternal(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        // Update uses the same id narrowing as query, so an item URI touches only its own row; the
        // result is the number of rows changed.
        return db.update(getTable(match, uri), values, whereWithId(match, selection),
                argsWithId(uri, match, selectionArgs));
    }

    @Override
    public int deleteInternal(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        // Delete narrows by id the same way, so deleting a group's item URI removes that one row
        // and leaves its member rows to the caller.
        return db.delete(getTable(match, uri), whereWithId(match, selection),
                argsWithId(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.match(uri);
        final String table = getTable(match, uri);
        // Item URIs get the item MIME prefix and table URIs the dir prefix, followed by the
        // authority and table name, for example "<authority>.<table>".
        return (isItem(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + AppsSchema.AUTHORITY + "." + table;
    }
}
