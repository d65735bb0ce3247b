/*
 * Builds the per-group action menu shown from the apps view, acting both as the dialog's list
 * adapter and as its click listener. show() registers itself as the view's active dialog, fills
 * mIndexes with the menu actions allowed for the current group and hands an AlertDialog builder to
 * the view. Each row position maps through mIndexes to a GROUP_MENU_ constant, which indexes the
 * parallel string and icon arrays for drawing and selects the apps-view action on click.
 */
package com.motorola.mmsp.threed.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class GroupMenuDialog extends BaseAdapter implements AppsView.AppsDialog, DialogInterface.OnClickListener {
    private final AppsView mAppsView;
    /**
     * Row position to menu constant; rebuilt on every show() so it reflects the group current at
     * that time.
     */
    private final ArrayList<Integer> mIndexes;

    static final int GROUP_MENU_ADD_TO_HOME = 0;
    static final int GROUP_MENU_EDIT = 1;
    static final int GROUP_MENU_EDIT_ICON = 2;
    static final int GROUP_MENU_REMOVE = 3;

    /**
     * Indexed by the GROUP_MENU_ constants, so entries must stay in the same order as those
     * values, as must the icon array below.
     */
    static final int[] sGroupMenuStringIds = new int[] {
        R.string.add_to_home,
        R.string.edit_group,
        R.string.edit_group_icon,
        R.string.remove_group
    };

    static final int[] sGroupMenuIconIds = new int[] {
        R.drawable.ic_thb_add_to_home,
        R.drawable.ic_thb_edit,
        R.drawable.ic_thb_edit_icon,
        R.drawable.ic_thb_trash
    };

    GroupMenuDialog(AppsView appsView) {
        mIndexes = new ArrayList<Integer>();
        mAppsView = appsView;
    }

    @Override
    public void show() {
        // Registered before the dialog is shown so the apps view knows which dialog is open.
        mAppsView.mAppsDialog = this;

        final Context context = mAppsView.mActivity;
        final GroupItem group = mAppsView.getCurrentGroupItem();

        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(group.getName(context))
                .setIcon(group.getGridIcon(context))
                .setAdapter(this, this);

        mIndexes.clear();
        mIndexes.add(GROUP_MENU_ADD_TO_HOME);

        // Groups that are not editable offer only Add to Home; editable ones get all four actions.
        if (group.isEditable()) {
            mIndexes.add(GROUP_MENU_EDIT);
            mIndexes.add(GROUP_MENU_EDIT_ICON);
            mIndexes.add(GROUP_MENU_REMOVE);
        }

        // The list was refilled after the builder captured this adapter, so observers are told the
        // rows changed.
        notifyDataSetChanged();
        mAppsView.showDialog(dialog);
    }

    @Override
    public int getCount() {
        return mIndexes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the menu constant, not the row position; for a non-editable group row 0 gives
        // id 0.
        return mIndexes.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;

        if (convertView == null) {
            view = mAppsView.mInflater.inflate(R.layout.apps_dialog_list_item, viewGroup, false);
        } else {
            view = convertView;
        }

        // Replaces the row position with its menu constant to index both resource arrays.
        i = mIndexes.get(i);

        TextView textView = (TextView) view;
        textView.setText(sGroupMenuStringIds[i]);
        textView.setCompoundDrawablesWithIntrinsicBounds(sGroupMenuIconIds[i], 0, 0, 0);

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        switch (mIndexes.get(index)) {
            case GROUP_MENU_ADD_TO_HOME:
                mAppsView.addGroupToWorkspace();
                break;
            case GROUP_MENU_EDIT:
                mAppsView.startEditGroup();
                break;
            case GROUP_MENU_EDIT_ICON:
                mAppsView.showGroupIconPicker();
                break;
            case GROUP_MENU_REMOVE:
                // Removal is not done here; a confirmation dialog is queued with the apps view
                // instead.
                mAppsView.setNextDialog(AppsView.DIALOG_CONFIRM_REMOVE);
                break;
        }
        dialog.dismiss();
    }

    @Override
    public int getId() {
        return AppsView.DIALOG_GROUP_MENU;
    }

    @Override
    public void saveState(JSONObject savedState) throws JSONException {
    }

    @Override
    public void restoreState(JSONObject savedState) throws JSONException {
    }
}
