/*
 * Tests the widget browser and the app widgets and 3D widgets added from it: placement, storage in
 * the favorites table, return after a restart, movement with the panel, and deletion through the
 * trash. start() keeps the ActivityController so restart() can destroy the home screen and start a
 * new one for the same application. A widget is added by opening the browser, clicking Add and
 * returning its result to the home screen. onlyWidget and currentPanel then find the widget, and
 * row() reads its favorites row as one "/"-joined string. The browser lists installed providers
 * first and then the 3D widget from StandInWidgetPlugin.
 */
package com.motorola.mmsp.threed.motohome;

import static com.motorola.mmsp.threed.motohome.HomeHost.click;
import static com.motorola.mmsp.threed.motohome.HomeHost.dragToTrash;
import static com.motorola.mmsp.threed.motohome.HomeHost.installProvider;
import static com.motorola.mmsp.threed.motohome.HomeHost.onlyWidget;
import static com.motorola.mmsp.threed.motohome.HomeHost.openBrowser;
import static com.motorola.mmsp.threed.motohome.HomeHost.returnResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.HomeHost.Finger;
import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmetia.sleekui.MMotionEvent;
import evmetia.sleekui.MWidget;
import evmetia.utils.MRect;
import standin.plugin.StandInWidgetPlugin;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.SurfaceShadow.class)
public class WidgetsTest {
    /**
     * The UID of the plug-in's 3D widget, as stored in SleekUIWidgetInfo.mUID and in the INTENT
     * column.
     */
    private static final String STAND_IN = StandInWidgetPlugin.Creator.class.getName();

    /**
     * The application context; providers are installed into it, and restart() starts the home
     * screen again on it.
     */
    private Context mApp;
    /**
     * Kept so restart() can pause, stop and destroy the running home screen.
     */
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;

    @Before
    public void start() throws Exception {
        // A new home screen for each test, from HomeHost.start.
        mApp = RuntimeEnvironment.getApplication();
        mController = HomeHost.start(mApp);
        mHome = mController.get();
    }

    @Test
    public void theBrowserListsTheProvidersAndThe3DWidgetsAndAFlingMovesBetweenThem() throws Exception {
        // Two providers, one in the app's own package and one in another package. With the 3D
        // widget the browser lists three entries.
        installProvider(mApp, mApp.getPackageName(), "Clock", 150, 80);
        installProvider(mApp, "com.example.weather", "Weather", 150, 80);

        WidgetBrowser browser = openBrowser(mHome).get();
        // The indicator reads "position/count", with positions counted from 1.
        assertEquals("1/3", indicator(browser));
        assertEquals("Clock", shownName(browser));

        // An upward stroke (-1) moves to the next entry.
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
        // Flinging never closes the browser.
        assertFalse(browser.isFinishing());
    }

    /**
     * A first start: the home screen has never scanned, and no install hands it the jar.
     */
    @Test
    @Config(instrumentedPackages = "com.motorola.mmsp.threed.motohome.SleekUIHost", shadows = PluginInSystemFolder.class)
    public void onAFirstStartTheBrowserListsThe3DWidgetsOfTheScannedFolder() throws Exception {
        // Before the browser opens, the host knows no 3D widgets; the entry listed next comes from
        // the scanned folder.
        assertEquals(0, mHome.getSleekUIHost().getSupportSleekUIWidgets());

        WidgetBrowser browser = openBrowser(mHome).get();
        assertEquals("1/1", indicator(browser));
        assertEquals("Stand-in 3D widget", shownName(browser));
    }

    /**
     * A device whose plug-in came with its system folder: the folder SleekUIHost scans holds the
     * stand-in's jar, and no install hands it over.
     */
    @Implements(SleekUIHost.class)
    public static class PluginInSystemFolder {
        /**
         * Writes the plug-in's jar into "standin-plugin" under the JVM temp folder and returns its
         * path as the only entry. mkdirs on an existing folder changes nothing.
         */
        @Implementation
        protected ArrayList<String> getWidgetJarPath() throws Exception {
            File dir = new File(System.getProperty("java.io.tmpdir"), "standin-plugin");
            dir.mkdirs();
            ArrayList<String> jars = new ArrayList<String>();
            jars.add(StandInWidgetPlugin.writeJar(dir));
            return jars;
        }

