package com.motorola.mmsp.threed.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The home screen's settings as WorkspaceProvider serves them.
 */
public class LauncherSettings {
    public static final String AUTHORITY = "com.motorola.mmsp.threed.motohome.settings";

    /**
     * The items of the home screens, one row each: desktop items (container -100), hotseat items
     * (container -200, slot in cellX) and the contents of user folders (container = the folder's
     * _id), for every profile (profileNum).
     */
    public static final class Favorites implements BaseColumns {
        public static final String TABLE = "favorites";

        /**
         * A change through a URI with notify=false is not reported to the observers.
         */
        public static final String PARAMETER_NOTIFY = "notify";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE
                + "?" + PARAMETER_NOTIFY + "=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE + "?" + PARAMETER_NOTIFY + "=false");

        public static final String TITLE = "title";
        /**
         * The intent as Intent.toUri(0); for a 3D widget its UID.
         */
        public static final String INTENT = "intent";
        /**
         * The icon's resource name, package:type/entry.
         */
        public static final String ICON_RESOURCE = "iconResource";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String PROFILE_NUM = "profileNum";
        public static final String ITEM_TYPE = "itemType";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String ITEM_DATA = "itemData";
        public static final String DISPLAY_MODE = "displayMode";

        private Favorites() {
        }

        /**
         * The URI of one row.
         */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE + "/" + id + "?"
                    + PARAMETER_NOTIFY + "=" + notify);
        }
    }

    private LauncherSettings() {
    }
}
