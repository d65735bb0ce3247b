/*
 * Robolectric tests of the home activity, started through HomeHost with its surface shadow
 * installed, covering the workspace panels, hotseat, panel indicator, fast panel bar, menus, the
 * 3D layer and SwiperView layout. Before each test, start() launches a new activity and keeps it
 * and its workspace in the two fields that every test and helper reads. Input goes in through
 * HomeHost's tap, Finger and clickMenu, and the tests then advance the main looper or frames
 * before they assert. Results are read back from started intents, toasts, view tags and the
 * resources that drawables were created from.
 */
package com.motorola.mmsp.threed.motohome;

import static com.motorola.mmsp.threed.motohome.HomeHost.addFolder;
import static com.motorola.mmsp.threed.motohome.HomeHost.clickMenu;
import static com.motorola.mmsp.threed.motohome.HomeHost.tap;
import static com.motorola.mmsp.threed.motohome.HomeHost.viewAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.mmsp.threed.apps.AppsActivity;
import com.motorola.mmsp.threed.apps.AppsView;
import com.motorola.mmsp.threed.motohome.HomeHost.Finger;
import com.motorola.mmsp.threed.util.widgets.SwiperView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmetia.sleekui.MMotionEvent;
import evmetia.sleekui.MWidget;

/**
 * The SurfaceShadow class from HomeHost replaces the framework class it shadows for every test in
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.SurfaceShadow.class)
public class HomeScreenTest {

    private HomeActivity mHome;
    private WorkspaceView mWorkspace;

    @Before
    public void start() throws Exception {
        // HomeHost.start hands back a handle whose get() yields the running activity; the
        // workspace is looked up once so tests need not repeat it.
        mHome = HomeHost.start(RuntimeEnvironment.getApplication()).get();
        mWorkspace = mHome.getWorkspace();
    }

    @Test
    public void startsWithTheProfilesItemsInTheirCellsAndTheEngineStepping() throws Exception {
        // The folder is expected on screen 2 at cell (2, 1), matching the three numbers passed
        // here, and holds the one music shortcut.
        UserFolderInfo folder = addFolder(mHome, "Games", 2, 2, 1, "com.android.music/.MusicBrowserActivity");

        // Five panels are built and the home starts on index 2, the middle one.
        assertEquals(5, mWorkspace.getChildCount());
        assertEquals(2, mWorkspace.getCurrentScreen());
        WorkspacePanelView panel = (WorkspacePanelView) mWorkspace.getChildAt(2);
        assertEquals("Camera", titleAt(panel, 0, 0));
        assertEquals("Gallery", titleAt(panel, 1, 0));
        assertEquals("Settings", titleAt(panel, 3, 0));
        View folderIcon = viewAt(panel, 2, 1);
        assertTrue(folderIcon instanceof FolderIcon);
        assertEquals(folder.id, ((ItemInfo) folderIcon.getTag()).id);
        // Panel 1 is checked as empty, so items are placed only on the panel their cells name.
        assertEquals(0, ((ViewGroup) mWorkspace.getChildAt(1)).getChildCount());

        // Each hotseat slot keeps a ShortcutInfo in its tag, and the helper flattens its component
        // to the short package/class form.
        assertEquals("com.android.contacts/.DialtactsActivity", hotSeatComponent(R.id.hotseat0));
        assertEquals("com.android.browser/.BrowserActivity", hotSeatComponent(R.id.hotseat1));
        assertEquals("com.android.mms/.ui.ConversationList", hotSeatComponent(R.id.hotseat2));

        // The 3D layer has started on its surface; a touch reaches its home panel at the next step.
        SleekUIHost host = mHome.getSleekUIHost();
        assertNotNull(host.mSleekUIHome);
        assertFalse(host.isSuspend());
        final int[] touches = new int[1];
        host.mSleekUIHome.setOnTouchListener(new MWidget.OnTouchListener() {
            public boolean onTouch(MWidget widget, MMotionEvent ev) {
                touches[0]++;
                return true;
            }
        });
        long now = SystemClock.uptimeMillis();
        host.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Delivery to the 3D layer is deferred: the count stays 0 until the main looper has run 20
        // ms of clock, when it becomes 1.
        assertEquals(0, touches[0]);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals(1, touches[0]);
    }

    @Test
    public void tappingAShortcutStartsItsIntentOrSaysItsActivityIsGone() throws Exception {
        addFolder(mHome, "Games", 2, 2, 1, "com.android.music/.MusicBrowserActivity");
        ShadowActivity home = shadowOf(mHome);
        WorkspacePanelView panel = (WorkspacePanelView) mWorkspace.getChildAt(2);

        tap(viewAt(panel, 0, 0));
        assertEquals("com.android.camera/.Camera", home.getNextStartedActivity().getComponent().flattenToShortString());

        tap(mHome.findViewById(R.id.hotseat1));
        assertEquals("com.android.browser/.BrowserActivity", home.getNextStartedActivity().getComponent().flattenToShortString());

        // the application is gone: the tap says so and starts nothing
        shadowOf(mHome.getPackageManager()).removeActivity(ComponentName.unflattenFromString("com.android.camera/.Camera"));
        // With the camera activity removed from the package manager, the same tap starts nothing
        // and shows the activity_not_found toast instead.
        tap(viewAt(panel, 0, 0));
        assertNull(home.getNextStartedActivity());
        assertEquals(mHome.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

        // Tapping the folder cell opens it rather than starting an intent, and the folder's list
        // then holds its single shortcut as child 0.
        tap(viewAt(panel, 2, 1));
        assertTrue(panel.getFolderOpenedFlag());
        AbsListView content = (AbsListView) mHome.findViewById(R.id.folder_content);
        tap(content.getChildAt(0));
        assertEquals("com.android.music/.MusicBrowserActivity", home.getNextStartedActivity().getComponent().flattenToShortString());
    }

    @Test
    public void aSwipeSnapToScreenAndTheFastPanelBarMoveBetweenPanels() throws Exception {
        HotseatPanelIndicator indicator = (HotseatPanelIndicator) mHome.findViewById(R.id.hs_pnl_indicator);
        FastPanelNavBar bar = (FastPanelNavBar) mHome.findViewById(R.id.panel_slider);

        // a swipe to the left shows the next panel
        Finger finger = new Finger(mWorkspace, new float[] { 260, 150 });
        // The finger moves 200 px left, from x 260 to x 60, at a fixed y. Dragging content left
        // brings the next panel, so the screen goes from 2 to 3.
        finger.moveTo(new float[] { 60, 150 }, 5);
        finger.up();
        settle();
        // The workspace, indicator and bar must agree on the current screen once the scroll has
        // settled.
        assertEquals(3, mWorkspace.getCurrentScreen());
        assertEquals(3, indicator.getCurrentScreen());
        assertEquals(3, bar.getCurrentScreen());

        // A programmatic snap updates the indicator as a swipe does, and the dot at index 0
        // becomes the highlighted one.
        mWorkspace.snapToScreen(0);
        settle();
        assertEquals(0, mWorkspace.getCurrentScreen());
        assertEquals(0, indicator.getCurrentScreen());
        assertHighlighted(indicator, 0);

        // touching the panel indicator near its right end brings up the fast panel bar on the
        // last panel; it goes when the finger has been up a while
        int[] at = new int[2];
        indicator.getLocationInWindow(at);
        // The touch lands 4 px inside the indicator's right edge at half its height. Just pressing
        // down there, before any move or up, already switches to the last panel, 4.
        finger = new Finger(indicator,
                new float[] { at[0] + indicator.getWidth() - 4, at[1] + indicator.getHeight() / 2 });
        assertEquals(4, mWorkspace.getCurrentScreen());
        assertEquals(4, bar.getCurrentScreen());
        assertEquals(View.VISIBLE, bar.getVisibility());
        finger.up();
        // After 1500 ms with the finger up, the bar is no longer visible, the hotseat shows again,
        // and the indicator stays on panel 4.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.hotseat).getVisibility());
        assertEquals(4, indicator.getCurrentScreen());
    }

    @Test
    public void theAllAppsButtonAndTheMenuOpenTheOtherScreens() throws Exception {
        ShadowActivity home = shadowOf(mHome);

        tap(mHome.findViewById(R.id.all_apps_button));
        Intent tray = home.getNextStartedActivity();
        assertEquals(AppsView.ACTION_APPS, tray.getAction());
        // The tray intent carries only an action, so it is resolved through the package manager to
        // confirm that AppsActivity answers it.
        assertEquals(AppsActivity.class.getName(),
                mHome.getPackageManager().resolveActivity(tray, 0).activityInfo.name);

        clickMenu(mHome, R.string.all_apps_button_label);
        assertEquals(AppsView.ACTION_APPS, home.getNextStartedActivity().getAction());

        clickMenu(mHome, R.string.menu_profiles);
        assertEquals(ProfileSwitcherActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());

        clickMenu(mHome, R.string.menu_add);
        // Adding goes through startActivityForResult, so the request code and the allocated
        // appWidgetId extra can be checked.
        ShadowActivity.IntentForResult browser = home.getNextStartedActivityForResult();
        assertEquals(WidgetBrowser.class.getName(), browser.intent.getComponent().getClassName());
        assertEquals(HomeActivity.REQUEST_PICK_APPWIDGET, browser.requestCode);
        assertTrue(browser.intent.hasExtra("appWidgetId"));
    }

    @Test
    public void thePanelIndicatorShowsItsDotsAgainWhenAttachedAgain() {
        HotseatPanelIndicator indicator = (HotseatPanelIndicator) mHome.findViewById(R.id.hs_pnl_indicator);
        ViewGroup parent = (ViewGroup) indicator.getParent();
        int index = parent.indexOfChild(indicator);

        // Detaching and reattaching at the same index makes the indicator rebuild its dots. It
        // must show 5 again, with the current screen 2 highlighted.
        parent.removeView(indicator);
        parent.addView(indicator, index);

        assertEquals(5, indicator.getChildCount());
        assertHighlighted(indicator, 2);
    }

    @Test
    public void aHotseatItemThatNamesNoActivityShowsTheMissingAppIcon() throws Exception {
        HotSeat slot = (HotSeat) mHome.findViewById(R.id.hotseat0);
        // a web page kept in the first slot, without a component
        ShortcutInfo page = new ShortcutInfo();
        // The page intent has an action and a URI but no component, unlike the profile's hotseat
        // shortcuts.
        page.itemType = 0;
        page.title = "News";
        page.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/news"));
        // The existing hotseat items are deleted first, so the first slot can only be filled by
        // the page added next.
        WorkspaceModel.deleteHotSeatItems(mHome, -200, 0, ProfileUtils.getCurrentProfile(mHome));
        WorkspaceModel.addItemToDatabase(mHome, page, -200L, -1, 0, -1, true);

        // waitFor draws a frame every 16 ms until the slot's tag has no component, giving up after
        // 10 s; the assert that follows fails if it timed out.
        ProfilesHost.waitFor(mHome, () -> ((ShortcutInfo) slot.getTag()).intent.getComponent() == null);
        assertNull(((ShortcutInfo) slot.getTag()).intent.getComponent());
        assertEquals(R.drawable.ic_launcher_app_missing, shadowOf(slot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void panelsBelowATopMarginKeepTheirMeasuredHeight() {
        SwiperView swiper = new SwiperView(mHome);
        View child = new View(mHome);
        swiper.addView(child);
        // With a 20 px top margin in a 400 px exact height, the child is laid out at top 20 and
        // keeps 400 − 20 = 380 px.
        swiper.setMarginHeight(20);
        swiper.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        swiper.layout(0, 0, 320, 400);
        assertEquals(20, child.getTop());
        assertEquals(380, child.getHeight());
    }

    @Test
    public void recreatedInAnotherLocaleTheHomeScreenShowsItsTitles() throws Exception {
        // the device goes French: the package manager gives the labels in French
        RuntimeEnvironment.setQualifiers("fr");
        // Robolectric's package manager gives the label for the settings activity, so the French
        // title is set on its entry before the activity is recreated.
        shadowOf(mHome.getPackageManager()).addActivityIfNotPresent(
                ComponentName.unflattenFromString("com.android.settings/.Settings")).nonLocalizedLabel = "Paramètres";
        // recreate() replaces the activity, so mHome is stale from here on and the new instance is
        // fetched through HomeActivity.getContext().
        mHome.recreate();
        ShadowLooper.idleMainLooper();

        HomeActivity home = (HomeActivity) HomeActivity.getContext();
        WorkspacePanelView panel = (WorkspacePanelView) home.getWorkspace().getChildAt(2);
        // Icons are refilled asynchronously after recreation, so this waits until cell (3, 0)
        // holds a TextView before reading it.
        HomeHost.waitFor(panel, 3, 0, TextView.class);
        assertEquals("Paramètres", titleAt(panel, 3, 0));
    }

    // ------------------------------------------------------------------ helpers

    private static String titleAt(WorkspacePanelView panel, int cellX, int cellY) {
        // The cell's view must be a TextView, or the cast throws.
        return ((TextView) viewAt(panel, cellX, cellY)).getText().toString();
    }

    private String hotSeatComponent(int id) {
        // This throws NullPointerException when the slot's intent has no component, which is why
        // the missing-app test checks the component directly.
        return ((ShortcutInfo) mHome.findViewById(id).getTag()).intent.getComponent().flattenToShortString();
    }

    private static void assertHighlighted(HotseatPanelIndicator indicator, int screen) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Exactly one dot, the one at the given screen, must come from hs_pnl_highlight; every
            // other dot must come from hs_pnl_bkgnd.
            int expected = i == screen ? R.drawable.hs_pnl_highlight : R.drawable.hs_pnl_bkgnd;
            assertEquals("dot " + i, expected, shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Lets the panels' scroll run to its end.
     */
    private void settle() {
        // Called after each swipe or snap, so that screen indices are read only after the scroll
        // has ended.
        HomeHost.runFrames(mHome, 2000);
    }
}
