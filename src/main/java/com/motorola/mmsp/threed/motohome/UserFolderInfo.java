/*
 * Holds a user folder's title and its list of shortcuts, and saves them to database values, JSON
 * and parcels. Both constructors set itemType to 2; the parcel constructor then calls
 * readFromParcel, which reads the title, the count and each shortcut in the same order
 * writeToParcel wrote them. add and remove change the public contents list in place.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFolderInfo extends FolderInfo implements Parcelable {
    /**
     * The apps inside the folder.
     */
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    UserFolderInfo() {
        itemType = 2;
    }

    /**
     * Add an app to this folder.
     */
    public void add(ShortcutInfo item) {
        contents.add(item);
    }

    /**
     * Remove an app from this folder.
     */
    public void remove(ShortcutInfo item) {
        contents.remove(item);
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Adds the title column to the values the superclass filled.
        values.put("title", title.toString());
    }

    public void addContents(HashSet<ItemInfo> items) {
        // Copies this folder's shortcuts into the caller's set, where duplicates collapse.
        items.addAll(contents);
    }

    @Override
    public void onSaveValues(JSONObject data) throws JSONException {
        super.onSaveValues(data);
        // A null title is saved as an empty string.
        if (title != null) data.put("title", title.toString());
        else data.put("title", "");
        data.put("_id", id);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only the title and the shortcuts go into the parcel; readFromParcel must read the same three
     * parts in this order.
     */
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeCharSequence(title);
        int numApps = contents.size();
        dest.writeInt(numApps);
        for (ShortcutInfo info : contents) {
            dest.writeParcelable(info, 0);
        }
    }

    public void readFromParcel(Parcel source) {
        final ClassLoader loader = getClass().getClassLoader();
        title = source.readCharSequence();
        int numApps = source.readInt();
        // The list is replaced rather than added to, so earlier contents are dropped.
        contents = new ArrayList<ShortcutInfo>(numApps);

        for (int i = 0; i < numApps; i++) {
            // This class's loader is used to create each ShortcutInfo from the parcel.
            contents.add(source.readParcelable(loader));
        }
    }

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<UserFolderInfo> CREATOR = new Parcelable.Creator<UserFolderInfo>() {
        public UserFolderInfo createFromParcel(Parcel source) {
            return new UserFolderInfo(source);
        }

        public UserFolderInfo[] newArray(int size) {
            return new UserFolderInfo[size];
        }
    };

    UserFolderInfo(Parcel source) {
        // Runs the default constructor first so itemType is set before the parcel fields are read.
        this();
        readFromParcel(source);
    }
}
