/*
 * Drives the running home activity under Robolectric through HomeHost, with each test getting a
 * fresh activity from start(). A Finger goes down through the window with pickUp, touchDown or
 * grabRightEdge, then moves with dragTo and comes off with lift. The tests check both the view
 * tree and the favorites row the provider holds for the item. The helpers share mFinger: the three
 * finger-down helpers replace it, and dragTo and lift act on it, so a drag must begin with one of
 * them. cellCenter measures on whichever panel is current, so after an edge scroll it points into
 * the new panel.
 */
package com.motorola.mmsp.threed.motohome;

import static com.motorola.mmsp.threed.motohome.HomeHost.center;
import static com.motorola.mmsp.threed.motohome.HomeHost.onlyWidget;
import static com.motorola.mmsp.threed.motohome.HomeHost.viewAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.motorola.mmsp.threed.motohome.HomeHost.Finger;
import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;
import com.motorola.mmsp.threed.util.dnd.DragController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import evmetia.sleekui.MWidget;
import evmetia.utils.MRect;

/**
 * Drags on the running home screen, driven by a finger through the window: a long press picks an
 * item up, moves carry it, lifting drops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.SurfaceShadow.class)
public class DndDragTest {

    /**
     * The application context, used for the package manager, the favorites provider queries and
     * the icon cache.
     */
    private Context mApp;
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;
    private WorkspaceView mWorkspace;
    /**
     * The finger now on the screen; null until the first pickUp, touchDown or grabRightEdge, so
     * dragTo or lift called before them throws a NullPointerException.
     */
    private Finger mFinger;

    /**
     * Runs before each test: HomeHost.start returns only once the hotseat is bound, so the panels
     * already hold the default desktop's items.
     */
    @Before
    public void start() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mController = HomeHost.start(mApp);
        mHome = mController.get();
        mWorkspace = mHome.getWorkspace();
    }

    @Test
    public void aShortcutMovesToAFreeCellAndToAnotherPanelAndStaysWhereADropIsRefused() throws Exception {
        WorkspacePanelView panel = panel(2);
        View camera = viewAt(panel, 0, 0);
        ItemInfo info = (ItemInfo) camera.getTag();

        // Camera starts at cell 0,0 of panel 2 and is carried to 2,2 of the same panel.
        pickUp(camera);
        dragTo(cellCenter(2, 2));
        lift();
        assertPlaced(camera, 2, 2, 2);

        // back onto its own cell, and off the panels onto the panel indicator: both refused
        pickUp(camera);
        // The pick-up point was the icon's middle, so a small offset keeps the drop target on the
        // cell the icon already holds.
        dragTo(new float[] { mFinger.mX + 10, mFinger.mY + 10 });
        lift();
        assertPlaced(camera, 2, 2, 2);
        pickUp(camera);
        dragTo(center(mHome.findViewById(R.id.hs_pnl_indicator)));
        lift();
        assertPlaced(camera, 2, 2, 2);

        // held at the right edge, the panels scroll to the next one, where it is dropped
        pickUp(camera);
        // Four pixels inside the workspace's right edge with the height kept, the spot where a
        // held drag starts the panel scroll.
        dragTo(new float[] { mWorkspace.getWidth() - 4, mFinger.mY });
        // Idles past the resource's scroll delay, with 100 ms to spare, so the pending edge scroll
        // fires.
        ShadowLooper.idleMainLooper(mHome.getResources().getInteger(R.integer.scroll_delay) + 100,
                TimeUnit.MILLISECONDS);
        // Checked before the next dragTo, whose cellCenter reads getCurrentScreen and so already
        // measures on panel 3.
        assertEquals(3, mWorkspace.getCurrentDropScreen());
        dragTo(cellCenter(3, 1));
        lift();
        assertPlaced(camera, 3, 3, 1);
        // Moving to panel 3 removes the view from panel 2 rather than copying it.
        assertEquals(-1, panel.indexOfChild(camera));
        // Same container as every panel item in these tests, screen 3, cell 3,1.
        assertEquals("-100/3/3/1", row(info.id));
    }

    @Test
    public void aShortcutCarriedOverTheEdgeAndDroppedWhileThePanelsSlideLandsOnTheNextPanel() throws Exception {
        View settings = viewAt(panel(2), 3, 0);
        // Taken while panel 2 is shown; after the scroll the same window point lies over cell 3,0
        // of panel 3, which the last assert expects.
        float[] cell = center(settings);

        pickUp(settings);
        dragTo(new float[] { mWorkspace.getWidth() - 4, mFinger.mY });
        ShadowLooper.idleMainLooper(mHome.getResources().getInteger(R.integer.scroll_delay) + 100,
                TimeUnit.MILLISECONDS);
        // dropped at once on the same cell of panel 3, before the slide has ended
        dragTo(cell);
        lift();
        assertPlaced(settings, 3, 3, 0);
    }

    @Test
    public void aDropOnAnOccupiedCellMovesTheBlockerAsideOrToTheNextPanel() throws Exception {
        WorkspacePanelView panel = panel(2);
        View camera = viewAt(panel, 0, 0);
        View gallery = viewAt(panel, 1, 0);
        ItemInfo galleryInfo = (ItemInfo) gallery.getTag();

        // along the top row, the finger drifting up a little
        pickUp(camera);
        // Six pixels above the middle of cell 1,0, where Gallery stands.
        dragTo(new float[] { cellCenter(1, 0)[0], cellCenter(1, 0)[1] - 6 });
        lift();
        assertPlaced(camera, 2, 1, 0);
        // Gallery went to the nearest free cell, its own row with it
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) gallery.getLayoutParams();
        // Gallery must be one cell from its old place: at 2,0 the sum is |2-1|+0 = 1, at 1,1 it is
        // 0+1 = 1.
        assertEquals(1, Math.abs(lp.cellX - 1) + Math.abs(lp.cellY));
        assertEquals("-100/2/" + lp.cellX + "/" + lp.cellY, row(galleryInfo.id));

        // on a full panel the blocker goes to the next panel, and the user is told
        fillPanel(2);
        // Whatever item stands at 2,1 once the panel is full; its view is kept to follow it to
        // panel 3.
        View blocker = viewAt(panel, 2, 1);
        ItemInfo blockerInfo = (ItemInfo) blocker.getTag();
        // Starts a drag of Music with no finger down; touchDown then gives it a finger over cell
        // 2,1.
        addFromTray("com.android.music/.MusicBrowserActivity");
        touchDown(cellCenter(2, 1));
        // A short move so the drag controller gets a move event over the target before the lift.
        dragTo(new float[] { mFinger.mX + 2, mFinger.mY + 2 });
        lift();
        // The blocker's move runs in drawing, so frames run for a second before the toast and the
        // new parent are checked.
        HomeHost.runFrames(mHome, 1000);
        assertEquals(mHome.getString(R.string.moved_off_screen_right), ShadowToast.getTextOfLatestToast());
        assertEquals(panel(3), blocker.getParent());
        assertEquals("-100/3/0/1", row(blockerInfo.id));
        // Music takes the cell the blocker left.
        assertEquals("Music", ((ShortcutInfo) viewAt(panel, 2, 1).getTag()).title.toString());
    }

    @Test
    public void aShortcutOrAFolderDroppedOnTheTrashIsGone() throws Exception {
        // Folder at cell 2,1 of panel 2 with one Music shortcut inside.
        UserFolderInfo folder = addFolder("Games", 2, 2, 1, "com.android.music/.MusicBrowserActivity");
        // The shortcut inside the folder; deleting the folder must also delete this row.
        long inFolder = folder.contents.get(0).id;
        WorkspacePanelView panel = panel(2);
        View camera = viewAt(panel, 0, 0);
        long cameraId = ((ItemInfo) camera.getTag()).id;

        HomeHost.dragToTrash(mHome, camera);
        assertEquals(-1, panel.indexOfChild(camera));
        assertNull(row(cameraId));

        View folderIcon = viewAt(panel, 2, 1);
        HomeHost.dragToTrash(mHome, folderIcon);
        assertEquals(-1, panel.indexOfChild(folderIcon));
        assertNull(row(folder.id));
        assertNull(row(inFolder));
        // The trash can hides again once the drop is over.
        assertEquals(View.GONE, mHome.findViewById(R.id.trash_can).getVisibility());
    }

    @Test
    public void aShortcutFlungUpwardsAfterPassingOverTheTrashIsGone() throws Exception {
        WorkspacePanelView panel = panel(2);
        View camera = viewAt(panel, 0, 0);
        long cameraId = ((ItemInfo) camera.getTag()).id;

        // over the trash can and back onto the panel; a rest, then a quick move up and the finger
        // is off
        pickUp(camera);
        // Passing over the trash can and coming back must not delete on its own.
        dragTo(center(mHome.findViewById(R.id.trash_can)));
        dragTo(cellCenter(1, 3));
        // A rest so the fling speed comes only from the next move.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        // Two steps of 20 ms for 200 px upward, then up() with no rest, unlike lift, so the
        // release carries a fast upward velocity.
        mFinger.moveTo(new float[] { mFinger.mX, mFinger.mY - 200 }, 2);
        mFinger.up();
        assertEquals(-1, panel.indexOfChild(camera));
        assertNull(row(cameraId));
    }

    @Test
    public void anAppDroppedOnTheHotseatReplacesTheSlotOnceConfirmed() throws Exception {
        // The first hotseat slot and the item bound to it at start.
        HotSeat slot = (HotSeat) mHome.findViewById(R.id.hotseat0);
        ShortcutInfo phone = (ShortcutInfo) slot.getTag();

        // Cancel keeps the slot's item
        addFromTray("com.android.music/.MusicBrowserActivity");
        // The tray drag is dropped straight on the slot with no move; the drop opens the
        // confirmation dialog.
        touchDown(center(slot));
        lift();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(phone, slot.getTag());
        // Hotseat rows carry container -200, screen -1, the slot index as cellX and -1 as cellY.
        assertEquals("-200/-1/0/-1", row(phone.id));

        // from a panel: the shortcut stays there while the dialog asks and after Cancel; OK moves it
        HotSeat slot1 = (HotSeat) mHome.findViewById(R.id.hotseat1);
        ShortcutInfo inSlot1 = (ShortcutInfo) slot1.getTag();
        WorkspacePanelView panel = panel(2);
        View camera = viewAt(panel, 0, 0);
        ShortcutInfo cameraInfo = (ShortcutInfo) camera.getTag();
        pickUp(camera);
        dragTo(center(slot1));
        lift();
        // A new dialog was built for this drop rather than the old one shown again.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // While the dialog asks, the shortcut stays on its panel cell and keeps its row.
        assertPlaced(camera, 2, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(inSlot1, slot1.getTag());
        assertPlaced(camera, 2, 0, 0);
        pickUp(camera);
        dragTo(center(slot1));
        lift();
        assertPlaced(camera, 2, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After OK, the panel shortcut's own info object is bound to the slot.
        assertEquals(cameraInfo, slot1.getTag());
        assertEquals(-1, panel.indexOfChild(camera));
        assertEquals("-200/-1/1/-1", row(cameraInfo.id));
        // The replaced slot item loses its favorites row.
        assertNull(row(inSlot1.id));

        // OK replaces it; "don't ask again" is ticked
        addFromTray("com.android.music/.MusicBrowserActivity");
        touchDown(center(slot));
        lift();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The "don't ask again" box is ticked before OK, so the choice is stored with the
        // replacement.
        dialog.findViewById(R.id.add_to_hot_seat_dialog_checkbox).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShortcutInfo music = (ShortcutInfo) slot.getTag();
        assertEquals("com.android.music/.MusicBrowserActivity", music.intent.getComponent().flattenToShortString());
        assertEquals("-200/-1/0/-1", row(music.id));
        assertNull(row(phone.id));

        // next time no dialog asks
        HotSeat slot2 = (HotSeat) mHome.findViewById(R.id.hotseat2);
        addFromTray("com.android.calendar/.LaunchActivity");
        touchDown(center(slot2));
        lift();
        // The latest dialog is still the earlier one, so this drop opened none.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        ShortcutInfo calendar = (ShortcutInfo) slot2.getTag();
        assertEquals("Calendar", calendar.title.toString());
        // The slot index 2 becomes the row's cellX.
        assertEquals("-200/-1/2/-1", row(calendar.id));
    }

    @Test
    public void aShortcutDroppedOnAFolderIconGoesIntoTheFolder() throws Exception {
        UserFolderInfo folder = addFolder("Games", 2, 2, 1, "com.android.music/.MusicBrowserActivity");
        WorkspacePanelView panel = panel(2);
        View camera = viewAt(panel, 0, 0);
        ShortcutInfo info = (ShortcutInfo) camera.getTag();

        pickUp(camera);
        dragTo(center(viewAt(panel, 2, 1)));
        lift();

        assertEquals(-1, panel.indexOfChild(camera));
        assertTrue(folder.contents.contains(info));
        // Inside a folder the row's container is the folder's id, with screen and cell 0.
        assertEquals(folder.id + "/0/0/0", row(info.id));
    }

    @Test
    public void anAppAddedFromTheTrayLandsOnThePanelWhereItIsDropped() throws Exception {
        addFromTray("com.android.calendar/.LaunchActivity");
        // cellCenter(1,1) is taken on the panel shown before the scroll; the drag has no long
        // press since the tray already started it.
        touchDown(cellCenter(1, 1));
        dragTo(new float[] { mWorkspace.getWidth() - 4, mFinger.mY });
        ShadowLooper.idleMainLooper(mHome.getResources().getInteger(R.integer.scroll_delay) + 100,
                TimeUnit.MILLISECONDS);
        // Measured on panel 3 now, as the workspace has scrolled.
        dragTo(cellCenter(1, 2));
        lift();

        View added = viewAt(panel(3), 1, 2);
        ShortcutInfo info = (ShortcutInfo) added.getTag();
        assertEquals("Calendar", info.title.toString());
        assertEquals("-100/3/1/2", row(info.id));
    }

    @Test
    public void aWidgetIsResizedByAnEdgeToASizeItSupports() throws Exception {
        // an app widget of 150 x 80 px, added through the widget browser from the menu
        HomeHost.installProvider(mApp, mApp.getPackageName(), "Clock", 150, 80);
        // Opens the widget browser from the menu's Add and presses its add button.
        WidgetBrowser browser = HomeHost.openBrowser(mHome).get();
        HomeHost.click(browser, R.id.widget_browser_add_button_id);
        // Hands the browser's result to the home screen, which then places the widget.
        HomeHost.returnResult(mHome, browser);
        // The widget lands on the panel shown, found as its only widget view.
        HomeAppWidgetHostView widget = (HomeAppWidgetHostView) onlyWidget(panel(mWorkspace.getCurrentScreen()));
        assertNotNull("no widget added", widget);
        HomeAppWidgetInfo info = (HomeAppWidgetInfo) widget.getTag();
        // A 150 x 80 px provider takes 2 cells by 1.
        assertEquals("2x1", info.spanX + "x" + info.spanY);
        // the provider declares the sizes it takes: 1x1 up to 3x1
        HashMap<ComponentName, ArrayList<AppWidgetResizeManager.ResizeLayoutInfo>> layouts =
                new HashMap<ComponentName, ArrayList<AppWidgetResizeManager.ResizeLayoutInfo>>();
        ArrayList<AppWidgetResizeManager.ResizeLayoutInfo> sizes = new ArrayList<AppWidgetResizeManager.ResizeLayoutInfo>();
        sizes.add(new AppWidgetResizeManager.ResizeLayoutInfo(1, 1, 3, 1, 0));
        layouts.put(widget.getAppWidgetInfo().provider, sizes);
        // The resize manager reads its allowed sizes from these static maps, so they are set
        // directly with reflection.
        ReflectionHelpers.setStaticField(AppWidgetResizeManager.class, "sWidgetLayouts", layouts);
        ReflectionHelpers.setStaticField(AppWidgetResizeManager.class, "sWidgetDescriptions",
                new HashMap<ComponentName, Integer>());
        WorkspacePanelView panel = (WorkspacePanelView) widget.getParent();
        // One cell width plus one gap; moving the edge by this much adds one column.
        int stride = panel.getCellWidth() + panel.getWidthGap();
        // Kept to show that resizing from the right edge leaves the top-left cell where it was.
        int cellX = info.cellX, cellY = info.cellY;

        // its right edge taken one cell further: 3x1, row too
        grabRightEdge(widget);
        // The long press near the edge started a resize rather than a move.
        assertTrue(DragController.isResizeAction(mHome.getDragController().getDragAction()));
        dragTo(new float[] { mFinger.mX + stride, mFinger.mY });
        lift();
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) widget.getLayoutParams();
        assertEquals("3x1", lp.cellHSpan + "x" + lp.cellVSpan);
        assertEquals(cellX + "/" + cellY + "/3/1", spans(info.id));

        // one more: 4x1 it doesn't take
        grabRightEdge(widget);
        dragTo(new float[] { mFinger.mX + stride, mFinger.mY });
        lift();
        // 4x1 is past the declared maximum, so the span and the row stay at 3x1.
        assertEquals("3x1", lp.cellHSpan + "x" + lp.cellVSpan);
        assertEquals(cellX + "/" + cellY + "/3/1", spans(info.id));
    }

    @Test
    public void theDragShowsOnThe3DLayerFollowsTheFingerAndIsTintedOverTheTrash() throws Exception {
        HomePanel layer = mHome.getSleekUIHost().mSleekUIHome;
        // The layer's sub-widget whose visibility follows the drag in the asserts below.
        MWidget dragWidget = layer.getSubWidget(65539).get(0);
        View camera = viewAt(panel(2), 0, 0);

        pickUp(camera);
        assertTrue(dragWidget.isVisible());
        // The bitmap the layer draws while dragging has the picked view's size.
        Bitmap icon = ReflectionHelpers.getField(layer, "mDragSourceBmp");
        assertEquals(camera.getWidth(), icon.getWidth());
        assertEquals(camera.getHeight(), icon.getHeight());

        // equal finger moves move the layer by equal steps, the same way
        MRect r0 = dragWidget.getRect();
        dragTo(new float[] { mFinger.mX + 40, mFinger.mY + 60 });
        MRect r1 = dragWidget.getRect();
        dragTo(new float[] { mFinger.mX + 40, mFinger.mY + 60 });
        MRect r2 = dragWidget.getRect();
        assertTrue(r1.left > r0.left && r1.top > r0.top);
        // Equal finger steps give equal layer steps, within one pixel.
        assertEquals(r1.left - r0.left, r2.left - r1.left, 1);
        assertEquals(r1.top - r0.top, r2.top - r1.top, 1);

        dragTo(center(mHome.findViewById(R.id.trash_can)));
        // Over the trash can the layer marks the drag as in the delete zone, which the test title
        // ties to the tint.
        assertTrue((Boolean) ReflectionHelpers.getField(layer, "mIsInDeleteZone"));
        dragTo(cellCenter(1, 2));
        assertFalse((Boolean) ReflectionHelpers.getField(layer, "mIsInDeleteZone"));
        lift();
        // Lifting ends the drag and hides the layer widget.
        assertFalse(dragWidget.isVisible());
    }

    // ------------------------------------------------------------------ fingers

    /**
     * A finger put down on the view's middle and held until the long press.
     */
    private void pickUp(View view) {
        // pickUp in HomeHost waits past the long-press timeout and fails unless a drag started.
        mFinger = HomeHost.pickUp(mHome, view, center(view));
    }

    /**
     * A bare finger with no long press, for drags the tray already started; it goes down on the
     * workspace's window.
     */
    private void touchDown(float[] at) {
        mFinger = new Finger(mWorkspace, at);
    }

    /**
     * The finger moves there in four steps.
     */
    private void dragTo(float[] to) {
        // Steps are 20 ms apart, so each dragTo lasts 80 ms of main-looper time.
        mFinger.moveTo(to, 4);
    }

    private void lift() {
        // lift rests 150 ms, moves in place, rests again and then goes up, so the drop is not
        // taken as a fling.
        mFinger.lift();
    }

    /**
     * The app tray's "add to home" for the application: the home screen gets the intent the tray
     * sends, and drags the application from where the finger goes down next.
     */
    private void addFromTray(String component) {
        // The launcher intent is resolved only to build the ApplicationInfo the tray would send.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName.unflattenFromString(component));
        ApplicationInfo app = new ApplicationInfo(mApp.getPackageManager().resolveActivity(launch, 0),
                ((HomeApplication) mApp).getIconCache());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("EXTRA_SHORTCUT_START_DRAG", true)
                .putExtra("EXTRA_APPLICATION_INFO", app);
        // Checks that the HOME intent reaches HomeActivity, so newIntent delivers what the system
        // would.
        assertEquals(HomeActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        mController.newIntent(intent);
        // The drag is already running with no finger down; touchDown supplies one.
        assertTrue(mHome.getDragController().isDragging());
    }

    // ------------------------------------------------------------------ where things are

    private WorkspacePanelView panel(int screen) {
        // Panel i is child i of the workspace, so the screen number is the child index.
        return (WorkspacePanelView) mWorkspace.getChildAt(screen);
    }

    /**
     * The middle of the cell of the panel shown.
     */
    private float[] cellCenter(int cellX, int cellY) {
        WorkspacePanelView panel = panel(mWorkspace.getCurrentScreen());
        int[] at = new int[2];
        // Adds the workspace's window offset to the cell's offset in the panel, then half a cell,
        // to give window coordinates for Finger.
        mWorkspace.getLocationInWindow(at);
        int[] cell = new int[2];
        panel.cellToPoint(cellX, cellY, cell);
        return new float[] { at[0] + cell[0] + panel.getCellWidth() / 2f,
                at[1] + cell[1] + panel.getCellHeight() / 2f };
    }

    /**
     * The view is on the panel at the cell, and so is its row.
     */
    private void assertPlaced(View view, int screen, int cellX, int cellY) {
        assertEquals(panel(screen), view.getParent());
        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) view.getLayoutParams();
        assertEquals(cellX + "," + cellY, lp.cellX + "," + lp.cellY);
        // The row must match the same screen and cell as the view's layout params.
        assertEquals("-100/" + screen + "/" + cellX + "/" + cellY, row(((ItemInfo) view.getTag()).id));
    }

    /**
     * "container/screen/cellX/cellY" of the favorites row, null when there is none.
     */
    private String row(long id) {
        // Columns are joined in this order, so callers compare against
        // "container/screen/cellX/cellY".
        return HomeHost.row(mApp, id, Favorites.CONTAINER, Favorites.SCREEN, Favorites.CELLX, Favorites.CELLY);
    }

    /**
     * A long press just inside the widget's right edge.
     */
    private void grabRightEdge(View widget) {
        int[] at = new int[2];
        widget.getLocationInWindow(at);
        // Four pixels inside the right edge at half the height, where the long press starts a
        // resize instead of a move.
        mFinger = HomeHost.pickUp(mHome, widget,
                new float[] { at[0] + widget.getWidth() - 4, at[1] + widget.getHeight() / 2f });
    }

    /**
     * "cellX/cellY/spanX/spanY" of the favorites row.
     */
    private String spans(long id) {
        // The same row lookup with the cell and span columns, used to check a resize was stored.
        return HomeHost.row(mApp, id, Favorites.CELLX, Favorites.CELLY, Favorites.SPANX, Favorites.SPANY);
    }

    // ------------------------------------------------------------------ items

    /**
     * A user folder holding one application, as the home screen shows it.
     */
    private UserFolderInfo addFolder(String title, int screen, int cellX, int cellY, String component) throws Exception {
        HomeHost.addFolder(mHome, title, screen, cellX, cellY, component);
        // The folder's info is read back from the view the reload put at that cell.
        return (UserFolderInfo) viewAt(panel(screen), cellX, cellY).getTag();
    }

    /**
     * Every free cell of the panel gets a Browser shortcut.
     */
    private void fillPanel(int screen) throws Exception {
        WorkspacePanelView panel = panel(screen);
        // The last cell filled, which waitFor watches once the model has reloaded.
        int lastX = -1, lastY = -1;
        for (int y = 0; y < panel.getCountY(); y++) {
            for (int x = 0; x < panel.getCountX(); x++) {
                if (viewAt(panel, x, y) == null) {
                    ShortcutInfo app = new ShortcutInfo();
                    app.itemType = 0;
                    app.title = "Browser";
                    app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setComponent(ComponentName.unflattenFromString("com.android.browser/.BrowserActivity"));
                    // Added with false; the comment below ties the reload to the extra item added
                    // with true.
                    WorkspaceModel.addItemToDatabase(mHome, app, -100L, screen, x, y, false);
                    lastX = x;
                    lastY = y;
                }
            }
        }
        // an item more, told to the model, brings the reload
        ShortcutInfo app = new ShortcutInfo();
        app.itemType = 0;
        app.title = "Browser";
        app.intent = new Intent(Intent.ACTION_MAIN).setComponent(
                ComponentName.unflattenFromString("com.android.browser/.BrowserActivity"));
        // Placed at screen 0, cell 0,0; this call passes true, unlike the loop's calls.
        WorkspaceModel.addItemToDatabase(mHome, app, -100L, 0, 0, 0, true);
        // Returns once the last filled cell shows a view, so every new item is bound.
        HomeHost.waitFor(panel, lastX, lastY, View.class);
    }
}
