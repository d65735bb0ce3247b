/*
 * Serves an app_settings table of name/value rows in profiles.db through content URIs, and each
 * *Internal method receives the open SQLiteDatabase as a parameter. URI_MATCHER maps
 * .../app_settings to the whole table and .../app_settings/# to one row by _id, and each operation
 * switches on that code. Queries and updates accept both forms, while inserts and deletes accept
 * only the whole-table form. Any other URI raises IllegalArgumentException.
 */
package com.motorola.mmsp.threed.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.motorola.mmsp.threed.util.Logger;
import com.motorola.mmsp.threed.util.database.DatabaseContentProvider;

/**
 * A simple content provider for the app settings stored in the profiles
 * database.
 * 
 */
public class ProfileProvider extends DatabaseContentProvider {

    /**
     * The TAG for debugging
     */
    private static final String TAG = "DSCP";

    /**
     * The authority for this provider
     */
    static final String DEVICE_SETUP_AUTHORITY = "com.motorola.mmsp.threed.provider";

    /**
     * The name of the database
     */
    private static final String DATABASE_NAME = "profiles.db";

    /**
     * The version of the db schema
     */
    private static final int DATABASE_VERSION = 1;

    // DB statics

    private static final String CREATE_TABLE = "CREATE TABLE ";
    /**
     * Placed right after the table name, so the DDL begins "CREATE TABLE app_settings (_id integer
     * primary key autoincrement, " and the caller appends the remaining columns and the closing
     * parenthesis.
     */
    private static final String ID_COLUMN = " (_id integer primary key autoincrement, ";
    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

    /**
     * The uri matcher for this provider
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * A code indicating all app settings
     */
    private static final int APP_SETTINGS = 17;

    /**
     * A code indicating a specific app setting
     */
    private static final int SPECIFIC_APP_SETTING = 18;

    static {
        // A URI that matches neither pattern yields UriMatcher.NO_MATCH (the constructor value), so
        // every operation falls through to its default branch and throws.
        URI_MATCHER.addURI(DEVICE_SETUP_AUTHORITY, "app_settings", APP_SETTINGS);
        // The # wildcard matches only a numeric segment, so app_settings/7 gives
        // SPECIFIC_APP_SETTING while app_settings/abc matches nothing.
        URI_MATCHER.addURI(DEVICE_SETUP_AUTHORITY, "app_settings/#", SPECIFIC_APP_SETTING);
    }

    public ProfileProvider() {
        super(DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    protected boolean onCreateInternal() {

        return true;
    }

    @Override
    protected boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.w(TAG, "Upgrading database from version ", oldVersion, " to ", newVersion);

        // Only logs the version change, and leaves the app_settings table and its rows as they
        // are.
        return true;
    }

    private static final void dropTables(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_IF_EXISTS + "app_settings");
    }

    @Override
    protected void bootstrapDatabase(SQLiteDatabase db) {
        super.bootstrapDatabase(db);

        String query = null;

        try {
            // UNIQUE(name) allows at most one row per setting name. insertInternal's replace
            // depends on this to overwrite an existing value rather than add a second row.
            db.execSQL(CREATE_TABLE + "app_settings" + ID_COLUMN
                    + "name text, value text, UNIQUE(name));");

        } catch (SQLException e) {
            // A failed CREATE is logged and not rethrown, so bootstrapping returns normally.
            Logger.w(TAG, e.getMessage(), "Query: ", query);
        }
    }

    @Override
    public Cursor queryInternal(
                                SQLiteDatabase db,
                                Uri uri,
                                String[] projection,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder) {
        String groupBy = null;
        String having = null;

        final int uriMatch = URI_MATCHER.match(uri);
        SQLiteQueryBuilder queryB = new SQLiteQueryBuilder();

        switch (uriMatch) {
            case APP_SETTINGS:

                break;

            case SPECIFIC_APP_SETTING:

                long id = ContentUris.parseId(uri);
                // The id comes from the last path segment, so .../app_settings/5 adds _id = 5,
                // which the builder ANDs with any caller selection.
                queryB.appendWhere("_id = " + id);

                break;

            default:
                throw new IllegalArgumentException("DSCPURL: " + uri + " WHERE: " + selection);
        }

        queryB.setTables("app_settings");

        Cursor cursor = null;
        try {

            // On SQLiteException the error is logged and null is returned instead of a cursor.
            cursor = queryB.query(db, projection, selection, selectionArgs, groupBy, having,
                    sortOrder);
        } catch (SQLiteException e) {
            Logger.e(TAG, "NCR!");
        }

        return cursor;
    }

