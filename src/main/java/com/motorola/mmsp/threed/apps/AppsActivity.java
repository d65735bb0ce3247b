/*
 * Hosts the AppsView and forwards lifecycle, intent, options menu, search and back events to it.
 * Key presses that nothing else consumes are collected in mEnteredKeys. A text watcher on that
 * buffer posts a search request, and startSearch passes the buffered text to AppsView and empties
 * the buffer. startActivitySafely launches activities, and after a successful start it marks the
 * intent as used in the apps model and broadcasts a launch count. Group names with the localize
 * prefix resolve through a static map built once from resources and cleared by
 * LocaleChangeReceiver when the locale changes.
 */
package com.motorola.mmsp.threed.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.motorola.mmsp.threed.motohome.HomeApplication;
import com.motorola.mmsp.threed.motohome.R;
import com.motorola.mmsp.threed.util.Logger;

import java.util.HashMap;

public class AppsActivity extends Activity {

   private static final boolean STRICT_MODE_ENABLED = false;

   /**
    * Group names starting with this prefix are localized; the prefix is stripped before lookup.
    */
   private static final String LOCALIZE_PREFIX = "localize_key_";
   private static final int LOCALIZE_PREFIX_LEN = LOCALIZE_PREFIX.length();
   /**
    * Shared by every instance and by the locale receiver; null means not built yet or stale, and
    * localizeGroupName then rebuilds it on next use.
    */
   static HashMap<String, String> sGroupNameMap;

   /* package */SpannableStringBuilder mEnteredKeys = null;

   public static final String TAG = "Launcher";
   AppsView mAppsView;

   /**
    * Registered in onCreate and unregistered in onDestroy, pairing each registration with one
    * removal over the activity's life.
    */
   private final BroadcastReceiver mCloseDialogsReceiver = new CloseSystemDialogsReceiver();

   @Override
   protected void onCreate(Bundle savedState) {
      super.onCreate(savedState);

      Intent intent = getIntent();
      if (intent == null) finish();

      // Holds keys typed outside any text field; a selection is set so TextKeyListener has a
      // cursor position to edit at.
      mEnteredKeys = new SpannableStringBuilder();
      Selection.setSelection(mEnteredKeys, 0);

      setContentView(R.layout.apps_view);

      mAppsView = (AppsView) findViewById(R.id.apps_view);
      // Both the launch intent and later ones from onNewIntent go through processIntent.
      mAppsView.processIntent(intent);

      IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
      registerReceiver(mCloseDialogsReceiver, filter);

   }

   @Override
   protected void onStop() {
      super.onStop();

      mAppsView.onStop(false);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      unregisterReceiver(mCloseDialogsReceiver);
   }

   @Override
   protected void onPause() {
      super.onPause();

      mAppsView.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();

      mAppsView.onResume(false);
      // Keeps the soft keyboard hidden each time the activity returns to the foreground.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);

      mAppsView.processIntent(intent);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      mAppsView.onCreateOptionsMenu(menu);
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      // Returns AppsView's answer, so AppsView decides whether the menu is shown.
      return mAppsView.onPrepareOptionsMenu(menu, true);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // AppsView gets first claim on the item; the superclass only sees it when AppsView returns
      // false.
      return mAppsView.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = super.onKeyDown(keyCode, event);
      // Only keys the activity left unhandled, other than Enter, are fed into the typed-text
      // buffer.
      if (!handled && keyCode != KeyEvent.KEYCODE_ENTER) {
         // mKeyWatcher reports changes of the typed text to start a search.
         mEnteredKeys.setSpan(mKeyWatcher, 0, mEnteredKeys.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

         // Let the TextKeyListener handle the key.
         if (TextKeyListener.getInstance().onKeyDown(mAppsView, mEnteredKeys, keyCode, event)) return true;
      }

      return handled;
   }

   @Override
   public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
         boolean globalSearch) {
      // A null query means the request came from typing or the search key. The buffered text
      // becomes the query, and the buffer, its spans (the watcher included) and its selection are
      // reset, so the next key starts a new query.
      if (initialQuery == null) {
         initialQuery = mEnteredKeys.toString();
         mEnteredKeys.clear();
         mEnteredKeys.clearSpans();
         Selection.setSelection(mEnteredKeys, 0);
      }
      mAppsView.onSearchRequested(initialQuery);
   }

   @Override
   public boolean onSearchRequested() {
      // Passing null makes startSearch take the query from the buffered typed keys.
      startSearch(null, false, null, true);
      return true;
   }

   @Override
   public void onBackPressed() {
      mAppsView.onBackPressed();
   }

