package com.motorola.mmsp.threed.provider;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The device setup data: app settings kept by ProfileProvider, and what the vendor's sign-in
 * service knows about the cloud account and its services. That service is not part of this
 * project; the answers about it come from what the Android host holds.
 */
public final class DeviceSetup {

    /**
     * The sign-in service, which owns the cloud account type and the active services provider.
     */
    private static final String SIGN_IN_SERVICE = "com.motorola.mmsp.threed.service.blur";

    private DeviceSetup() {
    }

    /**
     * Settings as name/value rows, one row per name.
     */
    public static final class AppSettings {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + ProfileProvider.DEVICE_SETUP_AUTHORITY + "/app_settings");

        private static final String NAME = "name";
        private static final String VALUE = "value";

        private AppSettings() {
        }

        /**
         * The value of the setting with that name, or null when there is none.
         */
        public static String getAppSettings(ContentResolver cr, String name) {
            Cursor c = cr.query(CONTENT_URI, new String[] {
                VALUE
            }, NAME + " = ?", new String[] {
                name
            }, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }

        /**
         * Stores the value under the name; the provider replaces a setting of the same name.
         */
        public static void setAppSettings(ContentResolver cr, String name, String value) {
            ContentValues values = new ContentValues(2);
            values.put(NAME, name);
            values.put(VALUE, value);
            cr.insert(CONTENT_URI, values);
        }
    }

    public static final class Accounts {

        private static final String ACCOUNT_TYPE = SIGN_IN_SERVICE;

        private Accounts() {
        }

        /**
         * True when the host holds a cloud account of the sign-in service.
         */
        public static boolean hasBlurAccount(Context context) {
            return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
        }
    }

    public static final class ActiveServices {

        private static final Uri CONTENT_URI = Uri.parse("content://" + SIGN_IN_SERVICE
                + ".activeservices/capabilities");

        private ActiveServices() {
        }

        /**
         * True when the sign-in service reports the capability as active. Without that service
         * on the host the query gives no cursor and the answer is false.
         */
        public static boolean hasCapability(ContentResolver cr, int capability) {
            Cursor c = cr.query(CONTENT_URI, null, "capability = ?", new String[] {
                Integer.toString(capability)
            }, null);
            if (c == null) {
                return false;
            }
            try {
                return c.getCount() > 0;
            } finally {
                c.close();
            }
        }
    }
}
