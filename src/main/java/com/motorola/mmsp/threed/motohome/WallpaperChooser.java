package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

/**
 * Default wallpaper of the vendor overlay (CDA), read through the same flex values as the default
 * hot seats (see DefaultHotSeatLoaderHelper).
 */
public class WallpaperChooser {
    private static final String TAG = "WallpaperChooser";

    /**
     * The overlay names the wallpaper file only when it reports itself valid. Returns null when
     * there is no overlay (the values are not found), when it names no file, or when the file
     * does not decode.
     */
    static Bitmap getDefaultWallpaperBitmapFromCDA(Context context) {
        Resources r = context.getResources();
        TypedValue isCDA = new TypedValue();
        TypedValue wallpaperCDA = new TypedValue();
        try {
            r.getValue("@MOTOFLEX@isCDAValid", isCDA, false);
            if (!"true".equals(String.valueOf(isCDA.coerceToString()))) {
                return null;
            }
            r.getValue("@MOTOFLEX@getHomeWallpaper", wallpaperCDA, false);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "No default wallpaper in the overlay: " + e);
            return null;
        }
        CharSequence path = wallpaperCDA.coerceToString();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path.toString().trim());
    }
}
