package com.motorola.mmsp.threed.apps;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.IconCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The launchable activities that the package manager lists, kept current on the package
 * broadcasts it is registered for; the callbacks hear of every change.
 */
public class AppsList extends BroadcastReceiver {

    public interface Callback {
        void bindAllApplications(ArrayList<ApplicationInfo> list);

        void bindAppsAdded(ArrayList<ApplicationInfo> list, boolean isNewInstall);

        void bindAppsRemoved(ArrayList<ApplicationInfo> list);

        void bindAppsUpdated(ArrayList<ApplicationInfo> list);
    }

    /**
     * The activities, in the order the package manager listed them.
     */
    public ArrayList<ApplicationInfo> data = new ArrayList<ApplicationInfo>();

    private final Context mContext;
    private final IconCache mIconCache;
    /**
     * Weak, so a view registered here doesn't outlive its activity.
     */
    private final ArrayList<WeakReference<Callback>> mCallbacks = new ArrayList<WeakReference<Callback>>();
    private boolean mLoaded;

    public AppsList(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }

    public void addCallback(Callback callback) {
        if (!getCallbacks().contains(callback)) {
            mCallbacks.add(new WeakReference<Callback>(callback));
        }
    }

    /**
     * Reads the list from the package manager when forced or not read yet, and binds it to every
     * callback then; otherwise binds the list as it is to the given callback only.
     */
    public void loadApps(boolean force, Callback callback) {
        if (force || !mLoaded) {
            final PackageManager pm = mContext.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            data.clear();
            for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
                data.add(new ApplicationInfo(info, mIconCache));
            }
            mLoaded = true;
            ArrayList<Callback> callbacks = getCallbacks();
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            for (Callback cb : callbacks) {
                cb.bindAllApplications(new ArrayList<ApplicationInfo>(data));
            }
        } else if (callback != null) {
            callback.bindAllApplications(new ArrayList<ApplicationInfo>(data));
        }
    }

    /**
     * A package added, changed or removed, or packages on external storage coming and going.
     * Removing a package that is being replaced is left to the added broadcast that follows.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final String[] packages = getPackages(intent);
        if (packages == null) {
            return;
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing) {
                updatePackages(packages, true, false);
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            updatePackages(packages, true, false);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            updatePackages(packages, false, !replacing);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            updatePackages(packages, false, false);
        }
    }

    /**
     * The packages a package broadcast is about: the list of those on external storage coming or
     * going, else the package of the data URI; null when it names none.
     */
    public static String[] getPackages(Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            return intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
        }
        Uri uri = intent.getData();
        return uri == null ? null : new String[] { uri.getSchemeSpecificPart() };
    }

    /**
     * Brings the activities of the packages in line with the package manager (none when gone):
     * those it no longer lists are removed, new ones added, the others get their title and icon
     * again.
     */
    private void updatePackages(String[] packages, boolean gone, boolean isNewInstall) {
        final PackageManager pm = mContext.getPackageManager();
        ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();
        ArrayList<ApplicationInfo> updated = new ArrayList<ApplicationInfo>();

        for (String packageName : packages) {
            mIconCache.remove(packageName);
            List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
            if (!gone) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(packageName);
                matches = pm.queryIntentActivities(mainIntent, 0);
            }

            for (ApplicationInfo app : data) {
                if (!packageName.equals(app.componentName.getPackageName())) {
                    continue;
                }
                ResolveInfo match = findActivity(matches, app.componentName);
                if (match == null) {
                    removed.add(app);
                } else {
                    mIconCache.getTitleAndIcon(app, match);
                    updated.add(app);
                }
            }
            for (ResolveInfo info : matches) {
                if (findApp(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name)) == null) {
                    added.add(new ApplicationInfo(info, mIconCache));
                }
            }
        }

        data.removeAll(removed);
        data.addAll(added);

        for (Callback cb : getCallbacks()) {
            if (!removed.isEmpty()) {
                cb.bindAppsRemoved(new ArrayList<ApplicationInfo>(removed));
            }
            if (!added.isEmpty()) {
                cb.bindAppsAdded(new ArrayList<ApplicationInfo>(added), isNewInstall);
            }
            if (!updated.isEmpty()) {
                cb.bindAppsUpdated(new ArrayList<ApplicationInfo>(updated));
            }
        }
    }

    private static ResolveInfo findActivity(List<ResolveInfo> infos, ComponentName component) {
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals(component.getPackageName())
                    && info.activityInfo.name.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }

    private ApplicationInfo findApp(ComponentName component) {
        for (ApplicationInfo app : data) {
            if (app.componentName.equals(component)) {
                return app;
            }
        }
        return null;
    }

    /**
     * The callbacks still alive; the dead ones are dropped.
     */
    private ArrayList<Callback> getCallbacks() {
        ArrayList<Callback> result = new ArrayList<Callback>();
        Iterator<WeakReference<Callback>> it = mCallbacks.iterator();
        while (it.hasNext()) {
            Callback cb = it.next().get();
            if (cb == null) {
                it.remove();
            } else {
                result.add(cb);
            }
        }
        return result;
    }
}