        /**
         * The host's own loading step is replaced by an empty body, so nothing it does there runs.
         */
        @Implementation
        protected void loadWidgetCreator(String jarPath, boolean lastOne) {
        }
    }

    @Test
    public void anAddedAppWidgetTakesItsCellsIsStoredAndComesBackAfterARestart() throws Exception {
        // The provider is 150 x 80, and the asserts below require it to span 2 x 1 cells.
        AppWidgetProviderInfo clock = installProvider(mApp, mApp.getPackageName(), "Clock", 150, 80);

        ActivityController<WidgetBrowser> browser = openBrowser(mHome);
        click(browser.get(), R.id.widget_browser_add_button_id);
        returnResult(mHome, browser.get());

        // The view's tag, its layout params, the AppWidgetManager and the favorites row must all
        // agree on provider, id, cell and span.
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
        assertEquals(clock.provider,
                ((HomeApplication) mApp).getAppWidgetManager().getAppWidgetInfo(info.appWidgetId).provider);
        // Item type 4 for an app widget, then its id, screen and cell, e.g. "4/7/2/0/0".
        assertEquals("4/" + info.appWidgetId + "/" + info.screen + "/" + info.cellX + "/" + info.cellY,
                row(info.id, Favorites.APPWIDGET_ID));

        // After a restart the widget is rebuilt with the same id, cell and span.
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
        installProvider(mApp, mApp.getPackageName(), "Panorama", 400, 80);
        ActivityController<WidgetBrowser> browser = openBrowser(mHome);
        // The browser receives a newly allocated id in its "appWidgetId" extra, and it is the
        // host's only id.
        int given = browser.getIntent().getIntExtra("appWidgetId", -1);
        assertArrayEquals(new int[] { given }, mHome.getAppWidgetHost().getAppWidgetIds());

        // With no room the click shows the out_of_space toast and keeps the browser open. The
        // given id is freed and a new one allocated, so exactly one different id remains.
        click(browser.get(), R.id.widget_browser_add_button_id);
        assertEquals(mHome.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        assertFalse(browser.get().isFinishing());
        int[] ids = mHome.getAppWidgetHost().getAppWidgetIds();
        assertEquals(1, ids.length);
        assertTrue(ids[0] != given);

        // Cancel returns RESULT_CANCELED. Once the result reaches the home screen, the host holds
        // no ids and the panel has no widget.
        click(browser.get(), R.id.widget_browser_cancel_button_id);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser.get()).getResultCode());
        returnResult(mHome, browser.get());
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
        // The host is kept to compare the widget's engine parent with mSleekUIHome.
        SleekUIHost host = mHome.getSleekUIHost();

        ActivityController<WidgetBrowser> browser = openBrowser(mHome);
        click(browser.get(), R.id.widget_browser_add_button_id);
        returnResult(mHome, browser.get());
        // the 3D widget took no app widget id
        assertEquals(0, mHome.getAppWidgetHost().getAppWidgetIds().length);

