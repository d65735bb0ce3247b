/*
 * Opens ProfileSwitcherActivity from the home screen's Profiles menu item and checks that
 * switching and renaming profiles reach both ProfileUtils storage and the home screen. Each
 * switcher row is found by a view id equal to its profile index: 0 is Home, 1 is Work and 2 is
 * Weekend. desktopClasses tells which profile's desktop is loaded from the shortcut classes on
 * panel 2. rename drives the latest AlertDialog. Every test starts the home screen in start() and
 * calls ProfilesHost.freshProcess in end(); some also call it mid-test to simulate a restart.
 */
package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.mmsp.threed.provider.DeviceSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The profile switcher, opened from the home screen's menu: switching and renaming profiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HomeHost.SurfaceShadow.class, ProfilesHost.WallpaperShadow.class,
        ProfilesHost.ManagedDialogsShadow.class })
public class ProfilesSwitcherTest {
    // Replaced in every start(); openSwitcher and desktopClasses act on it.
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
    public void switchProfileAndBack() throws Exception {
        // Profile 0's panel 2 at the start: Camera, Gallery and Settings.
        assertEquals(Arrays.asList("Camera", "Gallery", "Settings"), desktopClasses(2));

        final ProfileSwitcherActivity switcher = openSwitcher();
        // Tapping Work closes the switcher once the switch completes. Profile 1 then becomes
        // current and its own shortcuts fill panel 2.
        HomeHost.tap(switcher.findViewById(1));
        ProfilesHost.waitFor(mHome, () -> switcher.isFinishing());
        assertTrue(switcher.isFinishing());
        assertEquals(1, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Welcome", "LaunchActivity"), desktopClasses(2));

        final ProfileSwitcherActivity back = openSwitcher();
        // The current profile's row is shown as selected.
        assertTrue(back.findViewById(1).isSelected());
        HomeHost.tap(back.findViewById(0));
        ProfilesHost.waitFor(mHome, () -> back.isFinishing());
        assertEquals(0, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Camera", "Gallery", "Settings"), desktopClasses(2));

        // the current profile: the switcher just closes
        ProfileSwitcherActivity again = openSwitcher();
        // Tapping the current profile finishes the switcher at once, with no wait, and 200 ms
        // later the profile and desktop are unchanged.
        HomeHost.tap(again.findViewById(0));
        assertTrue(again.isFinishing());
        ProfilesHost.pass(mHome, 200);
        assertEquals(0, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Camera", "Gallery", "Settings"), desktopClasses(2));
    }

    @Test
    public void switchAfterARotation() throws Exception {
        HomeHost.clickMenu(mHome, R.string.menu_profiles);
        // Built from the intent the menu started, keeping the controller so the activity can be
        // rotated.
        ActivityController<ProfileSwitcherActivity> controller = Robolectric.buildActivity(
                ProfileSwitcherActivity.class, shadowOf(mHome).getNextStartedActivity()).setup();
        final ProfileSwitcherActivity switcher = controller.get();
        Configuration land = new Configuration(switcher.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The switcher is expected to handle the rotation itself: the controller must still hold
        // the same instance.
        controller.configurationChange(land);
        assertSame(switcher, controller.get());
        // 50 ms for the rotated layout before the tap.
        ProfilesHost.pass(switcher, 50);

        HomeHost.tap(switcher.findViewById(1));
        ProfilesHost.waitFor(mHome, () -> switcher.isFinishing());
        assertTrue(switcher.isFinishing());
        assertEquals(1, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Welcome", "LaunchActivity"), desktopClasses(2));
    }

    @Test
    public void renameProfileFromContextAndOptionsMenu() throws Exception {
        ProfileSwitcherActivity switcher = openSwitcher();

        // context menu of Work's row
        View work = switcher.findViewById(1);
        // A long press opens the row's context menu as an AlertDialog, item 1 of which is Rename.
        work.performLongClick();
        ProfilesHost.pass(switcher, 50);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rename", menu.getListView().getAdapter().getItem(1).toString());
        menu.getListView().performItemClick(null, 1, 1);
        ProfilesHost.pass(switcher, 50);
        rename("Work", "Office");
        // The new name is stored as profile 1's displayName and shown on the same row view.
        assertEquals("Office", ProfileUtils.getProfileField(mHome, 1, "displayName"));
        assertEquals("Office", label(work));

        // options menu: the list, Home chosen, then the name
        HomeHost.clickMenu(switcher, R.string.menu_profile_switcher_rename);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.getListView().performItemClick(null, 0, 0);
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProfilesHost.pass(switcher, 50);
        rename("Home", "Family");
        assertEquals("Family", ProfileUtils.getProfileField(mHome, 0, "displayName"));
        assertEquals("Family", label(switcher.findViewById(0)));
        // The bar is measured at an exact width of 320 px before its label is read. The label must
        // show the current profile's new name.
        View bar = mHome.findViewById(R.id.panel_slider);
        bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals("Family", ((TextView) mHome.findViewById(R.id.panel_slider_label)).getText().toString());
    }

    @Test
    public void repeatedNameSwitchesByProfileIndex() throws Exception {
        // Work renamed Home: the switcher shows Home and Weekend, and Weekend is profile 2
        ProfileUtils.updateProfileField(mHome, 1, "displayName", "Home");
        final ProfileSwitcherActivity switcher = openSwitcher();
        // Row 2 still carries Weekend although another profile shares its neighbour's name.
        View weekend = switcher.findViewById(2);
        assertEquals("Weekend", label(weekend));
        // its context menu renames profile 2
        weekend.performLongClick();
        ProfilesHost.pass(switcher, 50);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ProfilesHost.pass(switcher, 50);
        rename("Weekend", "Sunday");
        // The rename reached profile 2, not the other row named Home.
        assertEquals("Sunday", ProfileUtils.getProfileField(mHome, 2, "displayName"));
        HomeHost.tap(weekend);
        ProfilesHost.waitFor(mHome, () -> switcher.isFinishing());
        // Tapping the renamed row switches to index 2, whose desktop holds Camera and
        // MusicBrowserActivity.
        assertEquals(2, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Camera", "MusicBrowserActivity"), desktopClasses(2));
    }

    @Test
    public void currentProfileRenamedToAnothersNameAfterARestart() throws Exception {
        // Makes Work the current profile before renaming it.
        final ProfileSwitcherActivity work = openSwitcher();
        HomeHost.tap(work.findViewById(1));
        ProfilesHost.waitFor(mHome, () -> work.isFinishing());

        // Work, now current, renamed Home: after a restart it has no row
        ProfileSwitcherActivity rename = openSwitcher();
        // Work's context menu, Rename (item 1), then "Home" as its new name, followed by a
        // restart.
        rename.findViewById(1).performLongClick();
        ProfilesHost.pass(rename, 50);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ProfilesHost.pass(rename, 50);
        rename("Work", "Home");
        ProfilesHost.freshProcess();

        final ProfileSwitcherActivity switcher = openSwitcher();
        // After the restart no row has id 1, while Weekend's row is still there.
        assertNull(switcher.findViewById(1));
        assertEquals("Weekend", label(switcher.findViewById(2)));
        // Switching to profile 0 from this state still loads Home's desktop.
        HomeHost.tap(switcher.findViewById(0));
        ProfilesHost.waitFor(mHome, () -> switcher.isFinishing());
        assertEquals(0, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Camera", "Gallery", "Settings"), desktopClasses(2));
    }

    @Test
    public void switchToAProfileTheSetupDataLacksAndBack() throws Exception {
        // setup data of two profiles: the switcher fakes Weekend, profile 2, after a restart
        mHome.getContentResolver().delete(DeviceSetup.AppSettings.CONTENT_URI, "name=? OR name=?",
                new String[] { ProfileUtils.appSettingsProfileKey(2), ProfileUtils.appSettingsWorkspaceKey(2) });
        ProfilesHost.freshProcess();

        final ProfileSwitcherActivity switcher = openSwitcher();
        // Weekend is still listed; switching to it yields an empty panel 2.
        assertEquals("Weekend", label(switcher.findViewById(2)));
        HomeHost.tap(switcher.findViewById(2));
        ProfilesHost.waitFor(mHome, () -> switcher.isFinishing());
        assertEquals(2, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList(), desktopClasses(2));

        // Switching back to profile 0 restores its three shortcuts.
        final ProfileSwitcherActivity back = openSwitcher();
        HomeHost.tap(back.findViewById(0));
        ProfilesHost.waitFor(mHome, () -> back.isFinishing());
        assertEquals(0, ProfileUtils.getCurrentProfile(mHome));
        assertEquals(Arrays.asList("Camera", "Gallery", "Settings"), desktopClasses(2));
    }

    /**
     * The rename dialog shows the old name; Apply is off while the name is empty.
     */
    private static void rename(String oldName, String newName) {
        // The latest dialog must be the rename dialog, holding the old name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edit_profile_name);
        Button apply = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(oldName, name.getText().toString());
        // Clearing the field disables Apply, and typing a name enables it again.
        name.setText("");
        assertFalse(apply.isEnabled());
        name.setText(newName);
        assertTrue(apply.isEnabled());
        apply.performClick();
        // The main looper runs the work posted by Apply before the caller reads storage or labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(View row) {
        // The text of a switcher row's label view.
        return ((TextView) row.findViewById(R.id.switcher_row_label)).getText().toString();
    }

    /**
     * The home screen's menu item Profiles, and the switcher it starts.
     */
    private ProfileSwitcherActivity openSwitcher() throws Exception {
        // The menu item must start ProfileSwitcherActivity. setup() takes it through create, start
        // and resume, and 50 ms more lets its rows appear.
        HomeHost.clickMenu(mHome, R.string.menu_profiles);
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(ProfileSwitcherActivity.class.getName(), intent.getComponent().getClassName());
        ProfileSwitcherActivity switcher =
                Robolectric.buildActivity(ProfileSwitcherActivity.class, intent).setup().get();
        ProfilesHost.pass(switcher, 50);
        return switcher;
    }

    /**
     * The simple class names of the shortcuts shown on the panel.
     */
    private List<String> desktopClasses(int screen) {
        // Children whose tag is not a ShortcutInfo are skipped. Each class name is cut after its
        // last dot, so "com.android.camera.Camera" gives "Camera".
        List<String> names = new ArrayList<String>();
        ViewGroup panel = (ViewGroup) mHome.getWorkspace().getChildAt(screen);
        for (int i = 0; i < panel.getChildCount(); i++) {
            Object tag = panel.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo) {
                String cls = ((ShortcutInfo) tag).intent.getComponent().getClassName();
                names.add(cls.substring(cls.lastIndexOf('.') + 1));
            }
        }
        return names;
    }
}
