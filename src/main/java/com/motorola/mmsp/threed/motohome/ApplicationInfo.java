package com.motorola.mmsp.threed.motohome;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A launchable activity of the app tray. Not in the database (container -1); dropped on the home
 * screen it becomes a ShortcutInfo.
 */
public class ApplicationInfo extends ItemInfo implements Parcelable {

    public CharSequence title;

    /**
     * Starts the activity.
     */
    public Intent intent;

    public Bitmap iconBitmap;

    public ComponentName componentName;

    /**
     * True for an activity of a system package.
     */
    public boolean isSystem;

    ApplicationInfo() {
        itemType = 0;
    }

    /**
     * The activity that the package manager listed, with its title and icon from the cache.
     */
    public ApplicationInfo(ResolveInfo info, IconCache iconCache) {
        this();
        componentName = new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name);
        intent = makeLaunchIntent(componentName);
        isSystem = (info.activityInfo.applicationInfo.flags
                & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
        iconCache.getTitleAndIcon(this, info);
    }

    /**
     * The intent that launches the activity as the home screen does, in a new task.
     */
    static Intent makeLaunchIntent(ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + title + ")";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeCharSequence(title);
        dest.writeParcelable(intent, flags);
        dest.writeParcelable(componentName, flags);
        dest.writeInt(isSystem ? 1 : 0);
        dest.writeParcelable(iconBitmap, flags);
    }

    public static final Parcelable.Creator<ApplicationInfo> CREATOR = new Parcelable.Creator<ApplicationInfo>() {
        public ApplicationInfo createFromParcel(Parcel source) {
            ApplicationInfo info = new ApplicationInfo();
            final ClassLoader loader = ApplicationInfo.class.getClassLoader();
            info.title = source.readCharSequence();
            info.intent = source.readParcelable(loader);
            info.componentName = source.readParcelable(loader);
            info.isSystem = source.readInt() != 0;
            info.iconBitmap = source.readParcelable(loader);
            return info;
        }

        public ApplicationInfo[] newArray(int size) {
            return new ApplicationInfo[size];
        }
    };
}
