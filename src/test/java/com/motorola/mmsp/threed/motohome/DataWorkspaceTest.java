/*
 * Tests the workspace data layer of HomeApplication under Robolectric: the model loading favorites
 * from its provider, shortcut install, uninstall and modify broadcasts, package removal, and
 * saving and restoring a profile's workspace as JSON. setUp makes profile 0 current, registers
 * Bound as the model's callbacks and runs a first load; tests then change provider rows or send
 * broadcasts, call setWorkspaceDirty and startLoader again where a reload is wanted, and check
 * both the provider rows and the items last bound to Bound. Work crosses the main looper, the
 * shortcut executor and the model's own thread, so each asynchronous step ends with settle.
 */
package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.motorola.mmsp.threed.apps.AppsList;
import com.motorola.mmsp.threed.provider.DeviceSetup;
import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The workspace data through HomeApplication as the manifest names it: the model and its
 * provider, the shortcut broadcasts, the package broadcasts and the profile's saved workspace.
 */
@RunWith(RobolectricTestRunner.class)
public class DataWorkspaceTest {

    /**
     * Flattened component in short form; launchUri unflattens it into the launcher intent the
     * default items store.
     */
    private static final String CAMERA = "com.android.camera/.Camera";

    private HomeApplication mApp;
    private ContentResolver mResolver;
    /**
     * Registered as the model's callbacks in setUp; tests read the latest bind from it.
     */
    private final Bound mBound = new Bound();

    /** The home screen's side of the model: keeps what was bound last. */
    static class Bound implements WorkspaceModel.Callbacks {
        /**
         * Replaced on each bindItems call, so it holds only the latest bind; null until the model
         * first binds.
         */
        ArrayList<ItemInfo> items;

        public void bindItems(ArrayList<ItemInfo> items) {
            this.items = items;
        }

        /**
         * Stub answers: no panels, screen 0 current and no thumbnail, enough for the model to load
         * and bind.
         */
        public int getWorkspacePanelCount() {
            return 0;
        }

        public int getCurrentWorkspaceScreen() {
            return 0;
        }

        public Bitmap createPanelThumbnail(int screen, int width, int height) {
            return null;
        }

