/*
 * Drives the home screen's panel previews with simulated touches under Robolectric. After each
 * gesture it checks that the workspace panels, the preview list and the favorites rows in the
 * provider agree. Every test gets a newly started HomeActivity in start() and calls
 * ProfilesHost.freshProcess in end(), so no test sees another's panels. showPreviews opens the
 * previews and waits until they are ready. dragOnto performs a long-press drag and drop.
 * desktopScreens reads the screens of profile 0's desktop rows, so a test can follow rows as
 * panels move. The asserts expect five panels at the start, screen 2 current, and three shortcuts
 * on panel 2.
 */
package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import evmetia.sleekui.MWidget;

/**
 * The panel previews of the home screen, driven by touches: showing them, adding, removing and
 * reordering panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HomeHost.SurfaceShadow.class, ProfilesHost.WallpaperShadow.class })
public class ProfilesPreviewsTest {
    // Replaced in every start(); the helpers reach views, resources and the content resolver
    // through it.
    private HomeActivity mHome;

    @Before
    public void start() throws Exception {
        mHome = ProfilesHost.start();
    }

    @After
    public void end() throws Exception {
        ProfilesHost.freshProcess();
    }

    @Test
    public void swipeUpFromDockShowsPreviewsAndTapGoesToPanel() throws Exception {
        ProfileView previews = showPreviews();
        List<PreviewPanel> panels = previews.getPanel();
        // Five previews, and only the one for the current screen (2) is marked as selected.
        assertEquals(5, panels.size());
        assertEquals(2, mHome.getCurrentWorkspaceScreen());
        for (int i = 0; i < panels.size(); i++) {
            assertEquals("preview " + i + " marked", i == 2, panels.get(i).isSelected());
        }

        // Tapping preview 4 must close the previews, remove the profile_view and land on screen 4.
        // The wait polls for all three at once; the asserts after it check each one separately.
        HomeHost.tap(panels.get(4));
        ProfilesHost.waitFor(mHome, () -> !mHome.isPreviewsVisible()
                && mHome.findViewById(R.id.profile_view) == null
                && mHome.getCurrentWorkspaceScreen() == 4);
        assertFalse(mHome.isPreviewsVisible());
        assertNull(mHome.findViewById(R.id.profile_view));
        assertEquals(4, mHome.getCurrentWorkspaceScreen());
    }

    @Test
    public void addPanelsUpToNine() throws Exception {
        ProfileView previews = showPreviews();
        // Each tap on this icon adds one panel to both the workspace and the preview list: 5
        // becomes 6.
        View add = previews.findViewById(R.id.panel_add_icon);
        HomeHost.tap(add);
        assertEquals(6, mHome.getWorkspace().getChildCount());
        assertEquals(6, previews.getPanel().size());
        // From the second addition on, every tap first waits for the icon to be enabled again.
        while (mHome.getWorkspace().getChildCount() < 9) {
            ProfilesHost.waitFor(mHome, () -> add.isEnabled());
            HomeHost.tap(add);
        }
        // At nine panels the icon is still disabled 500 ms later, and one more tap changes neither
        // count, so nine is the cap.
        ProfilesHost.pass(mHome, 500);
        assertFalse(add.isEnabled());
        HomeHost.tap(add);
        assertEquals(9, mHome.getWorkspace().getChildCount());
        assertEquals(9, previews.getPanel().size());
    }

    @Test
    public void dragPreviewToRemoveStripRemovesPanelAndItsItems() throws Exception {
        // a 3D widget joins the three shortcuts of panel 2, the current one
        ActivityController<WidgetBrowser> browser = HomeHost.openBrowser(mHome);
        // Adds the browser's first entry, the 3D widget, to the current panel and keeps its
        // MWidget to check its attachment to the engine later.
        HomeHost.click(browser.get(), R.id.widget_browser_add_button_id);
        HomeHost.returnResult(mHome, browser.get());
        MWidget widget = ((SleekUIWidgetView) HomeHost.onlyWidget(
                (WorkspacePanelView) mHome.getWorkspace().getChildAt(2))).getSleekUIWidget();
        ProfileView previews = showPreviews();
        // Rows come back in _ID order: the three older shortcuts, then the widget, all on screen
        // 2.
        assertEquals(Arrays.asList(2, 2, 2, 2), desktopScreens());

        // panel 1 goes: the rows of panel 2 move down to screen 1
        dragOnto(previews.getPanel().get(1), previews.findViewById(R.id.panel_previews_remove_view));
        // Removing panel 1 leaves four panels. The rows of the old panel 2 are renumbered to
        // screen 1 and its four views stay, and the widget stays attached because its panel
        // survived.
        assertEquals(4, mHome.getWorkspace().getChildCount());
        assertEquals(Arrays.asList(1, 1, 1, 1), desktopScreens());
        assertEquals(4, ((ViewGroup) mHome.getWorkspace().getChildAt(1)).getChildCount());
        assertTrue(widget.isAttached());

        // panel 1 goes with its items; the 3D widget leaves the engine
        dragOnto(previews.getPanel().get(1), previews.findViewById(R.id.panel_previews_remove_view));
        // The second drag removes the old panel 2, now at index 1, with all four of its rows. The
        // query returns nothing and the widget is detached from the engine.
        assertEquals(3, mHome.getWorkspace().getChildCount());
        assertEquals(Arrays.asList(), desktopScreens());
        assertFalse(widget.isAttached());

        // Removes from the front until a single preview is left.
        while (previews.getPanel().size() > 1) {
            dragOnto(previews.getPanel().get(0), previews.findViewById(R.id.panel_previews_remove_view));
        }
        assertEquals(1, mHome.getWorkspace().getChildCount());
        View remove = previews.findViewById(R.id.panel_previews_remove_view);
        // With one panel left the remove strip is disabled, and a drop on it keeps the last panel.
        assertFalse(remove.isEnabled());
        dragOnto(previews.getPanel().get(0), remove);
        assertEquals(1, mHome.getWorkspace().getChildCount());
        assertEquals(1, previews.getPanel().size());
    }

    @Test
    public void dragPreviewOntoAnotherReordersPanelsAndRows() throws Exception {
        // Two folder rows on the desktop container (-100), at cell 0,0 of screens 0 and 3. In _ID
        // order the rows are now [2,2,2,0,3].
        WorkspaceModel.addItemToDatabase(mHome, folder("zero"), -100L, 0, 0, 0, false);
        WorkspaceModel.addItemToDatabase(mHome, folder("three"), -100L, 3, 0, 0, false);
        ProfileView previews = showPreviews();
        // The same view object is checked after the move, which shows that the panel is moved
        // rather than rebuilt.
        View panel2 = mHome.getWorkspace().getChildAt(2);

        // Panel order [p0,p1,p2,p3,p4] becomes [p2,p0,p1,p3,p4]. The rows [2,2,2,0,3] therefore
        // become [0,0,0,1,3].
        dragOnto(previews.getPanel().get(2), previews.getPanel().get(0));
        assertSame(panel2, mHome.getWorkspace().getChildAt(0));
        assertEquals("Camera", ((TextView) ((ViewGroup) panel2).getChildAt(0)).getText().toString());
        // the rows of panel 2 (Camera, Gallery, Settings) go to 0, those of panel 0 to 1; panel 3
        // stays
        assertEquals(Arrays.asList(0, 0, 0, 1, 3), desktopScreens());

        // back the other way: panel 0 (the old 2) onto panel 3
        dragOnto(previews.getPanel().get(0), previews.getPanel().get(3));
        assertSame(panel2, mHome.getWorkspace().getChildAt(3));
        assertEquals(Arrays.asList(3, 3, 3, 0, 2), desktopScreens());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeAPreviewDroppedOnATopRowPreviewReordersThePanels() throws Exception {
        // Same reorder rule in landscape. The count stays 5 and the dragged panel's view becomes
        // child 0.
        ProfileView previews = showPreviews();
        View panel3 = mHome.getWorkspace().getChildAt(3);

        dragOnto(previews.getPanel().get(3), previews.getPanel().get(0));
        assertEquals(5, mHome.getWorkspace().getChildCount());
        assertSame(panel3, mHome.getWorkspace().getChildAt(0));
    }

    @Test
    public void theHomeScreenStaysOnItsPanelWhenPanelsAreReorderedOrRemoved() throws Exception {
        // Both the panel view and its preview are kept so that identity, not position, is checked.
        ProfileView previews = showPreviews();
        View shown = mHome.getWorkspace().getChildAt(2);
        PreviewPanel marked = previews.getPanel().get(2);

        // panel 0 moves behind panel 4: the shown one becomes 1; then panel 0 goes: it becomes 0
        dragOnto(previews.getPanel().get(0), previews.getPanel().get(4));
        // After [p1,p2,p3,p4,p0] the current screen index follows the shown panel to 1.
        assertSame(shown, mHome.getWorkspace().getChildAt(mHome.getCurrentWorkspaceScreen()));
        dragOnto(previews.getPanel().get(0), previews.findViewById(R.id.panel_previews_remove_view));
        // Removing p1 at index 0 shifts the shown panel to 0. Its preview is still marked and is
        // now first.
        assertEquals(0, mHome.getCurrentWorkspaceScreen());
        assertSame(shown, mHome.getWorkspace().getChildAt(0));
        assertTrue(marked.isSelected());
        assertSame(marked, previews.getPanel().get(0));
    }

    @Test
    public void anInstalledShortcutFindsRoomOnTheSixthOfSevenPanels() throws Exception {
        // Two taps give seven panels; the second tap waits for the icon to be enabled again.
        ProfileView previews = showPreviews();
        View add = previews.findViewById(R.id.panel_add_icon);
        HomeHost.tap(add);
        ProfilesHost.waitFor(mHome, () -> add.isEnabled());
        HomeHost.tap(add);
        // the first five panels full
        for (int screen = 0; screen < 5; screen++) {
            WorkspacePanelView panel = (WorkspacePanelView) mHome.getWorkspace().getChildAt(screen);
            // Cells 0 to 15 cover a 4x4 grid with column cell % 4 and row cell / 4, so cell 6 is
            // (2,1). Only empty cells get a folder, so panels 0 to 4 end up full.
            for (int cell = 0; cell < 16; cell++) {
                if (HomeHost.viewAt(panel, cell % 4, cell / 4) == null) {
                    WorkspaceModel.addItemToDatabase(mHome, folder("full"), -100L, screen, cell % 4, cell / 4, false);
                }
            }
        }

        // An install-shortcut broadcast aimed at the app's own package, carrying a VIEW intent and
        // the name "Extra".
        mHome.sendBroadcast(new Intent(WorkspaceIntents.ACTION_INSTALL_SHORTCUT).setPackage(mHome.getPackageName())
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/extra")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Extra"));
        ProfilesHost.pass(mHome, 16);
        // The broadcast must lead to exactly one workspace service run, as counted by
        // HomeHost.runWorkspaceServices; its executor work is then awaited.
        assertEquals(1, HomeHost.runWorkspaceServices(mHome.getApplication()));
        HomeHost.waitForExecutor();
        ViewGroup sixth = (ViewGroup) mHome.getWorkspace().getChildAt(5);
        // With panels 0 to 4 full, the shortcut must land as the only child of the sixth panel
        // (index 5).
        ProfilesHost.waitFor(mHome, () -> sixth.getChildCount() > 0);
        assertEquals(1, sixth.getChildCount());
        assertEquals("Extra", ((TextView) sixth.getChildAt(0)).getText().toString());
    }

    @Test
    public void theEndOfEachAnimationIsReportedOnce() throws Exception {
        ProfileView previews = showPreviews();
        final List<String> ends = new ArrayList<String>();
        // The proxy records each callback whose name ends in AnimationEnd and forwards every call
        // to mHome by reflection, so the home screen still handles them. It is set after
        // showPreviews, so the show animation has already ended.
        previews.setAnimEndCallback((ProfileView.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ProfileView.Callback.class }, (proxy, method, args) -> {
                    if (method.getName().endsWith("AnimationEnd")) {
                        ends.add(method.getName());
                    }
                    return method.invoke(mHome, args);
                }));

        // the display keeps drawing the previews after they are in place; then Back hides them
        ProfilesHost.pass(mHome, 200);
        mHome.onBackPressed();
        ProfilesHost.waitFor(mHome, () -> mHome.findViewById(R.id.profile_view) == null);
        // Exactly one end is recorded, for hiding. The extra 200 ms of drawing reports nothing.
        assertEquals(Arrays.asList("onPreviewHideAnimationEnd"), ends);
    }

    /**
     * The swipe up from the dock (to the left in landscape); returns once the previews take
     * touches.
     */
    private ProfileView showPreviews() throws Exception {
        View dock = mHome.findViewById(R.id.hotseat);
        float[] c = HomeHost.center(dock);
        HomeHost.Finger finger = new HomeHost.Finger(dock, c);
        boolean land = mHome.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In portrait the finger rises by the dock's height from its centre: a 100 px dock centred
        // at y=700 ends at y=600. In landscape it moves left by half the dock's width.
        finger.moveTo(land ? new float[] { c[0] - dock.getWidth() / 2f, c[1] } : new float[] { c[0], c[1] - dock.getHeight() }, 1);
        finger.up();
        // The visibility flag is set as soon as the finger lifts. Touches are taken only once
        // mFinishUpdatePre turns true.
        assertTrue(mHome.isPreviewsVisible());
        ProfilesHost.waitFor(mHome, () -> mHome.mFinishUpdatePre);
        assertTrue(mHome.mFinishUpdatePre);
        return (ProfileView) mHome.findViewById(R.id.profile_view);
    }

    /**
     * A long press on the view, a drag onto the target, and the drop; then the animations run.
     */
    private void dragOnto(View view, View target) throws Exception {
        float[] from = HomeHost.center(view);
        float[] to = HomeHost.center(target);
        HomeHost.Finger finger = new HomeHost.Finger(view, from);
        // The finger stays down 700 ms before moving, which makes the gesture a long press that
        // starts the drag.
        ProfilesHost.pass(mHome, 700);
        finger.moveTo(to, 6);
        finger.up();
        // After the drop, 600 ms lets the reorder or removal animations finish before the caller
        // asserts.
        ProfilesHost.pass(mHome, 600);
    }

    // Only the title is set; container, screen and cell come from addItemToDatabase.
    private static UserFolderInfo folder(String title) {
        UserFolderInfo info = new UserFolderInfo();
        info.title = title;
        return info;
    }

    /**
     * The screens of the current profile's desktop rows, in the order they were added.
     */
    private List<Integer> desktopScreens() {
        List<Integer> screens = new ArrayList<Integer>();
        // Selection args "0" and "-100" select profile 0 and the desktop container, sorted by _ID
        // ascending, so the order of the list is the order of insertion.
        Cursor c = mHome.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] { Favorites.SCREEN },
                Favorites.PROFILE_NUM + "=? AND " + Favorites.CONTAINER + "=?",
                new String[] { "0", "-100" }, Favorites._ID);
        while (c.moveToNext()) {
            screens.add(c.getInt(0));
        }
        // Closed once every row has been read.
        c.close();
        return screens;
    }
}
