package com.motorola.mmsp.threed.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.motorola.mmsp.threed.motohome.R;

import java.text.Collator;

/**
 * One app group of the tray: a built-in group (all, recent, downloaded) or a user group. Groups
 * sort built-in first, by type, then user groups by name.
 */
public class GroupItem implements Comparable<GroupItem> {
    static final int TYPE_ALL = 0;
    static final int TYPE_RECENT = 1;
    static final int TYPE_DOWNLOADED = 2;
    static final int TYPE_USER_LEGACY = 3;
    static final int TYPE_USER = 100;

    static final int SORT_NAME = 0;
    static final int SORT_RECENT = 1;

    static final int ICON_SET_GENERIC = 3;

    private static final String LOCALIZE_PREFIX = "localize_key_";
    private static final String SCHEME = "groups";

    /**
     * Names of the built-in groups outside the tray, by type.
     */
    private static final int[] sBuiltInNameIds = {
        R.string.all_apps, R.string.recent, R.string.downloaded
    };

    long mId;
    String mName;
    final int mType;
    private int mSort;
    private int mIconSet;

    /**
     * A new user group, not yet in the database (id -1) until AppsModel.renameGroup.
     */
    GroupItem(CharSequence name) {
        this(-1, name.toString(), TYPE_USER, SORT_NAME, ICON_SET_GENERIC);
    }

    GroupItem(long id, String name, int type, int sort, int iconSet) {
        mId = id;
        mName = name;
        mType = type;
        mSort = sort;
        mIconSet = iconSet;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    private boolean isUserGroup() {
        return mType == TYPE_USER || mType == TYPE_USER_LEGACY;
    }

    /**
     * Apps can be added to and removed from user groups only.
     */
    public boolean canManageApps() {
        return isUserGroup();
    }

    public boolean isEditable() {
        return isUserGroup();
    }

    /**
     * The recent group is always in order of use.
     */
    public boolean isSortable() {
        return mType != TYPE_RECENT;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public int getIconSet() {
        return mIconSet;
    }

    public void setIconSet(int iconSet) {
        mIconSet = iconSet;
    }

    /**
     * In the tray a name beginning with localize_key_ is localized by AppsActivity. Elsewhere
     * the built-in groups take their names from their type.
     */
    public CharSequence getName(Context context) {
        if (context instanceof AppsActivity) {
            return ((AppsActivity) context).localizeGroupName(mName);
        }
        if (mName.startsWith(LOCALIZE_PREFIX) && mType < sBuiltInNameIds.length) {
            return context.getText(sBuiltInNameIds[mType]);
        }
        return mName;
    }

    public Drawable getFilterIcon(Context context) {
        return context.getResources().getDrawable(AppsView.sFilterIconIds[mIconSet]);
    }

    public Drawable getGridIcon(Context context) {
        return context.getResources().getDrawable(AppsView.sGridIconIds[mIconSet]);
    }

    /**
     * The result of creating a shortcut to this group: its view intent, name and grid icon.
     */
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createViewIntent());
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getName(context));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, AppsView.sGridIconIds[mIconSet]));
        return intent;
    }

    public Intent createViewIntent() {
        return createViewIntent(mId);
    }

    /**
     * Opens the tray at the group: groups://&lt;authority&gt;/&lt;id&gt;.
     */
    public static Intent createViewIntent(long id) {
        Uri uri = new Uri.Builder().scheme(SCHEME).authority(AppsSchema.AUTHORITY)
                .appendPath(Long.toString(id)).build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public int compareTo(GroupItem other) {
        final boolean user = isUserGroup();
        if (user != other.isUserGroup()) {
            return user ? 1 : -1;
        }
        if (!user) {
            return mType - other.mType;
        }
        return Collator.getInstance().compare(mName, other.mName);
    }

    @Override
    public String toString() {
        return mName;
    }
}
