/*
 * Builds and serves the action menu for the app currently selected in AppsView. show() decides
 * which actions apply and fills mIndexes, then hands AppsView a dialog builder that uses this
 * object as both its list adapter and its click listener. Each list position maps through mIndexes
 * to an APP_MENU_* constant. That constant indexes the parallel string and icon tables for display
 * and picks the AppsView call on click. A scaled copy of the app icon serves as the dialog icon
 * and is recycled when the dialog is cancelled or shortly after a choice.
 */
package com.motorola.mmsp.threed.apps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class AppMenuDialog extends BaseAdapter
      implements AppsView.AppsDialog, DialogInterface.OnClickListener {

   /**
    * Indexed by the APP_MENU_* constants, so the order must match those values and match
    * sAppMenuIconIds entry for entry.
    */
   final static int[] sAppMenuStringIds = new int[] {
      R.string.add_to_home,
      R.string.share,
      R.string.add_to_group,
      R.string.remove_from_group,
      R.string.uninstall,
      R.string.open
   };

   final static int[] sAppMenuIconIds = new int[] {
      R.drawable.ic_thb_add_to_home,
      R.drawable.ic_thb_share,
      R.drawable.ic_thb_add_to_group,
      R.drawable.ic_thb_remove_from_group,
      R.drawable.ic_thb_trash,
      R.drawable.ic_launcher_shortcut
   };

   /**
    * Action constants for the rows now shown, in display order: a list position is the adapter
    * position and its value indexes the tables; rebuilt on every show().
    */
   final ArrayList<Integer> mIndexes = new ArrayList<Integer>();

   private final AppsView mAppsView;
   /**
    * A new scaled icon is made on each show(), because the previous one is recycled on cancel or
    * after a click.
    */
   private Bitmap mScaledBitmap;

   static final int APP_MENU_ADD_TO_HOME     = 0;
   static final int APP_MENU_SHARE           = 1;
   static final int APP_MENU_ADD_TO_GROUP    = 2;
   static final int APP_MENU_REMOVE_FROM_GROUP = 3;
   static final int APP_MENU_UNINSTALL       = 4;
   static final int APP_MENU_VIEW            = 5;

   AppMenuDialog(AppsView appsView) {
      mAppsView = appsView;
   }

   @Override
   public void show() {
      // While a picker is open, a menu request closes it through the back handling instead of
      // opening the menu.
      if (mAppsView.mPicker != AppsView.PICKER_HIDDEN) {
         mAppsView.onBackPressed();
         return;
      }

      mAppsView.mAppsDialog = this;

      final ApplicationInfo info = mAppsView.mCurrentApp;
      final Bitmap appIcon = info.iconBitmap;

      final Resources res = mAppsView.mActivity.getResources();
      final int size = appIcon.getWidth();
      final int textSize = res.getDimensionPixelSize(R.dimen.apps_title_icon_size);
      // The icon is scaled to the title icon dimension, for example a 96-pixel icon with a
      // 48-pixel dimension gives scale 0.5; the crop passes size for both width and height.
      final float scale = (float) textSize / size;
      final Matrix scaleMatrix = new Matrix();
      scaleMatrix.setScale(scale, scale);

      mScaledBitmap = Bitmap.createBitmap(info.iconBitmap,
            0, 0, size, size, scaleMatrix, true);

      final BitmapDrawable d = new BitmapDrawable(res, mScaledBitmap);

      final AlertDialog.Builder builder = new AlertDialog.Builder(mAppsView.mActivity)
      .setTitle(info.title)
      .setIcon(d)
      .setAdapter(this, this)
      .setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            // Cancel does not reach onClick, so the scaled icon is freed here on that path.
            mScaledBitmap.recycle();
         }
      });

      final GroupItem groupItem = mAppsView.getCurrentGroupItem();
      final int type = groupItem.getType();
      // the recent group only offers "open" for apps not listed in the current view
      final boolean isRecentGroup = type == GroupItem.TYPE_RECENT;
      // Only the recent group can restrict the menu, and only when the current app is absent from
      // the list.
      final boolean canViewOnly = isRecentGroup && !mAppsView.listContainsCurrentApp();

      mIndexes.clear();

      // In the recent group with the app not listed, the rows are just [5]; otherwise a non-system
      // app in a group that can manage apps gets [0, 1, 2, 3, 4].
      if (canViewOnly) {
         mIndexes.add(APP_MENU_VIEW);
      } else {
         final boolean isSystemApp = info.isSystem;
         final boolean isAppDeletable = !isSystemApp;

         mIndexes.add(APP_MENU_ADD_TO_HOME);
         if (!isSystemApp) {
            mIndexes.add(APP_MENU_SHARE);
         }
         mIndexes.add(APP_MENU_ADD_TO_GROUP);
         if (groupItem.canManageApps()) {
            mIndexes.add(APP_MENU_REMOVE_FROM_GROUP);
         }
         if (isAppDeletable) {
            mIndexes.add(APP_MENU_UNINSTALL);
         }
      }

      // Makes the list re-read mIndexes, since this adapter object is reused across shows.
      notifyDataSetChanged();

      mAppsView.showDialog(builder);
   }

   @Override
   public int getId() {
      return AppsView.DIALOG_APP_MENU;
   }

   @Override
   public void restoreState(JSONObject json) throws JSONException {
   }

   @Override
   public void saveState(JSONObject json) throws JSONException {
   }

   @Override
   public int getCount() {
      return mIndexes.size();
   }

   @Override
   public Object getItem(int position) {
      // Rows carry no item object; getItemId returns the action constant instead.
      return null;
   }

   @Override
   public long getItemId(int position) {
      return mIndexes.get(position);
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
         view = mAppsView.mInflater.inflate(R.layout.apps_dialog_list_item,
               parent, false);
      }
      // Converts the position to its action constant; for a system app the rows start [0, 2, ...],
      // so position 1 shows the add to group text and icon.
      int trueIndex = mIndexes.get(position);
      TextView tv = (TextView) view;
      tv.setText(sAppMenuStringIds[trueIndex]);
      tv.setCompoundDrawablesWithIntrinsicBounds(sAppMenuIconIds[trueIndex], 0, 0, 0);
      return view;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // which is an adapter position, so it is mapped through mIndexes exactly as getView does.
      switch (mIndexes.get(which)) {
         case APP_MENU_ADD_TO_HOME:
            mAppsView.addAppToWorkspace();
            break;
         case APP_MENU_SHARE:
            mAppsView.setNextDialog(AppsView.DIALOG_SHARE_APP);
            break;
         case APP_MENU_ADD_TO_GROUP:
            mAppsView.setPicker(AppsView.PICKER_DROP);
            break;
         case APP_MENU_REMOVE_FROM_GROUP:
            mAppsView.removeAppFromGroup();
            break;
         case APP_MENU_UNINSTALL:
            mAppsView.uninstallApp();
            break;
         case APP_MENU_VIEW:
            mAppsView.mActivity.startActivitySafely(mAppsView.mCurrentApp.intent, mAppsView.mCurrentApp);
            break;
      }
      // After the dialog is dismissed, recycling of the icon is posted 100 ms later on a Handler
      // bound to the calling thread.
      dialog.dismiss();
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            mScaledBitmap.recycle();
         }
      }, 100);
   }
}
