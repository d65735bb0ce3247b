/*
 * Builds a "share via" list of every activity that accepts ACTION_SEND of plain text, then sends
 * the chosen one a text about the app currently selected in AppsView. The constructor queries the
 * package manager once, sorts the results by display name, drops excluded packages and flags
 * targets that get a short message. show() either toasts when the list is empty or registers this
 * object as the AppsView's current dialog and shows an AlertDialog backed by this adapter. onClick
 * reads mAppsView.mCurrentApp at click time, so that field must be set before the user picks an
 * entry.
 */
package com.motorola.mmsp.threed.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.R;
import com.motorola.mmsp.threed.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppDialog extends BaseAdapter implements
        AppsView.AppsDialog, DialogInterface.OnClickListener {
    private static final String TAG = "Launcher";

    public static final String MARKET_SEARCH_PREFIX =
            "http://market.android.com/details?id=";

    /**
     * Packages left out of the list even though they accept text shares.
     */
    private static final HashSet<String> sBadApps = new HashSet<String>();
    static {
        sBadApps.add("com.android.bluetooth");
    }

    // Package name fragments of share targets that get a single short text line.
    private static final String sShortMessageHints[] = {
        ".conversations",
        "twitter",
        "tweet",
    };

    private static final String MIME_TEXT = "text/plain";

    private final AppsView mAppsView;

    private final PackageManager mPm;

    /**
     * Share targets in sorted display-name order; list positions in the dialog index straight into
     * this list and double as item ids.
     */
    private final ArrayList<Item> mItemList;

    /**
     * One share target: the label and icon its row shows, whether it gets the one-line text, and
     * the explicit intent that onClick fills and starts.
     */
    class Item {

        CharSequence label;

        Drawable icon;

        boolean shortMessage;

        Intent intent;
    }

    public ShareAppDialog(AppsView appsView) {
        mAppsView = appsView;

        Activity activity = mAppsView.mActivity;
        mPm = activity.getPackageManager();

        List<ResolveInfo> list = mPm.queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType(MIME_TEXT), 0);

        // A null query result counts as zero targets, so the list stays empty and show() falls
        // back to a toast.
        final int total = list == null ? 0 : list.size();
        if (total > 1) {
            Collections.sort(list,
                    new ResolveInfo.DisplayNameComparator(mPm));
        }

        mItemList = new ArrayList<Item>(total);
        for (int i = 0; i < total; ++i) {
            ResolveInfo ri = list.get(i);

            String pack = ri.activityInfo.packageName;
            if (!sBadApps.contains(pack)) {
                boolean shortMessage = false;
                // The test is a substring match anywhere in the package name, so any package
                // containing "tweet" is flagged; the first hit ends the loop.
                for (String hint: sShortMessageHints) {
                    if (pack.contains(hint)) {
                        shortMessage = true;
                        break;
                    }
                }

                Item item = new Item();
                item.label = ri.loadLabel(mPm);
                item.icon = ri.loadIcon(mPm);
                // Each item targets only its own activity, so startActivity opens it directly
                // instead of a chooser over every share target.
                item.intent = new Intent(Intent.ACTION_SEND)
                    .setType(MIME_TEXT)
                    .setPackage(pack)
                    .setClassName(pack, ri.activityInfo.name);
                item.shortMessage = shortMessage;

                mItemList.add(item);
            }
        }
    }

    public void show() {
        Activity activity = mAppsView.mActivity;

        // With no targets, no dialog is shown and mAppsDialog is left unchanged.
        if (getCount() == 0) {
            String message = activity.getString(R.string.no_way_to_share_app);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            // Set before showDialog so AppsView holds this object as its current dialog while the
            // list is on screen.
            mAppsView.mAppsDialog = this;
            mAppsView.showDialog(new AlertDialog.Builder(activity)
                .setTitle(R.string.share_via)
                .setIcon(R.drawable.ic_dialog_menu_generic)
                .setAdapter(this, this)
            );
        }
    }

    public int getCount() {
        return mItemList.size();
    }

    public Object getItem(int position) {
        return mItemList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the inflated layout's root must be a TextView
        // because of the cast below.
        if (convertView == null) {
            convertView = mAppsView.mInflater.inflate(
                    R.layout.apps_dialog_list_item, null);
        }

        Item item = (Item)getItem(position);
        TextView textView = (TextView)convertView;
        textView.setText(item.label);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                item.icon, null, null, null);

        return convertView;
    }

    /**
     * which is the tapped row position, used directly as an index into mItemList.
     */
    public void onClick(DialogInterface dialog, int which) {
        Item item = (Item)getItem(which);
        Intent intent = item.intent;

        Activity activity = mAppsView.mActivity;
        Resources res = activity.getResources();
        ApplicationInfo appInfo = mAppsView.mCurrentApp;
        CharSequence appName = appInfo.title;
        String packageName = appInfo.componentName.getPackageName();

        // MessageFormat fills {0} in the subject with the app title; the message gets the store
        // details URL, e.g. MARKET_SEARCH_PREFIX + "com.example.app".
        String subject = MessageFormat.format(
                res.getString(R.string.share_subject), appName);
        String message = MessageFormat.format(
                res.getString(R.string.share_message_app),
                MARKET_SEARCH_PREFIX + packageName);

        StringBuffer sb = new StringBuffer();
        // Short targets get one line, "subject. message", and no EXTRA_SUBJECT.
        if (item.shortMessage) {
            sb.append(subject).append(". ").append(message);
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        } else {
            String des = null;
            // Any failure while looking up the description is logged, and the text is built
            // without it.
            try {
                PackageManager pm = activity.getPackageManager();
                android.content.pm.ApplicationInfo pai =
                        pm.getApplicationInfo(packageName, 0);
                // A descriptionRes of 0 means the app declares no description, so no resources are
                // loaded.
                if (pai.descriptionRes != 0) {
                    des = pm.getResourcesForApplication(pai).getString(pai.descriptionRes);
                }
            } catch (Exception e) {
                Logger.w(TAG, e, "No description for ", packageName);
            }

            sb.append(MessageFormat.format(
                    res.getString(R.string.share_message), appName));
            // When present, the description sits between the intro line and the link, followed by
            // a blank line.
            if (!TextUtils.isEmpty(des)) {
                sb.append(des).append("\n\n");
            }
            sb.append(message);

            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        // The dialog is dismissed only after startActivity returns; if startActivity throws, the
        // dialog stays open.
        activity.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Identifies this dialog to AppsView as the share-app dialog.
     */
    public int getId() {
        return AppsView.DIALOG_SHARE_APP;
    }

    public void saveState(JSONObject state) throws JSONException {
    }

    public void restoreState(JSONObject state) throws JSONException {
    }
}
