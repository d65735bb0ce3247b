package com.motorola.mmsp.threed.motohome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the home screen as a device would (from the HOME intent, under Robolectric with the 3D
 * engine stand-in and the stand-in 3D widget plug-in installed) and prints its view tree. With
 * -Dhome.png=FILE it also draws the screen into that PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeHost.SurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void start() throws Exception {
        ActivityController<HomeActivity> controller = HomeHost.start(RuntimeEnvironment.getApplication());
        HomeActivity home = controller.get();
        // let the 3D layer start and step
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = home.getWindow().getDecorView();
        System.out.println(HomeHost.dump(root));
        System.out.println("3D layer started: " + (home.getSleekUIHost().mSleekUIHome != null)
                + ", suspended: " + home.getSleekUIHost().isSuspend()
                + ", 3D widgets: " + home.getSleekUIHost().getSupportSleekUIWidgets());

        String png = System.getProperty("home.png");
        if (png != null && png.length() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // the wallpaper behind the home screen
            canvas.drawColor(Color.rgb(0x1b, 0x2a, 0x33));
            root.draw(canvas);
            FileOutputStream out = new FileOutputStream(png);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("Wrote " + png);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartHome.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
