package com.motorola.mmsp.threed.util.os;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.motorola.mmsp.threed.util.Logger;

/**
 * This class takes care of utility methods related to Device Storage.
 */

public class StorageUtil {

    private static final String TAG = StorageUtil.class.getSimpleName();

    /**
     * The broadcast action that will be broadcasted when device storage is
     * full
     */
    private static final String ACTION_DEVICE_STORAGE_FULL = "com.motorola.mmsp.threed.service.blur.Actions.DEVICE_STORAGE_FULL";

    /**
     * Sends device storage full broadcast.
     * 
     * @param context
     */

    public static final void sendStorageFullIntent(Context context) {
        Intent fullStorageIntent = new Intent(ACTION_DEVICE_STORAGE_FULL);
        context.sendBroadcast(fullStorageIntent);
    }

    /**
     * This method wraps SQlite end transaction API. It catches
     * SQLiteFullException, sends a storage full broadcast and rethrows it.
     * 
     * @param db
     * @param context
     * @throws SQLiteFullException
     */

    public static void endTransaction(SQLiteDatabase db, Context context) {
        try {
            // A null database or one with no open transaction is a no-op, and no broadcast is
            // sent.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (SQLiteFullException se) {
            Logger.e(TAG, se, "Storage is full.");
            //If storage is full, send a broadcast.
            sendStorageFullIntent(context);
            // The first endTransaction threw, so the transaction may still be open; this second
            // attempt tries to close it. When the failed end was the outermost one, no transaction
            // is left and the retry throws IllegalStateException.
            try {
                db.endTransaction();
            } catch (SQLiteException | IllegalStateException e) {
                // Ignored
            }
            // Errors from the retry are discarded so the caller always receives the original
            // SQLiteFullException.
            throw se;
        }
    }
}
