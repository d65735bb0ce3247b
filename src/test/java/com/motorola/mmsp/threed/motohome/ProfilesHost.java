package com.motorola.mmsp.threed.motohome;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.IWallpaperManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What the profile tests need of a device besides HomeHost: a wallpaper service that keeps the
 * still wallpaper last set (Robolectric's own can't load on SDK 35), fingers on the screen, and
 * time passing for the animations.
 */
final class ProfilesHost {

    private ProfilesHost() {
    }

    /**
     * Runs the main thread and draws the window, a frame every 16 ms of clock and real time,
     * until the condition holds, at most 10 s.
     */
    static void waitFor(Activity activity, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            frame(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread and draws the window for the time given, on the clock and in real
     * time.
     */
    static void pass(Activity activity, long millis) throws Exception {
        for (long t = 0; t < millis; t += 16) {
            frame(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 16 ms pass, then the display draws the window (Robolectric itself doesn't draw, and the
     * previews' animations run in their drawing).
     */
    static void frame(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(16);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Forgets what a process keeps in statics (the profile model, names, thumbnails and current
     * profile), as a new process would.
     */
    static void freshProcess() throws Exception {
        setStatic(ProfilesModel.class, "sModel", null);
        setStatic(ProfileUtils.class, "sCurrentProfileId", -1);
        ((Map<?, ?>) getStatic(ProfileUtils.class, "sProfileNameCache")).clear();
        ((Map<?, ?>) getStatic(ProfileUtils.class, "sThumbnailCache")).clear();
        FastPanelNavBar.setProfileName("");
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A finger on the window of the view's activity, at screen coordinates.
     */
    static final class Finger {
        private final View mRoot;
        private final long mDownTime = SystemClock.uptimeMillis();
        private float mX, mY;

        Finger(View anyView, float x, float y) {
            mRoot = anyView.getRootView();
            mX = x;
            mY = y;
            send(MotionEvent.ACTION_DOWN);
        }

        void moveTo(float x, float y, int steps) {
            final float fromX = mX, fromY = mY;
            for (int i = 1; i <= steps; i++) {
                mX = fromX + (x - fromX) * i / steps;
                mY = fromY + (y - fromY) * i / steps;
                send(MotionEvent.ACTION_MOVE);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }

        void up() {
            send(MotionEvent.ACTION_UP);
            shadowOf(Looper.getMainLooper()).idle();
        }

        private void send(int action) {
            MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, mX, mY, 0);
            mRoot.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /**
     * The middle of the view, on screen.
     */
    static float[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new float[] { loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f };
    }

    /**
     * A tap at the middle of the view.
     */
    static void tap(View v) {
        float[] c = center(v);
        new Finger(v, c[0], c[1]).up();
    }

    /**
     * The wallpaper service of a device with a still wallpaper: it keeps what was set last.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        static Object sLastSet;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }

        @Implementation
        protected IWallpaperManager getIWallpaperManager() {
            return null;
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            sLastSet = bitmap;
        }

        @Implementation
        protected void setStream(InputStream data) {
            sLastSet = data;
        }

        @Implementation
        protected void setResource(int resid) {
            sLastSet = resid;
        }

        @Implementation
        protected void clear() {
            sLastSet = null;
        }
    }

    /**
     * An activity's managed dialogs as the framework runs them: Robolectric's own showDialog
     * calls only the one-argument onCreateDialog and onPrepareDialog, and the switcher overrides
     * the ones with the arguments bundle.
     */
    @Implements(Activity.class)
    public static class ManagedDialogsShadow extends ShadowActivity {
        @RealObject
        private Activity mActivity;

        @Implementation
        @Override
        protected void showDialog(int id) {
            reflector(ActivityDialogs.class, mActivity).showDialog(id);
        }

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ActivityDialogs.class, mActivity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(ActivityDialogs.class, mActivity).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            reflector(ActivityDialogs.class, mActivity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
