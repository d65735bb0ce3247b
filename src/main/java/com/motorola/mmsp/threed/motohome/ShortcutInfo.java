package com.motorola.mmsp.threed.motohome;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An application (itemType 0) or a shortcut (itemType 1) on the desktop, in the hotseat or in a
 * user folder.
 */
public class ShortcutInfo extends ItemInfo implements Parcelable {

    public CharSequence title;

    /**
     * What the item starts.
     */
    public Intent intent;

    /**
     * True when the icon is the shortcut's own (from iconResource), not the icon of the activity
     * the intent starts.
     */
    public boolean customIcon;

    /**
     * The resource name of the shortcut's own icon, package:type/entry; null for none.
     */
    String iconResource;

    private Bitmap mIcon;

    public ShortcutInfo() {
        itemType = 1;
    }

    /**
     * The item that starts the application, not yet in the database.
     */
    public ShortcutInfo(ApplicationInfo info) {
        itemType = 0;
        title = info.title;
        intent = new Intent(info.intent);
        customIcon = false;
        mIcon = info.iconBitmap;
    }

    /**
     * The shortcut that the extras of an install-shortcut intent describe (intent, name, icon
     * resource), not yet in the database.
     */
    static ShortcutInfo fromShortcutExtras(Bundle extras) {
        ShortcutInfo info = new ShortcutInfo();
        info.intent = extras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
        info.title = extras.getCharSequence(Intent.EXTRA_SHORTCUT_NAME);
        Intent.ShortcutIconResource icon = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (icon != null) {
            info.iconResource = icon.resourceName;
            info.customIcon = true;
        }
        return info;
    }

    /**
     * The item's icon: its own, or the icon of the activity that the intent starts.
     */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null && iconResource != null) {
            mIcon = iconCache.getResourceIcon(iconResource);
        }
        if (mIcon == null) {
            mIcon = iconCache.getIcon(intent);
        }
        return mIcon;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        values.put("iconResource", iconResource);
    }

    @Override
    public void onSaveValues(JSONObject data) throws JSONException {
        super.onSaveValues(data);
        if (title != null) data.put("title", title.toString());
        if (intent != null) data.put("intent", intent.toUri(0));
        if (!TextUtils.isEmpty(iconResource)) data.put("iconResource", iconResource);
    }

    @Override
    public String toString() {
        return "Shortcut(title=" + title + ")";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(itemType);
        dest.writeLong(container);
        dest.writeInt(screen);
        dest.writeInt(cellX);
        dest.writeInt(cellY);
        dest.writeInt(spanX);
        dest.writeInt(spanY);
        dest.writeCharSequence(title);
        dest.writeParcelable(intent, flags);
        dest.writeInt(customIcon ? 1 : 0);
        dest.writeString(iconResource);
        dest.writeParcelable(customIcon ? mIcon : null, flags);
    }

    public static final Parcelable.Creator<ShortcutInfo> CREATOR = new Parcelable.Creator<ShortcutInfo>() {
        public ShortcutInfo createFromParcel(Parcel source) {
            ShortcutInfo info = new ShortcutInfo();
            final ClassLoader loader = ShortcutInfo.class.getClassLoader();
            info.id = source.readLong();
            info.itemType = source.readInt();
            info.container = source.readLong();
            info.screen = source.readInt();
            info.cellX = source.readInt();
            info.cellY = source.readInt();
            info.spanX = source.readInt();
            info.spanY = source.readInt();
            info.title = source.readCharSequence();
            info.intent = source.readParcelable(loader);
            info.customIcon = source.readInt() != 0;
            info.iconResource = source.readString();
            info.mIcon = source.readParcelable(loader);
            return info;
        }

        public ShortcutInfo[] newArray(int size) {
            return new ShortcutInfo[size];
        }
    };
}
