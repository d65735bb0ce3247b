package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.motorola.mmsp.threed.provider.LauncherSettings.Favorites;
import com.motorola.mmsp.threed.util.concurrent.UIThreads;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.plugin.StandInWidgetPlugin;

/**
 * What a device gives the home screen, under Robolectric: a few launchable applications, the 3D
 * widget plug-in installed, the start from the HOME intent, a surface for the 3D layer once the
 * window shows, frames, fingers on the screen, and the system's side of menus, widget providers
 * and started services.
 */
public final class HomeHost {

    /**
     * The applications installed on the host: component, label. The default desktop names them.
     */
    static final String[][] APPS = {
        { "com.android.contacts/.DialtactsActivity", "Phone" },
        { "com.android.browser/.BrowserActivity", "Browser" },
        { "com.android.mms/.ui.ConversationList", "Messaging" },
        { "com.android.camera/.Camera", "Camera" },
        { "com.cooliris.media/.Gallery", "Gallery" },
        { "com.android.settings/.Settings", "Settings" },
        { "com.android.email/.activity.Welcome", "Email" },
        { "com.android.calendar/.LaunchActivity", "Calendar" },
        { "com.android.music/.MusicBrowserActivity", "Music" },
    };

    private HomeHost() {
    }

    // ------------------------------------------------------------------ the device

    /**
     * Installs APPS as launchable activities; starting an intent no activity takes fails, as on a
     * device.
     */
    static void installApps(Context context) {
        for (String[] app : APPS) {
            addApp(context, ComponentName.unflattenFromString(app[0]), app[1], false);
        }
        shadowOf((Application) context.getApplicationContext()).checkActivities(true);
    }

    /**
     * A launchable application on the host, with its label; a system application when system is
     * set.
     */
    public static void addApp(Context context, ComponentName component, String label, boolean system) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        if (system) {
            info.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /**
     * Starts the home activity the HOME intent resolves to with the 3D widget plug-in installed,
     * shows it with the window focus, gives it its surface and waits until its items are bound.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<HomeActivity> start(Context context) throws Exception {
        installApps(context);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolved = context.getPackageManager().resolveActivity(home, 0);
        home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        ActivityController<HomeActivity> controller =
                (ActivityController<HomeActivity>) Robolectric.buildActivity(cls, home).create();
        HomeActivity activity = controller.get();
        loadPlugin(activity);
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.SleekUIView);
        SurfaceShadow shadow = Shadow.extract(surfaceView);
        shadow.holder.create(surfaceView.getWidth(), surfaceView.getHeight());
        waitForItems(activity);
        return controller;
    }

    /**
     * The stand-in 3D widget plug-in, installed. The host has no plug-in folder for the app's own
     * scan to find it in (the scan finds nothing here): the jar is written into a folder of the
     * host that stays for the whole run (SleekUIHost keeps a jar's loader for the process) and
     * handed to SleekUIHost.loadWidgetCreator before the home screen's items are bound, as a
     * device's plug-in install hands a new jar over.
     */
    static void loadPlugin(HomeActivity home) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-plugin");
        dir.mkdirs();
        home.getSleekUIHost().loadWidgetCreator(StandInWidgetPlugin.writeJar(dir), true);
    }

    /**
     * Runs the main thread until the workspace model has bound the hotseat, at most 10 s.
     */
    static void waitForItems(HomeActivity activity) throws InterruptedException {
        HotSeat hotSeat = (HotSeat) activity.findViewById(R.id.hotseat0);
        long end = System.currentTimeMillis() + 10000;
        while (hotSeat.getTag() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the workspace services that were started, as the system would; returns how many.
     */
    public static int runWorkspaceServices(Application app) {
        int count = 0;
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; count++) {
            assertEquals(WorkspaceIntents.Service.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(WorkspaceIntents.Service.class, start).create().startCommand(0, 1);
        }
        return count;
    }

    /**
     * Waits until what was queued on UIThreads.executors so far has run, at most 10 s.
     */
    public static void waitForExecutor() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        UIThreads.executors.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    // ------------------------------------------------------------------ frames and the view tree

    /**
     * 16 ms pass, then the display draws the window (Robolectric itself draws no frames, so
     * scrolls driven by computeScroll and animations run in drawing would stand still).
     */
    static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Runs the main thread for the given time as a display would, a frame every 16 ms.
     */
    static void runFrames(Activity activity, long millis) {
        for (long t = 0; t < millis; t += 16) {
            frame(activity);
        }
    }

    /**
     * The view tree, one view a line: class, id, bounds, text and tag.
     */
    static String dump(View view) {
        StringBuilder sb = new StringBuilder();
        dump(view, "", sb);
        return sb.toString();
    }

    private static void dump(View view, String indent, StringBuilder sb) {
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(view.getId());
            }
        }
        sb.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            sb.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getTag() instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) view.getTag();
            sb.append(" ").append(info).append(" cell ").append(info.cellX).append(',').append(info.cellY);
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    // ------------------------------------------------------------------ fingers, clicks, menus

