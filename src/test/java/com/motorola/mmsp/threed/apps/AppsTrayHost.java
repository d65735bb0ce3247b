package com.motorola.mmsp.threed.apps;

import static com.motorola.mmsp.threed.motohome.HomeHost.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.HomeHost;
import com.motorola.mmsp.threed.motohome.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the app tray gets from a device under Robolectric: a few launchable apps, and the tray
 * opened as the home screen opens it, driven through its views and dialogs.
 */
final class AppsTrayHost {
    static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");
    static final ComponentName ALPHA = new ComponentName("com.example.alpha", "com.example.alpha.Main");
    static final ComponentName BETA = new ComponentName("com.example.beta", "com.example.beta.Main");
    static final ComponentName GAMMA = new ComponentName("com.example.gamma", "com.example.gamma.Main");

    private AppsTrayHost() {
    }

    /**
     * Settings (a system app, first in menu_order) and the downloaded Gamma, Beta and Alpha.
     */
    static void installApps(Context context) {
        HomeHost.addApp(context, GAMMA, "Gamma", false);
        HomeHost.addApp(context, SETTINGS, "Settings", true);
        HomeHost.addApp(context, BETA, "Beta", false);
        HomeHost.addApp(context, ALPHA, "Alpha", false);
    }

    static ActivityController<AppsActivity> open(Intent intent) {
        ActivityController<AppsActivity> controller =
                Robolectric.buildActivity(AppsActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    static ActivityController<AppsActivity> open() {
        return open(new Intent(AppsView.ACTION_APPS));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Titles of the apps the main grid shows.
     */
    static List<String> titles(AppsActivity activity) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.apps_main_grid);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((ApplicationInfo) grid.getItemAtPosition(i)).title.toString());
        }
        return titles;
    }

    static String groupTitle(AppsActivity activity) {
        return ((TextView) activity.findViewById(R.id.apps_normal_group)).getText().toString();
    }

    /**
     * The names the open group picker shows.
     */
    static List<String> pickerItems(AppsActivity activity) {
        AdapterView<?> picker = (AdapterView<?>) activity.findViewById(R.id.apps_picker_grid);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < picker.getCount(); i++) {
            names.add(((TextView) picker.getAdapter().getView(i, null, picker)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the group picker from the title and picks the group with that name.
     */
    static void pickGroup(AppsActivity activity, String name) {
        click(activity, R.id.apps_normal_group);
        int i = pickerItems(activity).indexOf(name);
        if (i < 0) {
            throw new AssertionError("No group " + name);
        }
        AdapterView<?> picker = (AdapterView<?>) activity.findViewById(R.id.apps_picker_grid);
        picker.performItemClick(picker.getAdapter().getView(i, null, picker), i, picker.getItemIdAtPosition(i));
        idle();
    }

    /**
     * Creates a group from the picker's "new group" with the name typed.
     */
    static void createGroup(AppsActivity activity, String name) {
        click(activity, R.id.apps_normal_group);
        click(activity, R.id.apps_picker_add_group);
        ((TextView) activity.findViewById(R.id.apps_edit_group)).setText(name);
        click(activity, R.id.apps_edit_save);
    }

    /**
     * Taps the app in the main grid.
     */
    static void clickApp(AppsActivity activity, String title) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.apps_main_grid);
        int position = titles(activity).indexOf(title);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                grid.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Long-presses the app in the main grid with the finger, which opens its menu.
     */
    static void longPressApp(AppsActivity activity, String title) {
        // The window is in touch mode once touched.
        activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        idle();
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.apps_main_grid);
        int position = titles(activity).indexOf(title);
        if (position < 0) {
            throw new AssertionError("No app " + title);
        }
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        HomeHost.Finger finger = new HomeHost.Finger(item, HomeHost.center(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        finger.up();
    }

    /**
     * Clicks the entry of the latest list dialog with that text.
     */
    static void clickDialogItem(String text) {
        int i = dialogItems().indexOf(text);
        if (i < 0) {
            throw new AssertionError("No dialog item " + text);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        idle();
    }

    static List<String> dialogItems() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter adapter = dialog.getListView().getAdapter();
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(((TextView) adapter.getView(i, null, dialog.getListView())).getText().toString());
        }
        return items;
    }
}
