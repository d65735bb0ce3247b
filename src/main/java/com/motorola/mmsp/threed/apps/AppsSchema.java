package com.motorola.mmsp.threed.apps;

import android.net.Uri;

/**
 * Tables of the app tray database served by AppsProvider: the groups, the apps known to the tray
 * and the membership of apps in groups.
 */
public final class AppsSchema {

    static final String AUTHORITY = "com.motorola.mmsp.threed.apps";

    private AppsSchema() {
    }

    public static final class Groups {
        static final String TABLE = "groups";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        /**
         * Read by index: 0 _id, 1 name, 2 type, 3 sort, 4 icon_set.
         */
        public static final String[] PROJECTION = {
            "_id", "name", "type", "sort", "icon_set"
        };

        /**
         * Names of the sort values, parallel to the entries of apps_group_sort_options.
         */
        public static final String[] SORT_NAMES = {
            "name", "recent"
        };

        /**
         * Names of the icon sets, in the order of the icon arrays in AppsView.
         */
        public static final String[] ICON_SET_NAMES = {
            "all", "recent", "downloaded", "generic", "calendar", "camcorder", "camera", "chat",
            "drink", "favorites", "finance", "fitness", "food", "games", "globe", "love", "movies",
            "music", "navigation", "smiley", "social", "travel", "utilities", "weather"
        };

        private Groups() {
        }
    }

    public static final class Members {
        static final String TABLE = "members";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        /**
         * Read by index: 0 _id, 1 apps_id, 2 groups_id.
         */
        public static final String[] PROJECTION = {
            "_id", "apps_id", "groups_id"
        };

        private Members() {
        }
    }

    public static final class Apps {
        static final String TABLE = "apps";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        /**
         * Read by index: 0 _id, 1 component (a flattened ComponentName), 2 last_used (the time
         * of the last launch from the tray, 0 for never).
         */
        public static final String[] PROJECTION = {
            "_id", "component", "last_used"
        };

        private Apps() {
        }
    }
}
