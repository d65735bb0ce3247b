package com.motorola.mmsp.threed.motohome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What a device gives the home screen, under Robolectric: a few launchable applications, the
 * start from the HOME intent, and a surface for the 3D layer once the window shows.
 */
final class HomeHost {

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

    /**
     * Installs APPS as launchable activities; starting an intent no activity takes fails, as on a
     * device.
     */
    static void installApps(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String[] app : APPS) {
            ComponentName component = ComponentName.unflattenFromString(app[0]);
            ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(component);
            info.nonLocalizedLabel = app[1];
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(pm).addIntentFilterForActivity(component, filter);
        }
        shadowOf((android.app.Application) context.getApplicationContext()).checkActivities(true);
    }

    /**
     * Starts the home activity the HOME intent resolves to, shows it with the window focus,
     * gives it its surface and waits until its items are bound.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<HomeActivity> start(Context context) throws Exception {
        installApps(context);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolved = context.getPackageManager().resolveActivity(home, 0);
        home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        ActivityController<HomeActivity> controller =
                (ActivityController<HomeActivity>) Robolectric.buildActivity(cls, home).setup().visible().windowFocusChanged(true);
        HomeActivity activity = controller.get();
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.SleekUIView);
        SurfaceShadow shadow = Shadow.extract(surfaceView);
        shadow.holder.create(surfaceView.getWidth(), surfaceView.getHeight());
        waitForItems(activity);
        return controller;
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
     * Runs the main thread for the given time as a display would, drawing the window at each
     * frame (Robolectric itself draws no frames, so scrolls driven by computeScroll would stand
     * still).
     */
    static void runFrames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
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
