/*
 * Shows up to three profile rows with thumbnails and names, switches to a profile when a row is
 * tapped or chosen from its context menu, and renames profiles through dialogs. setModel builds
 * the rows from the shared ProfilesModel singleton, and a change listener set in onCreate
 * refreshes a row after a rename. A switch shows a cancelable progress dialog, broadcasts an
 * about-to-switch intent, posts the workspace switch to the UI thread and finishes on a
 * finished-switch broadcast. Renaming can go through a choice list that sets mRenameIndex before
 * the rename dialog reads it; onDestroy unregisters the receivers and clears the listener.
 */
package com.motorola.mmsp.threed.motohome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mmsp.threed.util.StringUtils;

public class ProfileSwitcherActivity extends Activity {
    private static final String TAG = "PrfSwitch";
    private static final String EXTRA_SWITCH_TO_PROFILE = "EXTRA_SWITCH_TO_PROFILE";
    private static final int DIALOG_RENAME = 1;
    private static final int DIALOG_RENAME_LIST = 2;
    private static final int MENU_RENAME = Menu.FIRST;
    private static final int MENU_RENAME_LIST = Menu.FIRST + 1;
    private static final int MENU_SELECT = Menu.FIRST + 2;
    /**
     * Profile index (the row view's id) of the row whose context menu was opened last; read when
     * one of its items is chosen.
     */
    int mContextMenuRow;
    /**
     * Set only in onCreate, from the stored current profile; marks the selected row and sets the
     * initial choice in the rename list.
     */
    int mSelectedProfile;
    View mSwitcherView;
    ProfilesModel mModel;
    TextView mLabels[];
    /**
     * Profile index, not array position, that the rename dialog edits; set from the context menu,
     * from a choice in the rename list, or by onPrepareDialog of that list.
     */
    private int mRenameIndex;
    /**
     * Set by the first switch request and never cleared, so later taps are ignored while the
     * activity finishes.
     */
    private boolean mSwitching;
    ProgressDialog mProgressDialog;
    BroadcastReceiver mSwitchFinishedReceiver;
    /**
     * Edit field of the rename dialog being shown, kept so LockIntentReceiver can hide its
     * keyboard; null when no rename field is tracked.
     */
    private EditText renameEditText = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mLockReceiver = new LockIntentReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setModel, which compares each row's profile index against it to mark the
        // selected row.
        mSelectedProfile = ProfileUtils.getCurrentProfile(this);
        final ProfilesModel model = ProfilesModel.getModel(this);
        setModel(model);
        // The listener lives on the process-wide model, so onDestroy must reset it to null or the
        // model keeps pointing at this activity's views.
        model.setOnChangeListener(new ProfilesModel.OnChangeListener() {
            @Override
            public void onChange(int index) {
                // Relies on setModel giving each row view an id equal to its profile index. Only
                // the profiles shown as rows (at most 3) have one; the others are left alone.
                if (findViewById(index) == null) return;
                ((TextView) findViewById(index).findViewById(R.id.switcher_row_label))
                    .setText(mModel.profile(index).getName());
                ImageView iv = (ImageView) findViewById(index)
                    .findViewById(R.id.switcher_row_image);
                // The thumbnail is reloaded as well as the label, at the same size argument
                // setModel uses.
                iv.setImageBitmap(
                    ProfileUtils.thumbnailForProfileIndex(ProfileSwitcherActivity.this,
                        index, 10));
            }
        });
        // These broadcasts carry a "reason" extra, which LockIntentReceiver checks.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mLockReceiver, filter);
    }

    /**
     * Replaces the whole content view and builds new rows, so it can be run again after a
     * configuration change; the rows come from the first entries of the model's array, in order.
     */
    private void setModel(ProfilesModel model) {
        mModel = model;
        setContentView(R.layout.profile_switcher_view);
        // Used only as a handler to post work onto the UI thread, in onResume and switchProfile.
        // Taken from each new content, so that the posts reach an attached view.
        mSwitcherView = findViewById(R.id.profile_switcher_view);
        ViewGroup rowParent = (ViewGroup) findViewById(R.id.profile_switcher_rows);

        Resources res = getResources();
        ColorStateList borderColors = res.getColorStateList(R.color.profile_switcher_thumbnail_border);
        int[] selectedState = new int[] { android.R.attr.state_selected };
        int[] normalState = new int[0];

        ProfilesModel.Profile[] profiles = model.getProfiles();
        int len = profiles.length;

        // Only the first three array entries get rows; with five entries, rows are built for
        // positions 0, 1 and 2.
        if (len > 3) len = 3;

        mLabels = new TextView[len];
        LayoutInflater inflater = getLayoutInflater();
        for (int row = 0; row < len; row++) {
            // A zero-size view with weight 1 goes between rows to spread them evenly; three rows
            // get two pads.
            if (row != 0) {
                View pad = new View(this);
                pad.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1.0f));
                rowParent.addView(pad);
            }

            View rowView = inflater.inflate(R.layout.profile_switcher_row, null);
            rowParent.addView(rowView);
            final int profileIndex = profiles[row].getIndex();
            // The view id is the profile index, which onChange and onCreateContextMenu depend on;
            // when a repeated name was skipped, row 1 can hold index 2.
            rowView.setId(profileIndex);
            rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { switchProfile(profileIndex); }
                });
            registerForContextMenu(rowView);

            boolean selected = (profileIndex == mSelectedProfile);
            rowView.setSelected(selected);
            ImageView iv = (ImageView) rowView.findViewById(R.id.switcher_row_image);
            iv.setImageBitmap(ProfileUtils.thumbnailForProfileIndex(this, profileIndex, 10));
            // The border color comes from the selected or normal state of the color list, with 0
            // if neither matches.
            iv.setBackgroundColor(
                borderColors.getColorForState(selected ? selectedState : normalState, 0));

            TextView tv = (TextView) rowView.findViewById(R.id.switcher_row_label);
            tv.setText(profiles[row].getName());
            tv.setSelected(selected);
            mLabels[row] = tv;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run inline, so the profile info is saved after onResume has returned.
        mSwitcherView.post(new Runnable() {
                public void run() {
                    WorkspaceModel homeModel = WorkspaceModel.getModel();
                    homeModel.saveCurrentProfileInfo(getApplicationContext());
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLockReceiver != null) {
            unregisterReceiver(mLockReceiver);
        }
        // This receiver exists only once a switch has started.
        if (mSwitchFinishedReceiver != null) unregisterReceiver(mSwitchFinishedReceiver);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clears the listener so the singleton no longer refers to this activity.
        ProfilesModel.getModel(this).setOnChangeListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuild the rows for the new configuration.
        setModel(mModel);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu is registered only on row views, whose id is the profile index.
        mContextMenuRow = v.getId();
        menu.setHeaderTitle(mModel.profile(mContextMenuRow).getName());
        menu.add(0, MENU_SELECT, 0, R.string.menu_profile_switcher_select);
        menu.add(0, MENU_RENAME, 0, R.string.menu_profile_switcher_rename);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_RENAME:
            setRenameIndex(mContextMenuRow);
            showDialog(DIALOG_RENAME);
            return true;
        case MENU_SELECT:
            switchProfile(mContextMenuRow);
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_RENAME, 0, R.string.menu_profile_switcher_rename)
            .setAlphabeticShortcut('R').setIcon(R.drawable.ic_menu_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_RENAME:
            // Removing first forces onCreateDialog to rebuild the list, so it shows the current
            // names instead of a cached dialog.
            removeDialog(DIALOG_RENAME_LIST);
            showDialog(DIALOG_RENAME_LIST);
            return true;
        default:
            return false;
        }
    }

    /**
     * A request for the model's current profile just finishes; any other profile shows a progress
     * dialog whose cancel finishes the activity, then starts the switch.
     */
    void switchProfile(int profileIndex) {
        if (mSwitching) return;
        mSwitching = true;
        // Compares with the model's index, which the last switch updated, not with
        // mSelectedProfile.
        int currentProfile = mModel.getCurrentProfileIndex();
        if (currentProfile != profileIndex) {
            final String title = getString(R.string.profile_switcher_busy_title);
            // Empty title, busy text as the message, indeterminate and cancelable.
            mProgressDialog = ProgressDialog.show(this,
                "", title, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            switchProfile(currentProfile, profileIndex);
        } else {
            finish();
        }
    }

    private void switchProfile(final int fromProfile, final int toProfile) {
        /** Finishes the activity once the switch is reported as done. */
        mSwitchFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Sent by this app's WorkspaceModel only; SDK 33+ asks for the exported flag.
        IntentFilter finishedFilter = new IntentFilter("com.motorola.mmsp.home.action.FINISHED_SWITCH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSwitchFinishedReceiver, finishedFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSwitchFinishedReceiver, finishedFilter);
        }

        sendBroadcast(new Intent("com.motorola.mmsp.home.action.ABOUT_TO_SWITCH")
            .putExtra(EXTRA_SWITCH_TO_PROFILE, toProfile));

        // The workspace switch runs later on the UI thread, after this method has returned.
        mSwitcherView.post(new Runnable() {
                public void run() {
                    WorkspaceModel homeModel = WorkspaceModel.getModel();
                    homeModel.switchProfile(getApplicationContext(), toProfile);
                }
            });
        // The model records the new index at once, before the posted switch runs.
        mModel.setCurrentProfileIndex(toProfile);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (id) {
        case DIALOG_RENAME_LIST: {
            // Names follow array order; the item checked at first is the list position equal to
            // mSelectedProfile.
            int profileCount = mModel.getProfileCount();
            String[] names = new String[profileCount];
            ProfilesModel.Profile[] profiles = mModel.getProfiles();
            for (int i = 0; i < profileCount; i ++) {
                names[i] = profiles[i].getName();
            }
   
            builder.setCancelable(true)
                .setNegativeButton(R.string.btn_profile_dialog_cancel, null)
                .setPositiveButton(R.string.btn_profile_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Shows the rename dialog for whatever mRenameIndex holds at this point.
                        showDialog(DIALOG_RENAME);
                    }
                })
                .setTitle(R.string.title_choose_rename_profile)
                .setSingleChoiceItems(names, mSelectedProfile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position "which" is turned into the profile's own index through
                        // the array.
                        setRenameIndex(profiles[which].getIndex());
                    }
                });
            break;
        }
        case DIALOG_RENAME: {
            final View view = inflater.inflate(R.layout.rename_profile, null);
            final TextView nameView = (TextView) view.findViewById(R.id.edit_profile_name);
            builder.setCancelable(true).setPositiveButton(
                R.string.btn_profile_dialog_apply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = nameView.getText().toString();
                        // An empty name changes nothing, though the dialog still closes.
                        if (StringUtils.isNotEmpty(newName)) {
                            int renameIndex = getRenameIndex();
                            ProfilesModel.Profile profile = mModel.profile(renameIndex);
                            // renameTo stores the name and calls the model's listener, which
                            // refreshes the row.
                            profile.renameTo(ProfileSwitcherActivity.this, newName);

                            // update current profile name
                            FastPanelNavBar.setProfileName(ProfileUtils
                                    .getCurrentProfileName(ProfileSwitcherActivity.this));
                        }
                        // Cleared so a later lock broadcast does not reach a closed dialog's
                        // field.
                        renameEditText = null;
                    }
                })
                .setNegativeButton(R.string.btn_profile_dialog_cancel, null)
                .setTitle(R.string.title_rename_profile)
                .setView(view);
            break;
        }
        }

        return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        // Read before the switch, so the rename case edits the profile chosen beforehand.
        int renameIndex = getRenameIndex();
        ProfilesModel.Profile profile = mModel.profile(renameIndex);

        switch (id) {
        case DIALOG_RENAME_LIST: {
            AlertDialog ad = (AlertDialog) dialog;
            ListView listView = ad.getListView();
            // Resets the list to mSelectedProfile and sets mRenameIndex to match, so pressing OK
            // without touching a choice renames that profile.
            listView.setSelection(mSelectedProfile);
            setRenameIndex(mSelectedProfile);
            break;
        }
        case DIALOG_RENAME: {
            final TextView nameView = (TextView) dialog.findViewById(R.id.edit_profile_name);
            String profileName = profile.getName();
            // The field is refilled with the stored name each time the dialog is shown.
            nameView.setText(profileName);

            // set cursor at the end of text
            renameEditText = (EditText)dialog.findViewById(R.id.edit_profile_name);
            renameEditText.setSelection(renameEditText.getText().length());

            // button1 is the positive (Apply) button of an AlertDialog.
            final View okButton = dialog.findViewById(android.R.id.button1);
            okButton.setEnabled(StringUtils.isNotEmpty(profileName));
            // Keeps Apply enabled only while the field holds text; for example, deleting the last
            // character disables it.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    okButton.setEnabled(StringUtils.isNotEmpty(nameView.getText()));
                }
                @Override
                public void afterTextChanged(Editable s) {}
            };
            nameView.addTextChangedListener(watcher);
            break;
        }
        }
    }

    int getRenameIndex() {
        return mRenameIndex;
    }

    void setRenameIndex(int renameIndex) {
        mRenameIndex = renameIndex;
    }

    /**
     * Hides the soft keyboard of the rename dialog when the screen gets locked.
     */
    private class LockIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the "reason" extra equals "lock" and a rename field is tracked.
            if(intent.getExtra("reason") != null) {
                if(intent.getExtra("reason").equals("lock")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);

                    if(renameEditText != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(renameEditText.getWindowToken(), 0);
                        // Cleared so a repeated lock broadcast does nothing until the rename
                        // dialog is shown again.
                        renameEditText = null;
                    }
                }
            }
        }
    }
}