        // A 3D widget spans 2 x 2, is attached at once with mSleekUIHome as parent, and is stored
        // with item type 5 and its UID in the INTENT column.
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
        // Records the action and the coordinates of every touch the engine delivers; returning
        // true consumes them.
        view.getSleekUIWidget().setOnTouchListener(new MWidget.OnTouchListener() {
            public boolean onTouch(MWidget widget, MMotionEvent ev) {
                touches.add(new int[] { ev.getAction(), ev.getX(), ev.getY() });
                return true;
            }
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates: a view at (40,200) that is 160 wide and
        // 160 high gives (120,280).
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        Finger finger = new Finger(view, new float[] { x, y });
        // One engine step delivers the down event. The finger is lifted only after the check, so
        // exactly one touch is recorded.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(1, touches.size());
        assertEquals(MMotionEvent.ACTION_DOWN, touches.get(0)[0]);
        assertEquals(x, touches.get(0)[1]);
        assertEquals(y, touches.get(0)[2]);
        finger.up();

        // After a restart the widget is made again from its stored UID and cell, and is attached.
        restart();
        SleekUIWidgetView restored = (SleekUIWidgetView) onlyWidget(currentPanel(mHome));
        assertEquals(STAND_IN, ((SleekUIWidgetInfo) restored.getTag()).mUID);
        assertEquals(info.cellX, ((ItemInfo) restored.getTag()).cellX);
        assertTrue(restored.getSleekUIWidget().isAttached());
    }

    @Test
    public void a3DWidgetIsAtItsCellAgainAfterARestart() throws Exception {
        // Only left and top are compared, joined into one string so a single assert reports both.
        MRect at = add3DWidget().getSleekUIWidget().getRect();

        restart();
        MRect restored = ((SleekUIWidgetView) onlyWidget(currentPanel(mHome))).getSleekUIWidget().getRect();
        assertEquals(at.left + "," + at.top, restored.left + "," + restored.top);
    }

    @Test
    public void a3DWidgetFollowsItsPanelAcrossASwipeAndBack() throws Exception {
        SleekUIWidgetView view = add3DWidget();
        MWidget widget = view.getSleekUIWidget();
        MRect at = widget.getRect();
        WorkspaceView workspace = mHome.getWorkspace();

        // Dragging left from x 260 to x 60 in five moves scrolls to screen 3. runFrames then lets
        // the scroll finish.
        Finger finger = new Finger(workspace, new float[] { 260, 60 });
        finger.moveTo(new float[] { 60, 60 }, 5);
        finger.up();
        HomeHost.runFrames(mHome, 2000);
        assertEquals(3, workspace.getCurrentScreen());
        // Off its panel, the widget's view is GONE and the engine hides the widget.
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(widget.isVisible());

        // The reverse swipe returns to screen 2, and the widget is shown at its earlier position.
        finger = new Finger(workspace, new float[] { 60, 60 });
        finger.moveTo(new float[] { 260, 60 }, 5);
        finger.up();
        HomeHost.runFrames(mHome, 2000);
        assertEquals(2, workspace.getCurrentScreen());
        assertTrue(widget.isVisible());
        assertEquals(at.left + "," + at.top, widget.getRect().left + "," + widget.getRect().top);
    }

    @Test
    public void theWorkspaceBoundAgainLeavesOne3DWidgetOnTheEngine() throws Exception {
        // The folder makes the workspace bind again. The old MWidget must be detached and the
        // newly bound one attached, so only one is left on the engine.
        MWidget before = add3DWidget().getSleekUIWidget();

        // a folder added on panel 0: the model loads again and binds every panel anew
        HomeHost.addFolder(mHome, "Folder", 0, 0, 0, "com.android.camera/.Camera");
        assertFalse(before.isAttached());
        assertTrue(((SleekUIWidgetView) onlyWidget(currentPanel(mHome))).getSleekUIWidget().isAttached());
    }

    @Test
    public void widgetsDroppedOnTheTrashAreDeleted() throws Exception {
        installProvider(mApp, mApp.getPackageName(), "Clock", 150, 80);
        // Entry 0 is Clock and entry 1 is the 3D widget; each pass flings until the indicator
        // shows its entry.
        for (int entry = 0; entry < 2; entry++) {
            ActivityController<WidgetBrowser> browser = openBrowser(mHome);
            WidgetBrowser b = browser.get();
            while (shownIndex(b) != entry) {
                fling(b, -1);
            }
            click(b, R.id.widget_browser_add_button_id);
            returnResult(mHome, b);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        WorkspacePanelView panel = currentPanel(mHome);
        HomeAppWidgetHostView appWidget = null;
        SleekUIWidgetView threeD = null;
        // Picks the app widget view and the 3D widget view from the panel's children by type.
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof HomeAppWidgetHostView) appWidget = (HomeAppWidgetHostView) child;
            if (child instanceof SleekUIWidgetView) threeD = (SleekUIWidgetView) child;
        }
        HomeAppWidgetInfo appWidgetInfo = (HomeAppWidgetInfo) appWidget.getTag();
        SleekUIWidgetInfo threeDInfo = (SleekUIWidgetInfo) threeD.getTag();
        // The MWidget is read from the info before deletion, since the view drops its reference.
        MWidget widget = threeDInfo.mWidget;

        dragToTrash(mHome, appWidget);
        // App widget deletion is checked with a poll of real time, every 10 ms for up to 5 s,
        // until the host holds no ids.
        long end = System.currentTimeMillis() + 5000;
        while (mHome.getAppWidgetHost().getAppWidgetIds().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, mHome.getAppWidgetHost().getAppWidgetIds().length);
        // The view left the panel, and row() returns null since the favorites row is gone.
        assertEquals(-1, panel.indexOfChild(appWidget));
        assertNull(row(appWidgetInfo.id, Favorites.APPWIDGET_ID));

        dragToTrash(mHome, threeD);
        // The 3D widget is detached from the engine, the view holds no widget, and its view and
        // row are gone right after the drop.
        assertFalse(widget.isAttached());
        assertNull(threeD.getSleekUIWidget());
        assertEquals(-1, panel.indexOfChild(threeD));
        assertNull(row(threeDInfo.id, Favorites.INTENT));
    }

