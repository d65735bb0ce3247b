/*
 * Drives the tray's long-press menu for one app through its Share, Uninstall and Add to Home
 * entries, checking the menu rows each app offers and the intent each entry starts. setUp
 * registers one extra activity that takes plain-text ACTION_SEND, so the share chooser has exactly
 * one choice, "Mail". The home activity must be started before Add to Home is clicked, because the
 * started intent is then handed to that home controller.
 */
package com.motorola.mmsp.threed.apps;

import static com.motorola.mmsp.threed.apps.AppsTrayHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.HomeActivity;
import com.motorola.mmsp.threed.motohome.HomeHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppsAppMenuTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        installApps(mApp);
        // The activity has to exist in the package manager before an intent filter can be attached
        // to it, so it is added first and labelled "Mail", the row the share chooser is expected
        // to show.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ActivityInfo info = shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(mail);
        info.nonLocalizedLabel = "Mail";
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        // An implicit start only resolves to filters carrying CATEGORY_DEFAULT, so without it the
        // chooser would list no app.
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(mail, send);
    }

    @Test
    @Config(shadows = HomeHost.SurfaceShadow.class)
    public void shareUninstallAndAddToHome() throws Exception {
        AppsActivity activity = open().get();
        pickGroup(activity, "All apps");

        // A system app can be neither shared nor uninstalled.
        longPressApp(activity, "Settings");
        // A system app gets only two rows, while a user app like Alpha below gets four, including
        // Share and Uninstall.
        assertEquals(Arrays.asList("Add to Home", "Add to group"), dialogItems());
        // The dialog is dismissed and the looper idled so the next long press opens a fresh menu
        // rather than reading the old one.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();

        longPressApp(activity, "Alpha");
        assertEquals(Arrays.asList("Add to Home", "Share", "Add to group", "Uninstall"), dialogItems());
        clickDialogItem("Share");
        assertEquals(Arrays.asList("Mail"), dialogItems());
        clickDialogItem("Mail");
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each later check reads only the intent its own click started.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.mail", share.getPackage());
        assertEquals("Have a look at Alpha", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text carries a store link whose id is the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.example.alpha"));

        longPressApp(activity, "Alpha");
        clickDialogItem("Uninstall");
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall request names the package as a package: URI.
        assertEquals("package:com.example.alpha", uninstall.getDataString());

        // Home is started here so the Add to Home intent below can be delivered to a live home
        // activity.
        ActivityController<HomeActivity> home = HomeHost.start(mApp);
        longPressApp(activity, "Alpha");
        clickDialogItem("Add to Home");
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertTrue(add.hasCategory(Intent.CATEGORY_HOME));
        // The extra asks the home screen to begin a drag at once instead of placing the app
        // itself.
        assertTrue(add.getBooleanExtra("EXTRA_SHORTCUT_START_DRAG", false));
        ApplicationInfo app = add.getParcelableExtra("EXTRA_APPLICATION_INFO");
        assertEquals(ALPHA, app.componentName);
        // The home screen drags the app from where the finger goes down (DndDragTest drops it).
        home.newIntent(add);
        // Delivering the intent is enough to start a drag; no touch has happened yet.
        assertTrue(home.get().getDragController().isDragging());
    }
}