    @Override
    public int updateInternal(
                              SQLiteDatabase db,
                              Uri uri,
                              ContentValues values,
                              String selection,
                              String[] selectionArgs) {
        StringBuilder sb = null;

        String dbTableName = null;

        final int uriMatch = URI_MATCHER.match(uri);
        switch (uriMatch) {

        /**
         * ALL SETTINGS
         */
            case APP_SETTINGS:
                // For the whole-table URI the caller's selection reaches the update unchanged, so
                // a null selection updates every row.
                dbTableName = "app_settings";

                Cursor cursor = null;
                try {
                    cursor = db.query(dbTableName, new String[] {
                        "name"
                    }, selection, selectionArgs, null, null, null);
                } finally {
                    cursor.close();
                }
                break;

            /**
             * ONE SPECIFIC SETTING
             */
            case SPECIFIC_APP_SETTING:
                dbTableName = "app_settings";

                sb = new StringBuilder();
                sb.append("_id");
                sb.append('=');
                sb.append(ContentUris.parseId(uri));
                if (selection != null) {
                    sb.append(" AND (").append(selection).append(')');
                }

                // The id clause is ANDed with the caller's selection, whose ? placeholders take
                // the selectionArgs.
                selection = sb.toString();

                cursor = null;
                try {
                    // Look up the setting being updated
                    cursor = db.query(dbTableName, new String[] {
                        "name"
                    }, selection, selectionArgs, null, null, null);

                    if (cursor.getCount() == 1) {
                        cursor.moveToNext();
                    }

                } finally {
                    cursor.close();
                }

                break;
            default:
                throw new IllegalArgumentException("DSCPURL: " + uri + " WHERE: " + selection);
        }

        // Both accepted branches reach this point with dbTableName set. The count is the number of
        // changed rows, and it is 0 when nothing matched.
        int count = db.update(dbTableName, values, selection, selectionArgs);

        return count;
    }

    @Override
    public Uri insertInternal(SQLiteDatabase db, Uri uri, ContentValues values) {
        long rowId = -1;

        String tableName = null;
        String columnName = null;
        Uri tableUri = null;

        final int match = URI_MATCHER.match(uri);
        switch (match) {

            case APP_SETTINGS:
                tableName = "app_settings";
                tableUri = DeviceSetup.AppSettings.CONTENT_URI;
                columnName = "name";

                Intent intent = new Intent(values.getAsString("name"));

                boolean replaceIfDuplicate = true;

                if (replaceIfDuplicate) {
                    // On a name conflict, replace removes the existing row before inserting, so
                    // inserting name=x twice leaves one row with a new _id. It returns -1 on
                    // failure.
                    rowId = db.replace(tableName, columnName, values);
                } else {
                    rowId = db.insert(tableName, columnName, values);
                }

                break;

            default:
                throw new IllegalArgumentException("DSCPInvalid URL: " + uri);
        }

        // The row id is appended as a path segment: row 12 gives CONTENT_URI/12, and a failed
        // insert gives CONTENT_URI/-1.
        return Uri.withAppendedPath(tableUri, Long.toString(rowId));
    }

    @Override
    public int deleteInternal(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        Logger.d("DSCP", "Setupprovider delete internal");
        int count = 0;

        String dbTableName = null;

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case APP_SETTINGS:
                dbTableName = "app_settings";

                // A null selection deletes every row, and deleting one row needs an _id condition
                // in selection because the single-row URI is rejected.
                count = db.delete(dbTableName, selection, selectionArgs);

                break;

            default:
                throw new IllegalArgumentException("DSCPInvalid URL" + uri);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