    /**
     * A 3D widget that takes itself off the engine (its own delete) leaves its place on the panel,
     * which the finger still carries to the trash.
     */
    @Test
    public void thePlaceOfA3DWidgetGoneFromTheEngineGoesToTheTrash() throws Exception {
        SleekUIWidgetView view = add3DWidget();
        SleekUIWidgetInfo info = (SleekUIWidgetInfo) view.getTag();
        // destroy() alone clears the view's widget, so the drag below moves a view with no widget.
        view.getSleekUIWidget().destroy();
        assertNull(view.getSleekUIWidget());

        // The place is still removed from the panel and its row deleted.
        dragToTrash(mHome, view);
        assertEquals(-1, currentPanel(mHome).indexOfChild(view));
        assertNull(row(info.id, Favorites.INTENT));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The stand-in 3D widget added from the browser to the current panel, once the engine has
     * made it.
     */
    private SleekUIWidgetView add3DWidget() {
        // The browser's first entry must be the 3D widget, since no provider is installed by the
        // callers. 50 ms lets the engine make it.
        ActivityController<WidgetBrowser> browser = openBrowser(mHome);
        click(browser.get(), R.id.widget_browser_add_button_id);
        returnResult(mHome, browser.get());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return (SleekUIWidgetView) onlyWidget(currentPanel(mHome));
    }

    /**
     * The "position/count" text, e.g. "2/3".
     */
    private static String indicator(WidgetBrowser browser) {
        return ((TextView) browser.findViewById(R.id.widget_browser_size_indicator_id)).getText().toString();
    }

    /**
     * Searches the direct children of the content view's first child; an AssertionError means the
     * layout has no FlingGallery there.
     */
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
        // Pending main-looper work runs first, so the gallery has settled after a fling.
        ShadowLooper.idleMainLooper();
        FlingGallery gallery = gallery(browser);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View page = gallery.getChildAt(i);
            // The shown page is the child whose top is 0.
            if (page.getTop() == 0) {
                return ((TextView) page.findViewById(R.id.widget_browser_widget_name_id)).getText().toString();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static int shownIndex(WidgetBrowser browser) {
        String text = indicator(browser);
        // "2/3" gives 1, a position counted from 0.
        return Integer.parseInt(text.substring(0, text.indexOf('/'))) - 1;
    }

    /**
     * A quick vertical stroke over the preview, upwards (direction -1) or downwards (1).
     */
    private static void fling(WidgetBrowser browser, int direction) {
        View gallery = gallery(browser);
        // Starts at the centre column and 60% of the height, then moves 120 px in four steps: with
        // a height of 500, -1 goes from y=300 to y=180.
        float x = gallery.getWidth() / 2f, y = gallery.getHeight() * 0.6f;
        Finger finger = new Finger(gallery, new float[] { x, y });
        finger.moveTo(new float[] { x, y + direction * 120 }, 4);
        finger.up();
    }

    private static WorkspacePanelView currentPanel(HomeActivity home) {
        // The panel at the workspace's current screen index.
        return (WorkspacePanelView) home.getWorkspace().getChildAt(home.getCurrentWorkspaceScreen());
    }

    /**
     * "itemType/column/screen/cellX/cellY" of the favorites row, null when there is none.
     */
    private String row(long id, String column) {
        // Asks HomeHost.row for the item type, the given column, the screen and the cell of the
        // row with this id.
        return HomeHost.row(mApp, id, Favorites.ITEM_TYPE, column, Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY);
    }

    /**
     * The home screen goes and a new one starts, as after a reboot of the app's process.
     */
    private void restart() throws Exception {
        // The old activity runs through pause, stop and destroy before the new one starts. 50 ms
        // lets the new one load its items.
        mController.pause().stop().destroy();
        mController = HomeHost.start(mApp);
        mHome = mController.get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
