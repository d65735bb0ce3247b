/*
 * A confirmation dialog shown before a hot seat item is replaced. show stores the target seat, the
 * new item and the drag source, then builds a message naming the current and the new titles. The
 * positive button notifies the drag source, calls replace and clears the stored state; the
 * negative button only clears it. The checkbox writes a shared boolean that isChecked reads and
 * HotSeat.onDrop checks.
 */
package com.motorola.mmsp.threed.motohome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.motorola.mmsp.threed.util.dnd.DragSource;

public class HotSeatAlertDialog {
    private static final String TAG = "HotSeatAlertDialog";

    private final static String HOT_SEAT_ALERT_DIALOG_CHECKED = "hot.seat.checked"; 
    
    private Context mContext;

    private AlertDialog mAlertDialog;
    
    private CheckBox mCheckBox;
    private HotSeat mCurrentHotSeat;
    private DragSource mDragSource;
    private ShortcutInfo mToReplace;
    private TextView mTextView;
    
    private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
        public void onClick(View view) {
            CheckBox cb = (CheckBox) view;
            // The choice is saved on each click, so ticking the box and then pressing cancel still
            // stores it.
            WorkspaceProvider.setSharedBoolean(mContext,
                    HOT_SEAT_ALERT_DIALOG_CHECKED, cb.isChecked());
        }
    };

    private DialogInterface.OnClickListener mButtonsListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // The drag source is told the drop succeeded before the seat is replaced.
                    if (mDragSource != null) {
                        mDragSource.onDropCompleted(mCurrentHotSeat, true);
                    }
                    mCurrentHotSeat.replace(mToReplace);
                    clean();
                } catch (NullPointerException e) {
                    Log.e(TAG, "Problem to find items to replace: " + e);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                clean();
                break;
            }
        }
    };

    public HotSeatAlertDialog(Context context) {
        mContext = context;
    }
    
    public void show(HotSeat current, ShortcutInfo toReplace, DragSource dragSource) {
        ScrollView sv = (ScrollView) View.inflate(mContext, R.layout.add_to_hot_seat_dialog, null);
        mCheckBox = (CheckBox) sv.findViewById(R.id.add_to_hot_seat_dialog_checkbox);
        mCheckBox.setOnClickListener(mCheckBoxListener);
        // The checkbox starts unchecked on every show, whatever the stored preference is.
        mCheckBox.setChecked(false);
        
        mCurrentHotSeat = current;
        mDragSource = dragSource;
        mToReplace = toReplace;
        
        // An empty slot gives an empty current title in the message.
        String currentItemTitle = current.getTag() != null
                ? ((ShortcutInfo)current.getTag()).title.toString() : "";
        String toReplaceItemTitle = toReplace.title.toString();
		ShortcutInfo info = (ShortcutInfo) current.getTag();
        PackageManager pm = mContext.getPackageManager();
        if (info != null) {
            final ResolveInfo resolveInfo = pm.resolveActivity(info.intent, 0);
            // If the current item's intent no longer resolves, its title is blanked, matching the
            // missing-app icon HotSeat shows.
            if (resolveInfo == null) {
                currentItemTitle =  "";
            }
		}
        Resources res = mContext.getResources();
        String message = res.getString(R.string.add_to_hot_seat_dialog_message, currentItemTitle, toReplaceItemTitle);

        mTextView = (TextView)sv.findViewById(R.id.add_to_hot_seat_dialog_message);
        mTextView.setText(message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

        dialogBuilder.setPositiveButton(R.string.add_to_hot_seat_dialog_positive_button, mButtonsListener);
        dialogBuilder.setNegativeButton(R.string.add_to_hot_seat_dialog_negative_button, mButtonsListener);

        mAlertDialog = dialogBuilder.create();
        mAlertDialog.setTitle(R.string.add_to_hot_seat_dialog_title);
        mAlertDialog.setView(sv);
        mAlertDialog.show();
    }
    
    /**
     * Only closes the dialog; the stored seat, item and source stay until clean runs.
     */
    public void dismiss(){
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public static boolean isChecked(Context context){
        return WorkspaceProvider.getSharedPreferences(context).getBoolean(HOT_SEAT_ALERT_DIALOG_CHECKED, false);
    }
    
    /**
     * Releases the stored references; it does not close the dialog.
     */
    private void clean() {
        mCurrentHotSeat = null;
        mDragSource = null;
        mToReplace = null;
    }

}
