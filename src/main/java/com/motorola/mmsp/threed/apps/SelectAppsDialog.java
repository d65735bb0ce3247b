/*
 * Lists every app in AppsView's app list with a check mark for membership in the view's current
 * group, and toggles that membership in AppsModel on each tap. show registers this object as the
 * view's open dialog before building the list; onDismiss clears that registration and tells the
 * apps adapter that the group changed, so the grid reloads once for all toggles. The adapter reads
 * AppsView's list directly, so its count and items follow that list. Saving and restoring state do
 * nothing here.
 */
package com.motorola.mmsp.threed.apps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every app with a check mark for membership in the current group. A tap checks the app in
 * or out of the group at once, so the dialog has no buttons; the grid follows on dismiss.
 */
class SelectAppsDialog extends BaseAdapter implements AppsView.AppsDialog,
        AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    private final AppsView mAppsView;
    private Dialog mDialog;

    SelectAppsDialog(AppsView appsView) {
        mAppsView = appsView;
    }

    public int getId() {
        return AppsView.DIALOG_SELECT_APPS;
    }

    public void show() {
        // Closes any other dialog first.
        mAppsView.showDialog(null);
        // Registered before the window is built, so AppsView treats this as its open dialog;
        // onDismiss checks this field before clearing it.
        mAppsView.mAppsDialog = this;

        final Dialog dialog = new Dialog(mAppsView.mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.apps_dialog_list);
        ((TextView) dialog.findViewById(R.id.apps_dialog_title)).setText(R.string.select_apps);
        final ListView list = (ListView) dialog.findViewById(R.id.apps_dialog_list);
        list.setAdapter(this);
        list.setOnItemClickListener(this);
        AppsView.hideDialogButtons(dialog);
        dialog.setOnDismissListener(this);
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Does nothing if the dialog is not showing, because onDismiss resets mDialog to null.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void onDismiss(DialogInterface dialog) {
        mDialog = null;
        // The identity check means a later dismissal of this dialog does not unregister another
        // dialog that was shown after it.
        if (mAppsView.mAppsDialog == this) {
            mAppsView.mAppsDialog = null;
        }
        // Called on every dismiss, even with no toggles, so the grid always matches the
        // membership.
        mAppsView.mAppsAdapter.notifyGroupChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ApplicationInfo app = (ApplicationInfo) getItem(position);
        final long groupId = mAppsView.getCurrentGroupItem().getId();
        // Membership is looked up by the launch intent's component. The app is then added or
        // removed by its ApplicationInfo, and notifyDataSetChanged redraws its check mark.
        if (mAppsView.mAppsModel.isInGroup(app.intent.getComponent(), groupId)) {
            mAppsView.mAppsModel.removeFromGroup(app, groupId);
        } else {
            mAppsView.mAppsModel.addToGroup(app, groupId);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return mAppsView.mAppInfoList.size();
    }

    public Object getItem(int position) {
        return mAppsView.mAppInfoList.get(position);
    }

    public long getItemId(int position) {
        // Ids are list positions, not database ids.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            view = (CheckedTextView) mAppsView.mInflater.inflate(R.layout.apps_select_item, parent, false);
        }
        final ApplicationInfo app = (ApplicationInfo) getItem(position);
        final GroupItem groupItem = mAppsView.getCurrentGroupItem();
        view.setText(app.title);
        view.setCompoundDrawablesWithIntrinsicBounds(
                new BitmapDrawable(mAppsView.getResources(), app.iconBitmap), null, null, null);
        // With no current group, every row shows unchecked.
        view.setChecked(groupItem != null
                && mAppsView.mAppsModel.isInGroup(app.intent.getComponent(), groupItem.getId()));
        return view;
    }

    public void saveState(JSONObject state) throws JSONException {
    }

    public void restoreState(JSONObject state) throws JSONException {
    }
}
