package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmetia.sleekui.MMotionEvent;
import evmetia.sleekui.MWidget;
import standin.plugin.StandInWidgetPlugin;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.SurfaceShadow.class)
public class WidgetsTest {
    private static final String STAND_IN = StandInWidgetPlugin.Creator.class.getName();

    private Context mApp;
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;

    @Before
    public void start() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mController = HomeHost.start(mApp);
        mHome = mController.get();
    }

    @Test
    public void theBrowserListsTheProvidersAndThe3DWidgetsAndAFlingMovesBetweenThem() throws Exception {
        installProvider(mApp.getPackageName(), "Clock", 150, 80);
        installProvider("com.example.weather", "Weather", 150, 80);
        loadPlugin(mHome);

        WidgetBrowser browser = openBrowser().get();
        assertEquals("1/3", indicator(browser));
        assertEquals("Clock", shownName(browser));

        fling(browser, -1);
        assertEquals("2/3", indicator(browser));
        assertEquals("Weather", shownName(browser));
        fling(browser, -1);
        assertEquals("3/3", indicator(browser));
        assertEquals("Stand-in 3D widget", shownName(browser));
        // the list wraps around, both ways
        fling(browser, -1);
        assertEquals("1/3", indicator(browser));
        assertEquals("Clock", shownName(browser));
        fling(browser, 1);
        assertEquals("3/3", indicator(browser));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void anAddedAppWidgetTakesItsCellsIsStoredAndComesBackAfterARestart() throws Exception {
        AppWidgetProviderInfo clock = installProvider(mApp.getPackageName(), "Clock", 150, 80);

        ActivityController<WidgetBrowser> browser = openBrowser();
        click(browser.get(), R.id.widget_browser_add_button_id);
        returnResult(browser.get());

        HomeAppWidgetHostView view = (HomeAppWidgetHostView) onlyWidget(currentPanel(mHome));
        HomeAppWidgetInfo info = (HomeAppWidgetInfo) view.getTag();
        assertEquals(clock.provider, view.getAppWidgetInfo().provider);
        assertEquals(info.appWidgetId, view.getAppWidgetId());
        assertEquals(2, info.spanX);
        assertEquals(1, info.spanY);
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) view.getLayoutParams();
        assertEquals(info.cellX, lp.cellX);
        assertEquals(info.cellY, lp.cellY);
        assertEquals(2, lp.cellHSpan);
        assertEquals(1, lp.cellVSpan);
        assertEquals(clock.provider, appWidgetManager().getAppWidgetInfo(info.appWidgetId).provider);
        assertEquals("4/" + info.appWidgetId + "/" + info.screen + "/" + info.cellX + "/" + info.cellY,
                row(info.id, Favorites.APPWIDGET_ID));

        restart();
        HomeAppWidgetHostView restored = (HomeAppWidgetHostView) onlyWidget(currentPanel(mHome));
        HomeAppWidgetInfo restoredInfo = (HomeAppWidgetInfo) restored.getTag();
        assertEquals(info.appWidgetId, restored.getAppWidgetId());
        assertEquals(info.cellX, restoredInfo.cellX);
        assertEquals(info.cellY, restoredInfo.cellY);
        assertEquals(2, restoredInfo.spanX);
    }

    @Test
    public void withNoRoomTheBrowserFreesTheIdAndCancelFreesTheNextOne() throws Exception {
        // wider than a panel
        installProvider(mApp.getPackageName(), "Panorama", 400, 80);
        ActivityController<WidgetBrowser> browser = openBrowser();
        int given = browser.getIntent().getIntExtra("appWidgetId", -1);
        assertArrayEquals(new int[] { given }, mHome.getAppWidgetHost().getAppWidgetIds());

        click(browser.get(), R.id.widget_browser_add_button_id);
        assertEquals(mHome.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        assertFalse(browser.get().isFinishing());
        int[] ids = mHome.getAppWidgetHost().getAppWidgetIds();
        assertEquals(1, ids.length);
        assertTrue(ids[0] != given);

        click(browser.get(), R.id.widget_browser_cancel_button_id);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser.get()).getResultCode());
        returnResult(browser.get());
        assertEquals(0, mHome.getAppWidgetHost().getAppWidgetIds().length);
        assertNull(onlyWidget(currentPanel(mHome)));
    }

    /**
     * On a screen of the size the 3D layer is made for (480x854), where its coordinates are the
     * screen's: the engine stand-in doesn't scale them.
     */
    @Test
    @Config(qualifiers = "w480dp-h854dp-mdpi")
    public void anAdded3DWidgetIsMadeOnTheEngineTakesTouchesAndComesBackAfterARestart() throws Exception {
        SleekUIHost host = mHome.getSleekUIHost();
        loadPlugin(mHome);

        ActivityController<WidgetBrowser> browser = openBrowser();
        click(browser.get(), R.id.widget_browser_add_button_id);
        returnResult(browser.get());
        // the 3D widget took no app widget id
        assertEquals(0, mHome.getAppWidgetHost().getAppWidgetIds().length);

        SleekUIWidgetView view = (SleekUIWidgetView) onlyWidget(currentPanel(mHome));
        SleekUIWidgetInfo info = (SleekUIWidgetInfo) view.getTag();
        assertEquals(STAND_IN, info.mUID);
        assertEquals(2, info.spanX);
        assertEquals(2, info.spanY);
        assertTrue(view.getSleekUIWidget().isAttached());
        assertEquals(host.mSleekUIHome, view.getSleekUIWidget().getParent());
        assertEquals("5/" + STAND_IN + "/" + info.screen + "/" + info.cellX + "/" + info.cellY,
                row(info.id, Favorites.INTENT));

        // the engine initialises it at its next step: it shows
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(view.getSleekUIWidget().isVisible());

        // a finger on its place reaches the widget through the engine, at the screen point
        final List<int[]> touches = new ArrayList<int[]>();
        view.getSleekUIWidget().setOnTouchListener(new MWidget.OnTouchListener() {
            public boolean onTouch(MWidget widget, MMotionEvent ev) {
                touches.add(new int[] { ev.getAction(), ev.getX(), ev.getY() });
                return true;
            }
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        mHome.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(1, touches.size());
        assertEquals(MMotionEvent.ACTION_DOWN, touches.get(0)[0]);
        assertEquals(x, touches.get(0)[1]);
        assertEquals(y, touches.get(0)[2]);
        mHome.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        restart();
        SleekUIWidgetView restored = (SleekUIWidgetView) onlyWidget(currentPanel(mHome));
        assertEquals(STAND_IN, ((SleekUIWidgetInfo) restored.getTag()).mUID);
        assertEquals(info.cellX, ((ItemInfo) restored.getTag()).cellX);
        assertTrue(restored.getSleekUIWidget().isAttached());
    }

    @Test
    public void widgetsDroppedOnTheTrashAreDeleted() throws Exception {
        installProvider(mApp.getPackageName(), "Clock", 150, 80);
        loadPlugin(mHome);
        for (int entry = 0; entry < 2; entry++) {
            ActivityController<WidgetBrowser> browser = openBrowser();
            WidgetBrowser b = browser.get();
            while (shownIndex(b) != entry) {
                fling(b, -1);
            }
            click(b, R.id.widget_browser_add_button_id);
            returnResult(b);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        WorkspacePanelView panel = currentPanel(mHome);
        HomeAppWidgetHostView appWidget = null;
        SleekUIWidgetView threeD = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof HomeAppWidgetHostView) appWidget = (HomeAppWidgetHostView) child;
            if (child instanceof SleekUIWidgetView) threeD = (SleekUIWidgetView) child;
        }
        HomeAppWidgetInfo appWidgetInfo = (HomeAppWidgetInfo) appWidget.getTag();
        SleekUIWidgetInfo threeDInfo = (SleekUIWidgetInfo) threeD.getTag();
        MWidget widget = threeDInfo.mWidget;

        dragToTrash(appWidget);
        long end = System.currentTimeMillis() + 5000;
        while (mHome.getAppWidgetHost().getAppWidgetIds().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, mHome.getAppWidgetHost().getAppWidgetIds().length);
        assertEquals(-1, panel.indexOfChild(appWidget));
        assertNull(row(appWidgetInfo.id, Favorites.APPWIDGET_ID));

        dragToTrash(threeD);
        assertFalse(widget.isAttached());
        assertNull(threeD.getSleekUIWidget());
        assertEquals(-1, panel.indexOfChild(threeD));
        assertNull(row(threeDInfo.id, Favorites.INTENT));
    }

    // ------------------------------------------------------------------ helpers

    private AppWidgetManager appWidgetManager() {
        return ((HomeApplication) mApp).getAppWidgetManager();
    }

    /**
     * A provider installed on the host, of minWidth x minHeight px, previewed by one of the app's
     * pictures.
     */
    private AppWidgetProviderInfo installProvider(String packageName, String label, int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(packageName, packageName + ".WidgetProvider");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = packageName;
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = label;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.previewImage = R.drawable.ic_filter_app_group_games;
        shadowOf(appWidgetManager()).addInstalledProvider(info);
        return info;
    }

    /**
     * The host has no plug-in folder: the stand-in plug-in's jar is written into a folder of the
     * host that stays for the whole run (SleekUIHost keeps a jar's loader for the process), and
     * loaded through SleekUIHost.
     */
    private static void loadPlugin(HomeActivity home) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-plugin");
        dir.mkdirs();
        home.getSleekUIHost().loadWidgetCreator(StandInWidgetPlugin.writeJar(dir), true);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<WidgetBrowser> openBrowser() {
        Menu menu = new RoboMenu(mHome);
        mHome.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (mHome.getString(R.string.menu_add).equals(item.getTitle().toString())) {
                shadowOf(mHome).clickMenuItem(item.getItemId());
            }
        }
        ShadowActivity.IntentForResult started = shadowOf(mHome).getNextStartedActivityForResult();
        return Robolectric.buildActivity(WidgetBrowser.class, started.intent).setup().visible();
    }

    /**
     * The browser has finished: its result goes back to the home screen.
     */
    private void returnResult(WidgetBrowser browser) {
        assertTrue(browser.isFinishing());
        ShadowActivity shadow = shadowOf(browser);
        Intent request = new Intent(mHome, WidgetBrowser.class);
        shadowOf(mHome).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static String indicator(WidgetBrowser browser) {
        return ((TextView) browser.findViewById(R.id.widget_browser_size_indicator_id)).getText().toString();
    }

    private static FlingGallery gallery(WidgetBrowser browser) {
        ViewGroup content = (ViewGroup) browser.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof FlingGallery) {
                return (FlingGallery) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no gallery");
    }

    /**
     * The name on the page the gallery shows, the one at its top.
     */
    private static String shownName(WidgetBrowser browser) {
        ShadowLooper.idleMainLooper();
        FlingGallery gallery = gallery(browser);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View page = gallery.getChildAt(i);
            if (page.getTop() == 0) {
                return ((TextView) page.findViewById(R.id.widget_browser_widget_name_id)).getText().toString();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static int shownIndex(WidgetBrowser browser) {
        String text = indicator(browser);
        return Integer.parseInt(text.substring(0, text.indexOf('/'))) - 1;
    }

    /**
     * A quick vertical stroke over the preview, upwards (direction -1) or downwards (1).
     */
    private static void fling(WidgetBrowser browser, int direction) {
        View gallery = gallery(browser);
        float x = gallery.getWidth() / 2f, y = gallery.getHeight() * 0.6f;
        long down = SystemClock.uptimeMillis();
        browser.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            browser.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x,
                    y + direction * 30 * i, 0));
        }
        browser.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y + direction * 120, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static WorkspacePanelView currentPanel(HomeActivity home) {
        return (WorkspacePanelView) home.getWorkspace().getChildAt(home.getCurrentWorkspaceScreen());
    }

    /**
     * The one widget view of the panel, null when it has none.
     */
    private static View onlyWidget(WorkspacePanelView panel) {
        View widget = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof HomeAppWidgetHostView || child instanceof SleekUIWidgetView) {
                assertNull("more than one widget", widget);
                widget = child;
            }
        }
        return widget;
    }

    /**
     * "itemType/column/screen/cellX/cellY" of the favorites row, null when there is none.
     */
    private String row(long id, String column) {
        Cursor c = mApp.getContentResolver().query(Favorites.CONTENT_URI, null, Favorites._ID + "=?",
                new String[] { String.valueOf(id) }, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE)) + "/"
                    + c.getString(c.getColumnIndexOrThrow(column)) + "/"
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.SCREEN)) + "/"
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX)) + "/"
                    + c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
        } finally {
            c.close();
        }
    }

    /**
     * A long press in the view's middle, then the finger goes to the trash can and is lifted.
     */
    private void dragToTrash(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        mHome.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        View trash = mHome.findViewById(R.id.trash_can);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.getLocationInWindow(at);
        float tx = at[0] + trash.getWidth() / 2f, ty = at[1] + trash.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 4; i++) {
            mHome.dispatchTouchEvent(MotionEvent.obtain(down, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 4, y + (ty - y) * i / 4, 0));
        }
        mHome.dispatchTouchEvent(MotionEvent.obtain(down, t + 50, MotionEvent.ACTION_UP, tx, ty, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The home screen goes and a new one starts, as after a reboot of the app's process; the
     * stand-in plug-in is loaded into the new one's SleekUIHost before its items are bound, as
     * its scan of the plug-in folder would on a device.
     */
    @SuppressWarnings("unchecked")
    private void restart() throws Exception {
        mController.pause().stop().destroy();
        HomeHost.installApps(mApp);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClass(mApp, HomeActivity.class);
        mController = Robolectric.buildActivity(HomeActivity.class, intent).create();
        mHome = mController.get();
        loadPlugin(mHome);
        mController.start().postCreate(null).resume().visible();
        SurfaceView surfaceView = (SurfaceView) mHome.findViewById(R.id.SleekUIView);
        HomeHost.SurfaceShadow shadow = Shadow.extract(surfaceView);
        shadow.holder.create(surfaceView.getWidth(), surfaceView.getHeight());
        HomeHost.waitForItems(mHome);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
