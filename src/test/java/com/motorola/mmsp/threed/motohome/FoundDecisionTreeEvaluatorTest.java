/*
 * Checks that DecisionTreeEvaluator.getFavorite picks favorites from app settings stored through
 * DeviceSetup.AppSettings. A stored value is either plain text or an
 * IF(condition)THEN{key}ELSE{key} expression, and getFavorite follows the key that the condition
 * chooses. The second test registers DataSaverOn under a settings authority so the BlurLite
 * condition reads data saver as on.
 */
package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.motorola.mmsp.threed.provider.DeviceSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundDecisionTreeEvaluatorTest {

    @Test
    public void getFavoriteFollowsChosenKey() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        DeviceSetup.AppSettings.setAppSettings(cr, "plain", "plain favorites");
        // The condition is true, so this entry leads to "plain"; getFavorite must evaluate this
        // value again rather than return it as text.
        DeviceSetup.AppSettings.setAppSettings(cr, "nested",
                "if ( TRUE & (false | true) ) then { plain } else { nested }");
        DeviceSetup.AppSettings.setAppSettings(cr, "cap", "cap favorites");

        // Chains the two: cap=5 is false, so ELSE reads "nested", whose own IF leads to "plain".
        DeviceSetup.AppSettings.setAppSettings(cr, "fav0", "IF(cap=5)THEN{cap}ELSE{nested}");
        String fav = DeviceSetup.AppSettings.getAppSettings(cr, "fav0");

        // no capability on this host: the ELSE key is read and its IF expression evaluated
        assertEquals("plain favorites", new DecisionTreeEvaluator(context).getFavorite(fav));
    }

    @Test
    public void blurLiteFollowsDataSaver() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        DeviceSetup.AppSettings.setAppSettings(cr, "lite", "lite favorites");
        DeviceSetup.AppSettings.setAppSettings(cr, "full", "full favorites");
        // Passed straight to getFavorite rather than stored as a setting.
        String fav = "IF(BlurLite)THEN{lite}ELSE{full}";

        // no settings provider: data saver off
        assertEquals("full favorites", new DecisionTreeEvaluator(context).getFavorite(fav));
        // From here on, any query to that authority reaches DataSaverOn, and BlurLite becomes
        // true.
        Robolectric.buildContentProvider(DataSaverOn.class).create("com.motorola.android.providers.settings");
        assertEquals("lite favorites", new DecisionTreeEvaluator(context).getFavorite(fav));
    }

    /**
     * The device's settings with data saver mode on.
     */
    public static class DataSaverOn extends ContentProvider {
        /**
         * Ignores its arguments: every query gets the same single row, data_saver_mode set to 1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "value" });
            c.addRow(new Object[] { 1, "data_saver_mode", 1 });
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
