/*
 * Checks the app tray activity end to end under Robolectric through the AppsTrayHost helpers:
 * setUp installs Settings, Alpha, Beta and Gamma, and each test opens the tray with the plain apps
 * intent, then switches groups, taps apps, types keys, picks menu items or sends broadcasts.
 * Results are read back from the grid titles, the group title, the queue of started activities and
 * the broadcasts sent.
 */
package com.motorola.mmsp.threed.apps;

import static com.motorola.mmsp.threed.apps.AppsTrayHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.motorola.mmsp.threed.motohome.DataSwitchUtil;
import com.motorola.mmsp.threed.motohome.HomeApplication;
import com.motorola.mmsp.threed.motohome.HomeHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsTrayTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Runs before each test, so every test sees the same four apps before it opens the tray.
        installApps(mApp);
    }

    @Test
    public void openTrayListsMenuOrderThenTitlesAndPickerSwitchesGroups() {
        AppsActivity activity = open().get();
        // The home screen's plain ACTION_APPS opens the recent group.
        assertEquals("Recent", groupTitle(activity));

        pickGroup(activity, "All apps");
        assertEquals("All apps", groupTitle(activity));
        // Settings comes first from menu_order; the rest follow by title.
        assertEquals(Arrays.asList("Settings", "Alpha", "Beta", "Gamma", "Home"), titles(activity));

        pickGroup(activity, "Downloaded");
        assertEquals("Downloaded", groupTitle(activity));
        // Downloaded leaves out the system app Settings but keeps the same order for the rest.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Home"), titles(activity));
    }

    @Test
    public void launchedAppStartsAndShowsInRecent() {
        AppsActivity activity = open().get();
        // Recent is empty until an app has been launched from the tray.
        assertEquals(Arrays.asList(), titles(activity));

        pickGroup(activity, "All apps");
        clickApp(activity, "Beta");
        // getNextStartedActivity takes the intent off the queue, so later reads see only newer
        // starts.
        assertEquals(BETA, shadowOf(activity).getNextStartedActivity().getComponent());

        pickGroup(activity, "Recent");
        assertEquals(Arrays.asList("Beta"), titles(activity));
    }

    @Test
    public void typedTextAndSearchMenuStartGlobalSearch() {
        AppsActivity activity = open().get();
        activity.onKeyDown(KeyEvent.KEYCODE_G, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        activity.onKeyDown(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
        idle();
        // Each key asks for a search; the first takes the text typed so far, and empties it.
        Intent search = null;
        // Drains every queued start and keeps the last, so the queue is empty before the Search
        // menu item is checked.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            search = started;
        }
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        assertEquals("go", search.getStringExtra(SearchManager.QUERY));
        assertEquals("qsb.corpus://apps", search.getDataString());

        // The menu item is looked up by its title; only action and data are checked here, not a
        // query.
        activity.onOptionsItemSelected(HomeHost.menuItem(activity, "Search"));
        search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        assertEquals("qsb.corpus://apps", search.getDataString());
    }

    @Test
    public void localeChangeFlushesIconCacheAndReloadsApps() {
        AppsActivity activity = open().get();
        pickGroup(activity, "All apps");
        // The package manager renames Alpha and lists a new app, with no package broadcast.
        HomeHost.addApp(mApp, ALPHA, "Aleph", false);
        HomeHost.addApp(mApp, new ComponentName("com.example.delta", "com.example.delta.Main"), "Delta", false);
        // Without any broadcast the grid still shows the list loaded when the tray opened.
        assertEquals(Arrays.asList("Settings", "Alpha", "Beta", "Gamma", "Home"), titles(activity));

        mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        // After the locale change the reload picks up Aleph and Delta, sorted by title after
        // Settings.
        assertEquals(Arrays.asList("Settings", "Aleph", "Beta", "Delta", "Gamma", "Home"), titles(activity));
    }

    /**
     * With the data alert app on the host, a tap on an app that uses the network asks it first;
     * its answer launches the app once.
     */
    @Test
    public void dataAlertAnswerLaunchesTheAppOnce() {
        ComponentName alert = new ComponentName("com.example.dataalert", "com.example.dataalert.Dialog");
        // Registers a receiver for the data connection dialog action so the package manager can
        // resolve it.
        shadowOf(mApp.getPackageManager()).addReceiverIfNotPresent(alert);
        shadowOf(mApp.getPackageManager()).addIntentFilterForReceiver(alert,
                new IntentFilter(DataSwitchUtil.ACTION_DATA_CONNECTION_DIALOG));
        PackageInfo alpha = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(ALPHA.getPackageName());
        // Alpha now requests a granted INTERNET permission, which makes it an app that uses the
        // network.
        alpha.requestedPermissions = new String[] { Manifest.permission.INTERNET };
        alpha.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        ((HomeApplication) mApp).setDataSwitchEnable(true);

        AppsActivity activity = open().get();
        pickGroup(activity, "All apps");
        clickApp(activity, "Alpha");
        // The tap starts nothing; the newest broadcast is the request to the dialog, naming
        // Alpha's package.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent ask = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(DataSwitchUtil.ACTION_DATA_CONNECTION_DIALOG, ask.getAction());
        assertEquals("com.example.alpha", ask.getStringExtra("Package"));

        // The dialog's reply, sent twice: the first launches Alpha, the second finds nothing
        // pending and starts nothing.
        Intent launch = new Intent("com.motorola.dataalert.LAUNCH_APP").putExtra("AppLaunchPoint", "AppTray");
        mApp.sendBroadcast(launch);
        idle();
        assertEquals(ALPHA, shadowOf(activity).getNextStartedActivity().getComponent());
        mApp.sendBroadcast(launch);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
