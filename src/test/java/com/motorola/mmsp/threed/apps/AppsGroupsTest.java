/*
 * Tests the app groups of the tray end to end: creating, renaming, giving an icon, sorting and
 * removing a group, adding and removing apps, home shortcuts that follow a group's rename and
 * removal, the group picker's shortcut result, and a group restored after the database is deleted.
 * Every test starts from the apps that setUp installs. The private helpers read state back from a
 * fresh AppsModel or from the Favorites provider rather than from the screen, so each check sees
 * what was stored. Tests that touch the home screen start it first and run its shortcut services
 * after each change.
 */
package com.motorola.mmsp.threed.apps;

import static com.motorola.mmsp.threed.apps.AppsTrayHost.*;
import static com.motorola.mmsp.threed.motohome.HomeHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.HomeActivity;
import com.motorola.mmsp.threed.motohome.HomeHost;
import com.motorola.mmsp.threed.motohome.R;
import com.motorola.mmsp.threed.motohome.WorkspacePanelView;
import com.motorola.mmsp.threed.provider.DeviceSetup;
import com.motorola.mmsp.threed.provider.LauncherSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppsGroupsTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        installApps(mApp);
    }

    @Test
    public void createRenameSetIconSortAndRemoveGroup() {
        AppsActivity activity = open().get();
        // The group button opens the picker, whose add entry opens the editor.
        click(activity, R.id.apps_normal_group);
        click(activity, R.id.apps_picker_add_group);
        // Saving with no name shows a toast and keeps the editor open, so the name can be typed
        // and saved again.
        click(activity, R.id.apps_edit_save);
        assertEquals("Enter a name for the group", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.apps_edit_group)).setText("Games");
        click(activity, R.id.apps_edit_save);
        assertEquals("Games", groupTitle(activity));

        // The same name but for case asks first; cancelled, nothing is saved.
        createGroup(activity, "games");
        // A name equal to an existing one but for case shows a dialog naming the existing group;
        // the negative button cancels it, and the editor is then cancelled, so no second group
        // exists.
        AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(duplicate).getMessage().toString().contains("Games"));
        duplicate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(activity, R.id.apps_edit_cancel);
        // The three built-in groups come first, then user groups.
        assertEquals(Arrays.asList("All apps", "Recent", "Downloaded", "Games"), groupNames(activity));

        // Rename it and give it the icon set "music" (17).
        activity.findViewById(R.id.apps_normal_group).performLongClick();
        ((TextView) activity.findViewById(R.id.apps_edit_group)).setText("Play");
        click(activity, R.id.apps_edit_icon);
        GridView icons = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.apps_group_icon_grid);
        // The item at grid position 14 is stored as icon set 17, as the check below shows, so grid
        // position and set number are not the same.
        icons.performItemClick(null, 14, icons.getItemIdAtPosition(14));
        idle();
        click(activity, R.id.apps_edit_save);
        assertEquals("Play", groupTitle(activity));
        // findGroup reads the saved groups from a new model, so this checks the stored icon set,
        // not the screen.
        GroupItem play = findGroup("Play");
        assertEquals(17, play.getIconSet());

        // Sorted by recent use, the app launched last comes first.
        selectApps(activity, "Alpha", "Beta");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(activity));
        // Launching Beta makes it the most recently used, so the recent sort below puts Beta
        // before Alpha.
        clickApp(activity, "Beta");
        sortGroup(activity, "By recent use");
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(activity));
        // The chosen sort is stored with the group, not only applied to the grid.
        assertEquals(GroupItem.SORT_RECENT, findGroup("Play").getSort());
        sortGroup(activity, "By name");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(activity));

        activity.findViewById(R.id.apps_normal_group).performLongClick();
        click(activity, R.id.apps_edit_remove);
        // The removal needs the confirmation dialog's positive button; after it the tray falls
        // back to All apps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Group Play removed", ShadowToast.getTextOfLatestToast());
        assertEquals("All apps", groupTitle(activity));
        assertEquals(Arrays.asList("All apps", "Recent", "Downloaded"), groupNames(activity));
    }

    @Test
    public void groupSortedByNameListsItsAppsByTitle() {
        AppsActivity activity = open().get();
        createGroup(activity, "Travel");
        selectApps(activity, "Gamma", "Settings", "Alpha");
        sortGroup(activity, "By name");
        // By name, the titles come out alphabetically whatever order they were selected in.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Settings"), titles(activity));
        // All apps keeps the menu order: Settings first.
        pickGroup(activity, "All apps");
        // All apps is not affected by a user group's sort.
        assertEquals(Arrays.asList("Settings", "Alpha", "Beta", "Gamma", "Home"), titles(activity));
    }

    @Test
    public void newGroupAddedToHomeIsTheNewGroup() {
        AppsActivity activity = open().get();
        createGroup(activity, "Puzzles");
        click(activity, R.id.apps_normal_group);
        click(activity, R.id.apps_picker_add_group);
        // While the group is made, there is no Add to Home to take the group shown before.
        assertFalse(activity.findViewById(R.id.apps_edit_home).isShown());
        ((TextView) activity.findViewById(R.id.apps_edit_group)).setText("Camping");
        click(activity, R.id.apps_edit_save);

        activity.findViewById(R.id.apps_normal_group).performLongClick();
        assertTrue(activity.findViewById(R.id.apps_edit_home).isShown());
        click(activity, R.id.apps_edit_home);
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The shortcut takes the new group's name, not that of the group shown before it was made.
        assertEquals("Camping", add.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME).toString());
    }

    @Test
    public void appMenuAddsToGroupAndRemovesAndSelectAppsChecksSeveral() {
        AppsActivity activity = open().get();
        createGroup(activity, "Work");
        pickGroup(activity, "All apps");

        longPressApp(activity, "Alpha");
        clickDialogItem("Add to group");
        // The drop picker offers the user groups only.
        AdapterView<?> picker = (AdapterView<?>) activity.findViewById(R.id.apps_picker_grid);
        // One row only: the three built-in groups are not offered as drop targets.
        assertEquals(1, picker.getCount());
        // Its row, item and id are the same group.
        assertEquals("Work", picker.getItemAtPosition(0).toString());
        // The row's id is the group's id, which is what the click below passes on.
        assertEquals(findGroup("Work").getId(), picker.getItemIdAtPosition(0));
        picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, picker.getItemIdAtPosition(0));
        idle();
        // The toast names both the app and the group it was added to.
        assertEquals("Alpha added to Work", ShadowToast.getTextOfLatestToast());
        pickGroup(activity, "Work");
        assertEquals(Arrays.asList("Alpha"), titles(activity));

        longPressApp(activity, "Alpha");
        clickDialogItem("Remove from group");
        // After removal the group is empty, so the grid is empty and the empty label is shown.
        assertEquals(Arrays.asList(), titles(activity));
        TextView empty = (TextView) activity.findViewById(R.id.apps_empty_grid);
        assertEquals(View.VISIBLE, empty.getVisibility());

        selectApps(activity, "Beta", "Gamma");
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(activity));
        // Selecting apps into the empty group hides the empty label again.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    @Config(shadows = HomeHost.SurfaceShadow.class)
    public void groupShortcutOpensTheGroupAndFollowsRenameAndRemove() throws Exception {
        // Home is started before the tray so the group's shortcut can be dropped on it and later
        // updated.
        ActivityController<HomeActivity> home = HomeHost.start(mApp);
        AppsActivity activity = open().get();
        createGroup(activity, "Games");
        // The broadcasts sent by creating the group are run to the end before the shortcut is
        // made.
        runShortcutService();
        final long id = findGroup("Games").getId();

        activity.findViewById(R.id.apps_normal_group).performLongClick();
        click(activity, R.id.apps_edit_home);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("EXTRA_SHORTCUT_START_DRAG", false));
        assertTrue(add.hasCategory(Intent.CATEGORY_HOME));
        Intent target = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Intents are compared by their URI form because Intent does not compare by value.
        assertEquals(GroupItem.createViewIntent(id).toUri(0), target.toUri(0));
        assertEquals("Games", add.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME).toString());
        click(activity, R.id.apps_edit_cancel);

        // The home screen drags it from where the finger goes down; dropped on the free cell 2,2
        // of the desktop, the shortcut is a favorite of the desktop. The home screen gets a copy,
        // as the system parcels the intent.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back gives home a copy, as a real start
        // would.
        add.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        home.newIntent(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertTrue(home.get().getDragController().isDragging());
        // The drag ends where the finger is lifted; waiting 150 ms before lifting lets the drag
        // follow the finger to the free cell.
        float[] at = freeCell(home.get());
        HomeHost.Finger finger = new HomeHost.Finger(home.get().getWorkspace(), at);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        finger.up();
        // The dropped shortcut is stored in Favorites under the group's view intent with the
        // group's name.
        assertEquals("Games", shortcutTitle(target));

        // Tapping it opens the tray at the group.
        new HomeHost.Finger(home.get().getWorkspace(), at).up();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent view = shadowOf(home.get()).getNextStartedActivity();
        // Launch flags added by the home screen are cleared so only action and data are compared
        // with the target.
        assertEquals(target.toUri(0), new Intent(view).setFlags(0).toUri(0));
        AppsActivity opened = open(view).get();
        assertEquals("Games", groupTitle(opened));

        activity.findViewById(R.id.apps_normal_group).performLongClick();
        ((TextView) activity.findViewById(R.id.apps_edit_group)).setText("Play");
        click(activity, R.id.apps_edit_save);
        // The rename reaches the favorite only after the shortcut services run.
        runShortcutService();
        assertEquals("Play", shortcutTitle(target));

        activity.findViewById(R.id.apps_normal_group).performLongClick();
        click(activity, R.id.apps_edit_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runShortcutService();
        // Removing the group deletes the favorite, so no row matches its intent.
        assertEquals(null, shortcutTitle(target));
    }

    @Test
    public void groupPickerReturnsTheShortcutOfThePickedGroup() {
        AppsActivity tray = open().get();
        createGroup(tray, "Games");
        final long id = findGroup("Games").getId();

        // The picker is started the way the system asks for a shortcut, with
        // ACTION_CREATE_SHORTCUT.
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = findList(picker.getWindow().getDecorView());
        // Row 3 follows the three built-in groups, so it is the first user group, Games.
        assertEquals("Games", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getItemIdAtPosition(3));
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        // The shortcut targets a groups: URI whose last segment is the group id.
        assertEquals("groups", target.getData().getScheme());
        assertEquals(Long.toString(id), target.getData().getLastPathSegment());
        assertEquals("Games", result.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME).toString());
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(icon.resourceName.endsWith("ic_launcher_app_group_generic"));
        // The picker finishes once it has set its result.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void groupPickerShortcutStartedByAnotherAppOpensTheTray() {
        createGroup(open().get(), "Games");
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = findList(picker.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getItemIdAtPosition(3));
        idle();
        Intent target = shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The system starts it for another app only when the activity it resolves to is exported.
        ActivityInfo resolved = mApp.getPackageManager().resolveActivity(target, 0).activityInfo;
        assertEquals(AppsActivity.class.getName(), resolved.name);
        assertTrue(resolved.exported);
        assertEquals("Games", groupTitle(open(target).get()));
    }

    @Test
    public void groupsSurviveAFreshDatabase() {
        AppsActivity activity = open().get();
        createGroup(activity, "Games");
        selectApps(activity, "Alpha");
        // The backup follows the changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String backup = DeviceSetup.AppSettings.getAppSettings(mApp.getContentResolver(), ModelSerializer.KEY_SETTINGS);
        assertTrue(backup, backup.contains("Games"));

        // Deleting the database and setting the provider up again makes the new model start from
        // an empty database, so the groups can only come from the backup.
        mApp.deleteDatabase("apps.db");
        Robolectric.setupContentProvider(AppsProvider.class, AppsSchema.AUTHORITY);
        AppsModel model = new AppsModel(mApp, new ArrayList<ApplicationInfo>());
        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
        model.getAllGroups(groups);
        // Four groups: the three built-in ones and Games restored from the backup.
        assertEquals(4, groups.size());
        GroupItem games = groups.get(3);
        assertEquals("Games", games.toString());
        // Membership is restored too: Alpha was selected into Games, Beta was not.
        assertTrue(model.isInGroup(ALPHA, games.getId()));
        assertFalse(model.isInGroup(BETA, games.getId()));
    }

    /**
     * Reads the groups through a new AppsModel and matches by display name; a missing name fails
     * the test with that name.
     */
    private GroupItem findGroup(String name) {
        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
        new AppsModel(mApp, new ArrayList<ApplicationInfo>()).getAllGroups(groups);
        for (GroupItem group : groups) {
            if (name.equals(group.toString())) {
                return group;
            }
        }
        throw new AssertionError("No group " + name);
    }

    /**
     * The group button opens the picker; it is clicked again after reading the rows so the tray is
     * left as it was.
     */
    private static List<String> groupNames(AppsActivity activity) {
        click(activity, R.id.apps_normal_group);
        List<String> names = pickerItems(activity);
        click(activity, R.id.apps_normal_group);
        return names;
    }

    /**
     * Checks the apps in with the Select apps dialog of the current group.
     */
    private static void selectApps(AppsActivity activity, String... titles) {
        // For each title every row is checked, so a title with no row is skipped silently; the row
        // index is passed as the item id.
        click(activity, R.id.apps_normal_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.apps_dialog_list);
        for (String title : titles) {
            for (int i = 0; i < list.getCount(); i++) {
                if (title.equals(((ApplicationInfo) list.getItemAtPosition(i)).title.toString())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        // Dismissing the dialog and idling applies the selection to the shown grid.
        dialog.dismiss();
        idle();
    }

    private static void sortGroup(AppsActivity activity, String option) {
        // The Sort item must be enabled for the current group before it is chosen; idling shows
        // the sort dialog that clickDialogItem then picks from.
        MenuItem sort = HomeHost.menuItem(activity, "Sort");
        assertTrue(sort.isEnabled());
        activity.onOptionsItemSelected(sort);
        idle();
        clickDialogItem(option);
    }

    /**
     * Looks up the favorite whose intent column equals the target's URI and returns its title, or
     * null when there is none; the cursor is closed in any case.
     */
    private String shortcutTitle(Intent target) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "title" }, "intent=?", new String[] { target.toUri(0) }, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Runs the shortcut services that the tray's broadcasts started, and waits for their work.
     */
    private void runShortcutService() throws Exception {
        // Runs the services the broadcasts started, waits for their background executor, then
        // idles the looper so results posted back are applied.
        HomeHost.runWorkspaceServices(mApp);
        HomeHost.waitForExecutor();
        idle();
    }

    /**
     * The window point of the middle of the cell 2,2 of the desktop panel shown, which is free.
     */
    private static float[] freeCell(HomeActivity home) {
        // Adds the workspace's window position, the cell's origin and half a cell; e.g. workspace
        // at (0, 50), cell origin (200, 300) and a 100 by 120 cell give (250, 410).
        WorkspacePanelView panel = home.getWorkspace().getCurrentDropLayout();
        int[] at = new int[2];
        home.getWorkspace().getLocationInWindow(at);
        int[] cell = new int[2];
        panel.cellToPoint(2, 2, cell);
        return new float[] { at[0] + cell[0] + panel.getCellWidth() / 2f,
                at[1] + cell[1] + panel.getCellHeight() / 2f };
    }

    /**
     * Depth-first search returning the first ListView found under the view, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