   /*
    * Dismisses the open apps dialog when the system asks to close its dialogs.
    */
   private class CloseSystemDialogsReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         Log.d(TAG, "CloseSystemDialogsReceiver--enter");
         mAppsView.dismissDialog();
      }
   }

   /* package */void markAsLaunched(Intent intent) {
      // Records the launch in the shared apps model; startActivitySafely calls it only after a
      // start succeeds.
      HomeApplication app = (HomeApplication) getApplication();
      app.getAppsModel().markAsUsed(intent);
   }

   /**
    * Starts the activity for the given intent, showing a toast if it cannot be launched.
    * 
    * @param intent
    *           the intent for the Activity
    * @param tag
    *           the object to report as the source when logging a launch failure
    */
   public void startActivitySafely(Intent intent, Object tag) {
      // The flag is added to the caller's intent object itself, not to a copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Stays false when either exception is caught, so only a started activity is recorded and
      // counted.
      boolean isLaunched = false;
      try {
         startActivity(intent);
         isLaunched = true;
      } catch (ActivityNotFoundException e) {
         Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
         if (tag != null) {
            Log.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
         }
      } catch (SecurityException e) {
         Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
         if (tag != null) {
            Log.e(TAG, "Launcher does not have the permission to launch " + intent
                  + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                  + "or use the exported attribute for this activity. "
                  + "tag=" + tag + " intent=" + intent, e);
         }
      }
      if (isLaunched) {
         // record the launch and broadcast it to the activity graph
         markAsLaunched(intent);
         Intent countIntent = new Intent("com.motorola.mmsp.activitygraph.COUNT_APP");
         // An empty name is sent when the intent has no component; otherwise the name is the
         // component in short package/class form.
         String appName = "";
         if (intent != null) {
            if (null != intent.getComponent())
               appName = intent.getComponent().flattenToShortString();
         }
         countIntent.putExtra("appname", appName);
         Log.d(TAG, "start activity:" + appName + " from launcher");
         sendBroadcast(countIntent);

      }
   }

   /**
    * A static class, so it works without an activity instance. On a locale change it flushes the
    * icon cache, reloads the app list and drops the group name map, so the next lookup rebuilds it
    * from resources in the new language.
    */
   public static class LocaleChangeReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent != null) {
            String action = intent.getAction();
            if (action != null && Intent.ACTION_LOCALE_CHANGED.equals(action)) {
               HomeApplication app = (HomeApplication) context.getApplicationContext();
               app.getIconCache().flush();
               app.getAppsList().loadApps(true, null);
               sGroupNameMap = null; // mark group map stale
            }
         }
      }
   }

   /** A listener to monitor if the input key is related to search. */
   private TextWatcher mKeyWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
         // The watcher runs on every edit, clearing included, and requests a search only while
         // typed text remains.
         if (mEnteredKeys != null && mEnteredKeys.length() > 0) {
            // request the search later on the view's handler rather than right now
            mAppsView.getHandler().post(new Runnable() {
               @Override
               public void run() {
                  onSearchRequested();
               }
            });
         }
      }
   };

   /**
    * Returns name unchanged unless it has the prefix. A prefixed name maps to its localized value,
    * or to the name with the prefix stripped if no value is found; for example
    * "localize_key_games" is looked up as "games".
    */
   String localizeGroupName(String name) {
      if (name.startsWith(LOCALIZE_PREFIX)) {
         if (sGroupNameMap == null) {
            // one time set-up of group map
            sGroupNameMap = new HashMap<String, String>();
            final Resources res = getResources();
            // Arrays from resource file
            String[] keys = res.getStringArray(R.array.apps_group_name_key);
            String[] values = res.getStringArray(R.array.apps_group_name);
            // sanity checks
            int keylen = keys.length;
            int valuelen = values.length;
            // On a length mismatch the map stays empty but non-null. It is not rebuilt then, and
            // every prefixed name falls back to its stripped key until the locale receiver clears
            // the map.
            if (keylen != valuelen) {
               Logger.w(TAG, "Mismatch in localizable app group name arrays");
            }
            else {
               // build the local map
               for (int i=0; i<keylen; i++) {
                  // Resource keys carry the same prefix, which is stripped so lookups use the bare
                  // key.
                  sGroupNameMap.put(keys[i].substring(LOCALIZE_PREFIX_LEN), values[i]);
               }
            }
         }
         String justKey = name.substring(LOCALIZE_PREFIX_LEN);
         final String val = sGroupNameMap.get(justKey);
         if (val == null) {
            Logger.w(TAG, "localizable app group not found: ", justKey);
            // Falls back to the bare key so the group still gets a readable name.
            return justKey;
         }
         else {
            return val;
         }
      }
      return name;
   }

}
