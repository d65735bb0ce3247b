package com.motorola.mmsp.threed.motohome;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.IWallpaperManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What the profile tests need of a device besides HomeHost: a wallpaper service that keeps the
 * still wallpaper last set (Robolectric's own can't load on SDK 35), the managed dialogs as the
 * framework runs them, and real time passing for the animations.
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
     * 16 ms pass, on the clock and in real time (the previews' animations take the real time),
     * then the display draws the window.
     */
    static void frame(Activity activity) throws Exception {
        Thread.sleep(16);
        HomeHost.frame(activity);
    }

    /**
     * The home screen started in a fresh process.
     */
    static HomeActivity start() throws Exception {
        freshProcess();
        return HomeHost.start(RuntimeEnvironment.getApplication()).get();
    }

    /**
     * Forgets what a process keeps in statics (the profile model, names, thumbnails and current
     * profile), as a new process would.
     */
    static void freshProcess() throws Exception {
        ReflectionHelpers.setStaticField(ProfilesModel.class, "sModel", null);
        ReflectionHelpers.setStaticField(ProfileUtils.class, "sCurrentProfileId", -1);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ProfileUtils.class, "sProfileNameCache")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ProfileUtils.class, "sThumbnailCache")).clear();
        FastPanelNavBar.setProfileName("");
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
