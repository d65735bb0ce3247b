package com.motorola.mmsp.threed.util.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.motorola.mmsp.threed.util.Logger;

/**
 * A content provider over one SQLite database. Subclasses create the schema in
 * bootstrapDatabase, move it on in upgradeDatabase and do the work of each operation in the
 * *Internal methods, which get the open database.
 */
public abstract class DatabaseContentProvider extends ContentProvider {

    private static final String TAG = "DatabaseContentProvider";

    private final String mDbName;
    private final int mDbVersion;
    private SQLiteOpenHelper mOpenHelper;

    protected DatabaseContentProvider(String dbName, int dbVersion) {
        mDbName = dbName;
        mDbVersion = dbVersion;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDbName, null, mDbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                bootstrapDatabase(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (!upgradeDatabase(db, oldVersion, newVersion)) {
                    Logger.w(TAG, "Database ", mDbName, " not upgraded from version ", oldVersion,
                            " to ", newVersion);
                }
            }
        };
        return onCreateInternal();
    }

    /**
     * Called from onCreate once the database helper exists; the database itself is opened on
     * first use.
     */
    protected abstract boolean onCreateInternal();

    /**
     * Creates the schema of a new database. Subclasses add their tables after calling this.
     */
    protected void bootstrapDatabase(SQLiteDatabase db) {
        Logger.i(TAG, "Creating database ", mDbName, " version ", mDbVersion);
    }

    /**
     * Brings the schema of an existing database from oldVersion to newVersion; false when it
     * could not.
     */
    protected abstract boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract Cursor queryInternal(SQLiteDatabase db, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder);

    protected abstract Uri insertInternal(SQLiteDatabase db, Uri uri, ContentValues values);

    protected abstract int updateInternal(SQLiteDatabase db, Uri uri, ContentValues values,
            String selection, String[] selectionArgs);

    protected abstract int deleteInternal(SQLiteDatabase db, Uri uri, String selection,
            String[] selectionArgs);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryInternal(mOpenHelper.getReadableDatabase(), uri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insertInternal(mOpenHelper.getWritableDatabase(), uri, values);
        if (result != null) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = updateInternal(mOpenHelper.getWritableDatabase(), uri, values, selection,
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = deleteInternal(mOpenHelper.getWritableDatabase(), uri, selection,
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Reports a change that an insert, update or delete made through the uri.
     */
    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