        /**
         * Matches by the exact string of intent.toUri(0), so callers must build the URI the same
         * way, through launchUri or shortcut(...).toUri(0); returns the first match, or null when
         * none is bound.
         */
        ShortcutInfo find(String intentUri) {
            for (ItemInfo item : items) {
                if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent.toUri(0).equals(intentUri)) {
                    return (ShortcutInfo) item;
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = (HomeApplication) RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // Makes profile 0 current before loading, so the default items are filed under PROFILE_NUM
        // 0, which the tests query.
        ProfileUtils.setCurrentProfile(mApp, 0);
        mApp.getModel().setCallbacks(mBound);
        // The only load with true; every later reload in these tests marks the workspace dirty and
        // passes false.
        mApp.getModel().startLoader(mApp, true);
        settle();
    }

    /** Lets the main thread, the shortcut executor and the model's thread run out. */
    private void settle() throws InterruptedException {
        // Three rounds, so that work one stage hands to another (main looper, executor, model
        // thread) also runs; a chain of more hand-offs than that would stay pending.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            HomeHost.waitForExecutor();
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch model = new CountDownLatch(1);
            // A marker posted with zero delay on the model's thread; its countdown shows the model
            // has reached it, and assertTrue fails the test if that takes over 10 seconds.
            mApp.getModel().postDelayed(new Runnable() {
                public void run() {
                    model.countDown();
                }
            }, 0);
            assertTrue(model.await(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String launchUri(String component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(ComponentName.unflattenFromString(component));
        // The flags are part of the URI string, so they must match the stored intents exactly or
        // find and rows see nothing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent.toUri(0);
    }

    /** The rows with the intent: screen, cellX, cellY, title each. */
    private ArrayList<String> rows(String intentUri) {
        ArrayList<String> result = new ArrayList<String>();
        // Ordered by _ID, so rows come in insertion order; each becomes
        // "screen,cellX,cellY,title", e.g. News at screen 2, cell (0,2) gives "2,0,2,News".
        Cursor c = mResolver.query(Favorites.CONTENT_URI,
                new String[] { Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY, Favorites.TITLE },
                Favorites.INTENT + "=?", new String[] { intentUri }, Favorites._ID);
        while (c.moveToNext()) {
            result.add(c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getString(3));
        }
        c.close();
        return result;
    }

    private int count(String selection, String... args) {
        Cursor c = mResolver.query(Favorites.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    // ------------------------------------------------------------------ first start

    @Test
    public void firstStartFillsFavoritesFromDesktopItensAndSecondLoadReadsProvider() throws Exception {
        // the default profile's six items, three of them in the hotseat slots
        assertEquals(6, mBound.items.size());
        // The six bound items are also in the provider as rows of profile 0.
        assertEquals(6, count(Favorites.PROFILE_NUM + "=?", "0"));
        String[] hotSeats = { "com.android.contacts/.DialtactsActivity",
                "com.android.browser/.BrowserActivity", "com.android.mms/.ui.ConversationList" };
        // Hotseat items sit in container -200, and each one's slot is its cellX: DialtactsActivity
        // 0, BrowserActivity 1, ConversationList 2.
        for (int slot = 0; slot < 3; slot++) {
            ShortcutInfo info = mBound.find(launchUri(hotSeats[slot]));
            assertEquals(-200L, info.container);
            assertEquals(slot, info.cellX);
        }
        ShortcutInfo camera = mBound.find(launchUri(CAMERA));
        assertEquals(-100L, camera.container);
        assertEquals(2, camera.screen);

        // the second load takes the rows as they are now, not the resource again
        WorkspaceModel.moveItemInDatabase(mApp, camera, -100L, 4, 3, 3);
        // Marking the workspace dirty before startLoader(false) makes the loader read the rows
        // again.
        mApp.getModel().setWorkspaceDirty();
        mApp.getModel().startLoader(mApp, false);
        settle();
        assertEquals(6, mBound.items.size());
        camera = mBound.find(launchUri(CAMERA));
        assertEquals(4, camera.screen);
        assertEquals(3, camera.cellX);
        assertEquals(3, camera.cellY);
    }

    @Test
    public void emptyHotSeatSlotGetsTheDefaultItemAgain() throws Exception {
        String browser = launchUri("com.android.browser/.BrowserActivity");
        WorkspaceModel.deleteHotSeatItems(mApp, -200, 1, 0);
        assertEquals(0, rows(browser).size());

        mApp.getModel().setWorkspaceDirty();
        mApp.getModel().startLoader(mApp, false);
        settle();
        // The reload refills the emptied slot with the default browser at cellX 1.
        assertEquals(1, rows(browser).size());
        assertEquals(1, mBound.find(browser).cellX);
    }

    // ------------------------------------------------------------------ shortcut broadcasts

    private static Intent shortcut(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The broadcast as a client sends it, through the receiver and the service it starts. */
    private void send(String action, Intent shortcut, String name, int screen, int cellX, int cellY)
            throws Exception {
        // setPackage keeps the broadcast to this app's own receiver.
        Intent intent = new Intent(action).setPackage(mApp.getPackageName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        if (name != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        }
        // A negative screen sends no position extras, so the handler picks a cell itself.
        if (screen >= 0) {
            intent.putExtra("screen", screen);
            intent.putExtra("cellX", cellX);
            intent.putExtra("cellY", cellY);
        }
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver hands each broadcast to a service; exactly one must be started and run
        // before settling.
        assertEquals(1, HomeHost.runWorkspaceServices(mApp));
        settle();
    }

    /**
     * Fills every cell of a 4 by 4 grid on the screen with a one-cell filler shortcut of profile
     * 0, written straight into the provider.
     */
    private void occupy(int screen) {
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                ContentValues values = new ContentValues();
                values.put(Favorites.ITEM_TYPE, 1);
                values.put(Favorites.CONTAINER, -100);
                values.put(Favorites.SCREEN, screen);
                values.put(Favorites.CELLX, x);
                values.put(Favorites.CELLY, y);
                values.put(Favorites.SPANX, 1);
                values.put(Favorites.SPANY, 1);
                values.put(Favorites.PROFILE_NUM, 0);
                values.put(Favorites.INTENT, shortcut("filler:" + screen).toUri(0));
                mResolver.insert(Favorites.CONTENT_URI_NO_NOTIFICATION, values);
            }
        }
    }

    @Test
    public void installLandsInTheRequestedFreeCellOfColumnZero() throws Exception {
        Intent news = shortcut("http://example.com/news");
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, news, "News", 2, 0, 2);

        assertEquals("[2,0,2,News]", rows(news.toUri(0)).toString());
        assertEquals("Shortcut \"News\" added to the home screen.", ShadowToast.getTextOfLatestToast());
        // the provider's change reloads the model, which binds the shortcut too
        ShortcutInfo bound = mBound.find(news.toUri(0));
        assertEquals("News", bound.title);
        assertEquals(0, bound.cellX);
        assertEquals(2, bound.cellY);
    }

    @Test
    public void installInATakenCellOrOnAFullScreenFindsAFreeCellElseShowsOutOfSpace() throws Exception {
        // the default items hold (0,0), (1,0) and (3,0) of screen 2: the nearest free cell
        Intent news = shortcut("http://example.com/news");
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, news, "News", 2, 1, 0);
        assertEquals("[2,2,0,News]", rows(news.toUri(0)).toString());

        // a full screen: another screen
        occupy(2);
        Intent mail = shortcut("http://example.com/mail");
        // Screen 2 is now full, so Mail goes to cell (0,0) of screen 0 instead of its requested
        // place.
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, mail, "Mail", 2, 1, 1);
        assertEquals("[0,0,0,Mail]", rows(mail.toUri(0)).toString());

        // every screen full: nowhere
        for (int screen = 0; screen < HomeActivity.getScreenCount(mApp); screen++) {
            occupy(screen);
        }
        Intent chess = shortcut("http://example.com/chess");
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, chess, "Chess", -1, 0, 0);
        assertEquals(0, rows(chess.toUri(0)).size());
        assertEquals(mApp.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallRemovesEveryRowOfTheIntentAndModifyRenames() throws Exception {
        Intent news = shortcut("http://example.com/news");
        Intent mail = shortcut("http://example.com/mail");
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, news, "News", -1, 0, 0);
        // Installing the same intent twice adds a second row rather than reusing the first.
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, news, "News", -1, 0, 0);
        send(WorkspaceIntents.ACTION_INSTALL_SHORTCUT, mail, "Mail", -1, 0, 0);
        assertEquals(2, rows(news.toUri(0)).size());

        // Uninstall matches by intent only, with no name, and removes both News rows and the bound
        // item.
        send(WorkspaceIntents.ACTION_UNINSTALL_SHORTCUT, news, null, -1, 0, 0);
        assertEquals(0, rows(news.toUri(0)).size());
        assertNull(mBound.find(news.toUri(0)));

        // Modify finds the Mail row by its intent and changes its title in the provider and in the
        // bound item.
        send(WorkspaceIntents.ACTION_MODIFY_SHORTCUT, mail, "Post", -1, 0, 0);
        assertTrue(rows(mail.toUri(0)).get(0).endsWith(",Post"));
        assertEquals("Post", mBound.find(mail.toUri(0)).title);
    }

    @Test
    public void anInstallWithoutExtrasOrWithoutAShortcutIntentAddsNothingAndCrashesNothing() throws Exception {
        // Errors thrown on the executor or model threads would not fail the test, so a default
        // handler collects them; finally restores the old one so later tests keep it.
        final ArrayList<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            int before = count(null);
            Intent install = new Intent(WorkspaceIntents.ACTION_INSTALL_SHORTCUT).setPackage(mApp.getPackageName());
            // One broadcast with no extras at all and one with a name but no shortcut intent.
            mApp.sendBroadcast(install);
            mApp.sendBroadcast(new Intent(install).putExtra(Intent.EXTRA_SHORTCUT_NAME, "News"));
            shadowOf(Looper.getMainLooper()).idle();
            // Each bad broadcast still starts its service, two in all; the checks below show
            // neither added a row or crashed.
            assertEquals(2, HomeHost.runWorkspaceServices(mApp));
            settle();
            assertEquals("[]", crashes.toString());
            assertEquals(before, count(null));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    // ------------------------------------------------------------------ package removed

    @Test
    public void packageRemovedDropsItsActivitiesAndItems() throws Exception {
        ComponentName camera = ComponentName.unflattenFromString(CAMERA);
        // Camera becomes an installed app; it is also one of the six default items, so one row
        // holds its launch intent.
        HomeHost.addApp(mApp, camera, "Camera", false);
        AppsList apps = mApp.getAppsList();
        apps.loadApps(true, null);
        assertTrue(names(apps).contains(camera));
        assertEquals(1, rows(launchUri(CAMERA)).size());

        // The package manager drops the package first, then the broadcast carries its name in the
        // package: URI.
        shadowOf(mApp.getPackageManager()).removePackage("com.android.camera");
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.android.camera")));
        settle();

        assertFalse(names(apps).contains(camera));
        assertEquals(0, rows(launchUri(CAMERA)).size());
        assertNull(mBound.find(launchUri(CAMERA)));
        assertEquals(5, mBound.items.size());
    }

    private static ArrayList<ComponentName> names(AppsList apps) {
        ArrayList<ComponentName> result = new ArrayList<ComponentName>();
        for (ApplicationInfo app : apps.data) {
            result.add(app.componentName);
        }
        return result;
    }

    // ------------------------------------------------------------------ profile workspace JSON

    @Test
    public void savedWorkspaceLoadsBackAsTheSameItems() throws Exception {
        UserFolderInfo folder = new UserFolderInfo();
        folder.title = "Games";
        // A folder on the workspace, container -100, screen 1, cell (2,3).
        WorkspaceModel.addItemToDatabase(mApp, folder, -100L, 1, 2, 3, false);
        ShortcutInfo inFolder = new ShortcutInfo();
        inFolder.title = "Chess";
        inFolder.intent = shortcut("http://example.com/chess");
        // The shortcut is filed under folder.id, so the folder has to be added first.
        WorkspaceModel.addItemToDatabase(mApp, inFolder, folder.id, 0, 0, 0, false);
        mApp.getModel().setWorkspaceDirty();
        mApp.getModel().startLoader(mApp, false);
        settle();
        String before = describe(mBound.items);

        // saved with no home screen shown, so without panel thumbnails
        mApp.getModel().setCallbacks(null);
        mApp.getModel().saveCurrentProfileInfo(mApp);
        mApp.getModel().setCallbacks(mBound);
        String json = DeviceSetup.AppSettings.getAppSettings(mResolver,
                ProfileUtils.appSettingsWorkspaceKey(0));
        // Eight entries: the six default items, the folder and the shortcut inside it.
        assertEquals(8, new JSONArray(json).length());

        // without rows, the profile's items come from its saved workspace
        mResolver.delete(Favorites.CONTENT_URI_NO_NOTIFICATION, Favorites.PROFILE_NUM + "=?",
                new String[] { "0" });
        mApp.getModel().setWorkspaceDirty();
        mApp.getModel().startLoader(mApp, false);
        settle();
        assertEquals(before, describe(mBound.items));
        // The load from JSON also writes the eight rows back into the provider.
        assertEquals(8, count(Favorites.PROFILE_NUM + "=?", "0"));
    }

    /** The items as text, a folder with its contents. */
    private static String describe(ArrayList<ItemInfo> items) {
        StringBuilder sb = new StringBuilder();
        for (ItemInfo item : items) {
            sb.append(item.itemType).append(' ').append(item.container).append(' ')
                    .append(item.screen).append(' ').append(item.cellX).append(' ')
                    .append(item.cellY).append(' ').append(item.spanX).append(' ')
                    .append(item.spanY);
            if (item instanceof ShortcutInfo) {
                sb.append(' ').append(((ShortcutInfo) item).title).append(' ')
                        .append(((ShortcutInfo) item).intent.toUri(0));
            }
            if (item instanceof UserFolderInfo) {
                sb.append(' ').append(((UserFolderInfo) item).title).append(" [");
                for (ShortcutInfo info : ((UserFolderInfo) item).contents) {
                    sb.append(info.title).append(' ').append(info.intent.toUri(0));
                }
                sb.append(']');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