    /**
     * The middle of the view, in its window.
     */
    public static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
    }

    /**
     * A finger on the window of a view, at window coordinates: it goes down where it is made.
     */
    public static final class Finger {
        private final View mRoot;
        private final long mDownTime = SystemClock.uptimeMillis();
        float mX, mY;

        public Finger(View anyView, float[] at) {
            mRoot = anyView.getRootView();
            mX = at[0];
            mY = at[1];
            send(MotionEvent.ACTION_DOWN);
        }

        /**
         * The finger moves there in steps, 20 ms apart.
         */
        public void moveTo(float[] to, int steps) {
            final float fromX = mX, fromY = mY;
            for (int i = 1; i <= steps; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                mX = fromX + (to[0] - fromX) * i / steps;
                mY = fromY + (to[1] - fromY) * i / steps;
                send(MotionEvent.ACTION_MOVE);
            }
        }

        public void up() {
            send(MotionEvent.ACTION_UP);
            ShadowLooper.idleMainLooper();
        }

        /**
         * The finger rests a moment, so it does not fling, and is lifted.
         */
        void lift() {
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            send(MotionEvent.ACTION_MOVE);
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            up();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        private void send(int action) {
            MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, mX, mY, 0);
            mRoot.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /**
     * A finger put down on the middle of the view and lifted; a list item's click comes after
     * its pressed state (125 ms).
     */
    static void tap(View view) {
        new Finger(view, center(view)).up();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * A finger put down on the view at that point and held until the long press starts a drag.
     */
    static Finger pickUp(HomeActivity home, View view, float[] at) {
        Finger finger = new Finger(view, at);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertTrue("no drag started", home.getDragController().isDragging());
        return finger;
    }

    /**
     * The view picked up, carried to the trash can and lifted there.
     */
    static void dragToTrash(HomeActivity home, View view) {
        Finger finger = pickUp(home, view, center(view));
        View trash = home.findViewById(R.id.trash_can);
        assertEquals(View.VISIBLE, trash.getVisibility());
        finger.moveTo(new float[] { finger.mX, finger.mY + 30 }, 4);
        finger.moveTo(center(trash), 4);
        finger.lift();
    }

    /**
     * A click on the activity's view, which takes it.
     */
    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The item with this title of the activity's options menu, built and prepared as the window
     * does.
     */
    public static MenuItem menuItem(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /**
     * A tap on the options menu's item with this title.
     */
    static void clickMenu(Activity activity, int titleId) {
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                menuItem(activity, activity.getString(titleId))));
    }

    // ------------------------------------------------------------------ items and widgets

    /**
     * A user folder holding one application, added to the current profile the way an item is
     * added; returns once the home screen shows it, the model having loaded again.
     */
    static UserFolderInfo addFolder(HomeActivity home, String title, int screen, int cellX, int cellY,
            String component) throws Exception {
        UserFolderInfo folder = new UserFolderInfo();
        folder.title = title;
        WorkspaceModel.addItemToDatabase(home, folder, -100L, screen, cellX, cellY, false);
        ShortcutInfo app = new ShortcutInfo();
        app.itemType = 0;
        app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName.unflattenFromString(component));
        WorkspaceModel.addItemToDatabase(home, app, folder.id, 0, 0, 0, true);
        waitFor((WorkspacePanelView) home.getWorkspace().getChildAt(screen), cellX, cellY, FolderIcon.class);
        return folder;
    }

    /**
     * Runs the main thread until the panel shows a view of the class at the cell, at most 10 s.
     */
    static void waitFor(WorkspacePanelView panel, int cellX, int cellY, Class<?> cls) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cls.isInstance(viewAt(panel, cellX, cellY)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(viewAt(panel, cellX, cellY));
    }

    /**
     * The item's view at the cell of the panel, null when there is none.
     */
    static View viewAt(WorkspacePanelView panel, int cellX, int cellY) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) child.getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY && child.getTag() instanceof ItemInfo) {
                return child;
            }
        }
        return null;
    }

    /**
     * The one widget view of the panel, null when it has none.
     */
    static View onlyWidget(WorkspacePanelView panel) {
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
     * The favorites row's values in these columns, joined by '/'; null when there is no row.
     */
    static String row(Context context, long id, String... columns) {
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null, Favorites._ID + "=?",
                new String[] { String.valueOf(id) }, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                sb.append(i == 0 ? "" : "/").append(c.getString(c.getColumnIndexOrThrow(columns[i])));
            }
            return sb.toString();
        } finally {
            c.close();
        }
    }

    /**
     * A provider installed on the host, of minWidth x minHeight px, previewed by one of the app's
     * pictures.
     */
    static AppWidgetProviderInfo installProvider(Context context, String packageName, String label,
            int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(packageName, packageName + ".WidgetProvider");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = packageName;
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = label;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.previewImage = R.drawable.ic_filter_app_group_games;
        shadowOf(((HomeApplication) context.getApplicationContext()).getAppWidgetManager()).addInstalledProvider(info);
        return info;
    }

    /**
     * The menu's Add, and the widget browser it starts.
     */
    static ActivityController<WidgetBrowser> openBrowser(HomeActivity home) {
        clickMenu(home, R.string.menu_add);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(WidgetBrowser.class, started.intent).setup().visible();
    }

    /**
     * The browser has finished: its result goes back to the home screen.
     */
    static void returnResult(HomeActivity home, WidgetBrowser browser) {
        assertTrue(browser.isFinishing());
        ShadowActivity shadow = shadowOf(browser);
        Intent request = new Intent(home, WidgetBrowser.class);
        shadowOf(home).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    // ------------------------------------------------------------------ the window server

    /**
     * The window server's side of the home screen's SurfaceView: its holder has a surface once
     * create is called.
     */
    @Implements(SurfaceView.class)
    public static class SurfaceShadow extends ShadowSurfaceView {
        final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Surface mSurface;

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        /**
         * The surface comes into being with the view's size; the callbacks hear it.
         */
        void create(int width, int height) {
            mSurface = new Surface();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getCallbacks())) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        }
    }
}
