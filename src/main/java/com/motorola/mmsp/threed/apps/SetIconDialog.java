/*
 * Adapter for a grid dialog that lets the user pick a group's icon set and passes the pick back to
 * AppsView. Grid positions are offset by ICON_SET_GENERIC to index AppsView.sEditIconIds. show()
 * registers this object as the view's current dialog and binds the grid to it as adapter and click
 * listener. The current set is drawn disabled, and in horizontal orientation it is highlighted.
 * The current set is kept across restarts through saveState and restoreState.
 */
package com.motorola.mmsp.threed.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.R;

import org.json.JSONException;
import org.json.JSONObject;

class SetIconDialog extends BaseAdapter implements AppsView.AppsDialog, AdapterView.OnItemClickListener {
    /**
     * Offset from the current set at which getView paints a cell with the grid's solid color. This
     * happens only in horizontal layout while the current set is ICON_SET_GENERIC.
     */
    private static final int NUM_LIST_GRID_TINQ = 14;
    
    private int mCurrentIconSet;
    private final AppsView mAppsView;

    /**
     * Set to true only when the current set's cell is bound in horizontal orientation, and never
     * reset afterwards. Later bindings of other cells depend on it.
     */
    private boolean horizontalLayout = false;
    /**
     * Captured from the inflated grid in show(), so it is 0 until show() runs.
     */
    private int gridColor = 0;

    SetIconDialog(AppsView appsView) {
        mAppsView = appsView;
    }

    public void setCurrentIconSet(int iconSet) {
        mCurrentIconSet = iconSet;
    }

    public void show() {
        // Registers this dialog on the view before building it, so AppsView can reach it through
        // mAppsDialog.
        mAppsView.mAppsDialog = this;
        final Context context = mAppsView.getContext();
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.apps_group_icon_grid, null);
        grid.setAdapter(this);
        grid.setOnItemClickListener(this);
        gridColor = grid.getSolidColor();
        mAppsView.showDialog(new AlertDialog.Builder(context)
            .setTitle(R.string.group_icon)
            .setView(grid)
            .setNegativeButton(android.R.string.cancel, null));
    }

    /** Set icon style.**/
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Converts the position with the same offset that getView uses, then applies that set and
        // passes null to showDialog.
        mAppsView.setGroupIconSet(getIconSet(position));
        mAppsView.showDialog(null);
    }

    @Override
    public int getCount() {
        // Entries of sEditIconIds below index ICON_SET_GENERIC are not shown. The count is
        // therefore the array length minus that offset.
        return AppsView.sEditIconIds.length - GroupItem.ICON_SET_GENERIC;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are provided; getItemId and getIconSet carry the icon-set index instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return getIconSet(position);
    }

    public int getIconSet(int position) {
        return position + GroupItem.ICON_SET_GENERIC;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mAppsView.mInflater.inflate(R.layout.apps_group_icon, parent, false);
        }
        final int iconSet = getIconSet(position);
        // The cast requires the apps_group_icon layout to have a TextView as its root.
        TextView appButton = (TextView) view;
        Drawable draw = mAppsView.getContext().getResources().getDrawable(
                AppsView.sEditIconIds[iconSet]);
        appButton.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
        // Disabling the current set's cell stops it from being chosen again.
        appButton.setEnabled(iconSet != mCurrentIconSet);

        final Resources rs = mAppsView.getContext().getResources();
        if (rs != null && iconSet == mCurrentIconSet) {
            String orientation = "";
            // The orientation string is looked up by resource name at runtime. A result of 0 means
            // no such resource exists, and the orientation stays empty.
            final int mainOrientation = rs.getIdentifier("main_menu_orientation","string",mAppsView.getContext().getPackageName());
            if (mainOrientation != 0) {
                orientation = mAppsView.getContext().getResources().getString(mainOrientation);
            }

            if ("horizontal".equals(orientation)) {
                horizontalLayout = true;
                appButton.setBackgroundColor(rs.getColor(R.color.apps_focused_bg));
            }
        } else {
            // This branch can fire only after the current set's cell has been bound in horizontal
            // orientation, so it depends on the order in which cells are bound.
            if (horizontalLayout &&
                    mCurrentIconSet == GroupItem.ICON_SET_GENERIC &&
                    iconSet == mCurrentIconSet + NUM_LIST_GRID_TINQ) {
                appButton.setBackgroundColor(gridColor);
            }
        }

        return appButton;
    }

    @Override
    public int getId() {
        return AppsView.DIALOG_SET_ICON;
    }

    @Override
    public void restoreState(JSONObject state) throws JSONException {
        // getInt throws a JSONException if the saved state lacks the key, leaving the current set
        // unchanged.
        mCurrentIconSet = state.getInt(AppsView.SAVE_STATE_SET_ICON_CURRENT);
    }

    @Override
    public void saveState(JSONObject outState) throws JSONException {
        outState.put(AppsView.SAVE_STATE_SET_ICON_CURRENT, mCurrentIconSet);
    }

}
