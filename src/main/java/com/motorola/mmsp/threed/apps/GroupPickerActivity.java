/*
 * Shows every app group in an alert-style activity so another screen can pick one. The list comes
 * from a GroupAdapter with icons on the left and special groups not hidden, so a clicked position
 * is also an index into the full group list. A pick returns the group's intent with RESULT_OK;
 * cancelling returns RESULT_CANCELED; both finish the activity.
 */
package com.motorola.mmsp.threed.apps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.motorola.mmsp.threed.motohome.R;

public class GroupPickerActivity extends AlertActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private GroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        final AlertController.AlertParams p = mAlertParams;
        p.mOnClickListener = this;
        p.mOnCancelListener = this;
        p.mTitle = getTitle();

        mAdapter = new GroupAdapter(this, R.layout.apps_dialog_list_item, GroupAdapter.ICON_LEFT);
        p.mAdapter = mAdapter;

        setupAlert();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter never hides special groups here, so which can be passed straight to
        // getGroupItemFromIndex.
        setResult(RESULT_OK, mAdapter.getGroupItemFromIndex(which).createIntent(this));
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes a long press of Menu so it does nothing in this dialog.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
