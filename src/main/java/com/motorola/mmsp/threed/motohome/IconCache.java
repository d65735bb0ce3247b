package com.motorola.mmsp.threed.motohome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.motorola.mmsp.threed.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The titles and icons of activities, as the package manager gives them, kept per activity
 * until flushed.
 */
public class IconCache {
    private static final String TAG = "IconCache";

    private static class CacheEntry {
        CharSequence title;
        Bitmap icon;
    }

    private final PackageManager mPackageManager;
    private final int mIconSize;
    private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>();
    private Bitmap mDefaultIcon;

    public IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mIconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    /**
     * Drops every entry, e.g. when the locale changes the titles.
     */
    public synchronized void flush() {
        mCache.clear();
    }

    /**
     * Drops the entries of a package that was changed or removed.
     */
    public synchronized void remove(String packageName) {
        Iterator<ComponentName> it = mCache.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }

    /**
     * The icon of the activity that the intent starts, or the default icon when none does.
     */
    public synchronized Bitmap getIcon(Intent intent) {
        ResolveInfo info = intent == null ? null : mPackageManager.resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return getDefaultIcon();
        }
        return entry(info).icon;
    }

    /**
     * The title of the activity that the intent starts; null when none does.
     */
    public synchronized CharSequence getTitle(Intent intent) {
        ResolveInfo info = intent == null ? null : mPackageManager.resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return entry(info).title;
    }

    /**
     * The drawable that a resource name (package:type/entry) names, as an icon; null when there
     * is none.
     */
    public Bitmap getResourceIcon(String resourceName) {
        final int colon = resourceName.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            Resources resources = mPackageManager.getResourcesForApplication(
                    resourceName.substring(0, colon));
            final int id = resources.getIdentifier(resourceName, null, null);
            if (id != 0) {
                return createIconBitmap(resources.getDrawable(id, null));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "No package for icon ", resourceName);
        } catch (Resources.NotFoundException e) {
            Logger.w(TAG, "No icon ", resourceName);
        }
        return null;
    }

    /**
     * Sets the application's title and icon from the activity that the package manager listed.
     */
    public synchronized void getTitleAndIcon(ApplicationInfo application, ResolveInfo info) {
        CacheEntry entry = entry(info);
        application.title = entry.title;
        application.iconBitmap = entry.icon;
    }

    private CacheEntry entry(ResolveInfo info) {
        ComponentName component = new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name);
        CacheEntry entry = mCache.get(component);
        if (entry == null) {
            entry = new CacheEntry();
            entry.title = info.loadLabel(mPackageManager);
            if (entry.title == null) {
                entry.title = info.activityInfo.name;
            }
            entry.icon = createIconBitmap(info.loadIcon(mPackageManager));
            mCache.put(component, entry);
        }
        return entry;
    }

    private Bitmap getDefaultIcon() {
        if (mDefaultIcon == null) {
            mDefaultIcon = createIconBitmap(mPackageManager.getDefaultActivityIcon());
        }
        return mDefaultIcon;
    }

    /**
     * Draws the icon on a square bitmap of the system's icon size.
     */
    private Bitmap createIconBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        if (icon != null) {
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, mIconSize, mIconSize);
            icon.draw(canvas);
        }
        return bitmap;
    }
}
