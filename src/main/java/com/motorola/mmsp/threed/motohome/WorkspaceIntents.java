/*
 * Turns shortcut install, uninstall and modify broadcasts into changes to the launcher's favorites
 * table. The Receiver copies each matching broadcast into a start request for the Service. The
 * Service picks a ShortcutRunnable subclass by action, gives it the extras and hands it to
 * UIThreads.executors. Modify and uninstall find rows by the flattened shortcut intent and change
 * or delete each match. Install searches a 4x4 grid for a free cell, first on the requested or
 * current screen and then on the others. Toast feedback goes back through a Handler created when
 * the runnable is set up.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.motorola.mmsp.threed.provider.LauncherSettings;
import com.motorola.mmsp.threed.util.Logger;
import com.motorola.mmsp.threed.util.concurrent.UIThreads;

public class WorkspaceIntents {
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    public static final String ACTION_MODIFY_SHORTCUT = "com.android.launcher.action.MODIFY_SHORTCUT";

    private static final String TAG = "Launcher";

    /**
     * Starts the Service with a copy of the broadcast, so action and extras are kept. Any other
     * action is only logged.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_INSTALL_SHORTCUT.equals(action) || ACTION_UNINSTALL_SHORTCUT.equals(action) || ACTION_MODIFY_SHORTCUT.equals(action)) {
                context.startService(new Intent(intent).setClass(context, Service.class));
                return;
            }
            Logger.w(TAG, "Unknown action ", action);
        }
    }

    /**
     * Returns START_NOT_STICKY, so the system does not recreate the service with a null intent
     * after killing it. Work runs only when the action is known and the intent carries extras.
     * Without extras the request is dropped silently.
     */
    public static class Service extends android.app.Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            ShortcutRunnable runnable = null;
            String action = intent.getAction();
            if (ACTION_INSTALL_SHORTCUT.equals(action)) {
                runnable = new InstallRunnable();
            } else if (ACTION_UNINSTALL_SHORTCUT.equals(action)) {
                runnable = new UninstallRunnable();
            } else if (ACTION_MODIFY_SHORTCUT.equals(action)) {
                runnable = new ModifyRunnable();
            }
            if (runnable != null && intent.getExtras() != null) {
                runnable.init(this, intent.getExtras());
                UIThreads.executors.execute(runnable);
            }
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Created inside init, which runs from onStartCommand on the service's main thread, so the
     * no-argument Handler binds to that thread's Looper. That lets runnables on other threads show
     * toasts. msg.obj carries the shortcut name for MSG_SHORTCUT_INSTALLED.
     */
    private static class ToastHandler extends Handler {

        private static final int MSG_SHORTCUT_INSTALLED = 1;
        private static final int MSG_SHORTCUT_OUT_OF_SPACE = 2;

        Context mContext;

        private void setContext(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHORTCUT_INSTALLED:
                    showToast(mContext.getString(R.string.shortcut_installed, (String) msg.obj));
                    break;
                case MSG_SHORTCUT_OUT_OF_SPACE:
                    showToast(mContext.getString(R.string.out_of_space));
            }
        }

        protected void showToast(String text) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * init must be called before run, because every subclass reads mContext, mExtras and mHandler.
     * mCoordinates is filled by a successful findEmptyCell and read right after by
     * installShortcut.
     */
    abstract static class ShortcutRunnable implements Runnable {

        protected Context mContext;
        protected Bundle mExtras;
        protected final int[] mCoordinates = new int[2];
        protected ToastHandler mHandler;

        void init(Context context, Bundle extras) {
            mContext = context;
            mExtras = extras;
            mHandler = new ToastHandler();
            mHandler.setContext(context);
        }

        protected WorkspaceModel getModel() {
            HomeApplication app = (HomeApplication) mContext.getApplicationContext();
            return app.getModel();
        }

        /**
         * Returns null when the extras have no EXTRA_SHORTCUT_INTENT. Otherwise it matches
         * favorites whose intent column equals intent.toUri(0) exactly, so a shortcut stored in
         * another URI form is not found. sArg1 is a shared static array, filled just before the
         * query.
         */
        protected Cursor queryIntent() {
            Intent intent = mExtras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
            if (intent == null) {
                return null;
            }

            sArg1[0] = intent.toUri(0);
            ContentResolver cr = mContext.getContentResolver();
            return cr.query(LauncherSettings.Favorites.CONTENT_URI, sIntentProjection, sWhereIntent, sArg1, null);
        }
    }

    public static class ModifyRunnable extends ShortcutRunnable {

        @Override
        public void run() {
            final ContentValues values = new ContentValues();

            // A name is applied only when non-empty and an icon only when present. With neither,
            // the method returns without touching the database.
            CharSequence newName = mExtras.getCharSequence(Intent.EXTRA_SHORTCUT_NAME);
            Intent.ShortcutIconResource newIcon = mExtras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

            if (!TextUtils.isEmpty(newName)) {
                values.put("title", newName.toString());
            }

            if (newIcon != null) {
                values.put("iconResource", newIcon.resourceName);
            }

            if (values.size() == 0) {
                Logger.w(TAG, "Nothing to update in shortcut");
                return;
            }

            final ContentResolver cr = mContext.getContentResolver();
            final Cursor cursor = queryIntent();
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            // Each matching row is updated on its own URI. If one row fails, it is
                            // logged and the loop goes on with the next rows.
                            final Uri uri = LauncherSettings.Favorites.getContentUri(cursor.getLong(INTENT_PROJ_ID), false);
                            cr.update(uri, values, null, null);
                            cr.notifyChange(LauncherSettings.Favorites.CONTENT_URI, null);
                        } catch (Exception e) {
                            Logger.w(TAG, "Couldn't update shortcut", e);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static class UninstallRunnable extends ShortcutRunnable {

        @Override
        public void run() {
            final ContentResolver cr = mContext.getContentResolver();
            final Cursor cursor = queryIntent();
            try {
                if (cursor != null) {
                    // Deletes every row whose intent matches, so duplicate shortcuts are all
                    // removed. A failure on one row does not stop the others.
                    while (cursor.moveToNext()) {
                        try {
                            final Uri uri = LauncherSettings.Favorites.getContentUri(cursor.getLong(INTENT_PROJ_ID), false);
                            cr.delete(uri, null, null);
                            cr.notifyChange(LauncherSettings.Favorites.CONTENT_URI, null);
                        } catch (Exception e) {
                            Logger.w(TAG, "Couldn't delete shortcut", e);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static class InstallRunnable extends ShortcutRunnable {

        @Override
        public void run() {

            boolean installed = false;
            if (mExtras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT) == null) {
                return;
            }

            // A screen of -1 means none was requested, and the current screen is used with no
            // preferred cell. A requested cell outside 0..3 resets both coordinates to -1. For
            // example, screen=1 with cellX=5 searches screen 1 starting from (0,0).
            int homeScreen = mExtras.getInt("screen", -1);
            int cellX = -1;
            int cellY = -1;
            if (homeScreen != -1) {
                cellX = mExtras.getInt("cellX", -1);
                cellY = mExtras.getInt("cellY", -1);
                if (cellX < 0 || cellX >= 4 || cellY < 0 || cellY >= 4) {
                    cellX = cellY = -1;
                }
            } else {
                homeScreen = HomeActivity.getScreen(mContext);
            }

            installed = installShortcut(homeScreen, cellX, cellY);

            // The fallback tries screens 0..n-1 in order, skipping the one already tried, with no
            // preferred cell. It stops at the first screen with room.
            if (!installed) {
                int i = 0;
                int n = HomeActivity.getScreenCount(mContext);
                while (i < n) {
                    if (i != homeScreen) {
                        installed = installShortcut(i, -1, -1);
                        if (installed) {
                            break;
                        }
                    }
                    ++i;
                }
            }

            if (!installed) {
                mHandler.sendMessage(mHandler.obtainMessage(ToastHandler.MSG_SHORTCUT_OUT_OF_SPACE));
            }
        }

        /**
         * Finds the cell first, then builds a CellInfo from mCoordinates. The intent gets
         * ACTION_VIEW only when it has no action. It then asks the model to add the shortcut from
         * the extras and posts the installed toast with the shortcut name.
         */
        private boolean installShortcut(int screen, int x, int y) {
            if (findEmptyCell(screen, x, y)) {
                WorkspacePanelView.CellInfo cellInfo = new WorkspacePanelView.CellInfo();
                cellInfo.cellX = mCoordinates[0];
                cellInfo.cellY = mCoordinates[1];
                cellInfo.screen = screen;
                Intent intent = mExtras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
                if (intent.getAction() == null) {
                    intent.setAction(Intent.ACTION_VIEW);
                }
                getModel().addShortcut(mContext, mExtras, cellInfo, true);
                String name = mExtras.getString(Intent.EXTRA_SHORTCUT_NAME);
                mHandler.sendMessage(mHandler.obtainMessage(ToastHandler.MSG_SHORTCUT_INSTALLED, name));
                return true;
            }
            return false;
        }

        /**
         * Builds a 4x4 occupancy map for the current profile and screen. Rows positioned off the
         * grid are skipped. A row's span is clipped at the edge: cellX=2, cellY=3, spanX=3,
         * spanY=2 marks only (2,3) and (3,3). Any exception while reading, including a null
         * cursor, makes the screen count as full.
         */
        private boolean findEmptyCell(int screen, int x, int y) {
            int profile = ProfileUtils.getCurrentProfile(mContext);
            boolean occupied[][] = new boolean[4][4];
            ContentResolver cr = mContext.getContentResolver();

            sArgs[0] = String.valueOf(profile);
            sArgs[1] = String.valueOf(screen);

            Cursor cursor = cr.query(LauncherSettings.Favorites.CONTENT_URI, sLocationProjection, sWhereProfileAndScreen, sArgs, null);
            try {
                while (cursor.moveToNext()) {
                    int cellX = cursor.getInt(LOC_PROJ_CELLX);
                    int cellY = cursor.getInt(LOC_PROJ_CELLY);
                    if (cellY < 0 || cellX < 0 || cellX >= 4 || cellY >= 4) {
                        continue;
                    }

                    int spanX = cursor.getInt(LOC_PROJ_SPANX);
                    int spanY = cursor.getInt(LOC_PROJ_SPANY);

                    for (int tmpX = cellX; tmpX < cellX + spanX && tmpX < 4; ++tmpX) {
                        for (int tmpY = cellY; tmpY < cellY + spanY && tmpY < 4; ++tmpY) {
                            occupied[tmpX][tmpY] = true;
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            CellGrid cellGrid = new CellGrid(4, 4, occupied);
            // A start coordinate of -1 means no preference and is clamped to 0.
            x = Math.max(0, x);
            y = Math.max(0, y);
            return cellGrid.findNearestBlock(x, y, 1, 1, 0, mCoordinates);
        }
    }

    static final String sWhereIntent = "intent=?";
    static final String sWhereProfileAndScreen = "profileNum=? AND screen=?";

    static final String[] sIntentProjection = {
        "_id",
        "title",
        "intent"};

    /**
     * These indexes must match the column order of sIntentProjection.
     */
    static final int INTENT_PROJ_ID = 0;
    static final int INTENT_PROJ_TITLE = 1;
    static final int INTENT_PROJ_INTENT = 2;

    /**
     * These indexes must match the column order of sLocationProjection.
     */
    static final int LOC_PROJ_SCREEN = 0;
    static final int LOC_PROJ_CELLX = 1;
    static final int LOC_PROJ_CELLY = 2;
    static final int LOC_PROJ_SPANX = 3;
    static final int LOC_PROJ_SPANY = 4;
    static final int LOC_PROJ_PROFILENUM = 5;

    static final String[] sLocationProjection = {"screen", "cellX", "cellY", "spanX", "spanY", "profileNum",};

    /**
     * Reusable selection-argument arrays. Each one is overwritten right before the query that uses
     * it.
     */
    static final String[] sArg1 = new String[1];
    static final String[] sArgs = new String[2];

}
