/*
 * Checks the app-settings store through the content resolver: setting a name that already exists
 * replaces its value instead of adding a row, a row URI reads back that single row, inserting on a
 * row URI is refused with an IllegalArgumentException, and deleting by name removes only that
 * name's row.
 */
package com.motorola.mmsp.threed.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundProfileProviderTest {

    @Test
    public void settingsStore() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        DeviceSetup.AppSettings.setAppSettings(cr, "key", "first");
        assertEquals("first", DeviceSetup.AppSettings.getAppSettings(cr, "key"));

        // Setting the same name again must overwrite it; the count of 1 below proves no second row
        // was added.
        DeviceSetup.AppSettings.setAppSettings(cr, "key", "second");
        assertEquals("second", DeviceSetup.AppSettings.getAppSettings(cr, "key"));

        Cursor all = cr.query(DeviceSetup.AppSettings.CONTENT_URI, null, null, null, null);
        assertEquals(1, all.getCount());
        all.moveToFirst();
        // The row id is kept so that a row URI can be built for it after another name is added.
        long id = all.getLong(all.getColumnIndexOrThrow("_id"));
        all.close();

        DeviceSetup.AppSettings.setAppSettings(cr, "other", "x");
        Uri row = ContentUris.withAppendedId(DeviceSetup.AppSettings.CONTENT_URI, id);
        Cursor one = cr.query(row, null, null, null, null);
        // The row URI must select only this row, even though the table now holds two.
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("second", one.getString(one.getColumnIndexOrThrow("value")));
        one.close();

        ContentValues values = new ContentValues();
        values.put("name", "key");
        values.put("value", "third");
        try {
            cr.insert(row, values);
            fail("insert on a row uri");
        } catch (IllegalArgumentException e) {
            // Only the message prefix is checked, because the rejected URI follows it.
            assertTrue(e.getMessage().startsWith("DSCPInvalid URL: "));
        }

        // The selection matches only "key", so exactly one row goes and "other" is left.
        assertEquals(1, cr.delete(DeviceSetup.AppSettings.CONTENT_URI, "name = ?",
                new String[] {"key"}));
        assertNull(DeviceSetup.AppSettings.getAppSettings(cr, "key"));
        assertEquals("x", DeviceSetup.AppSettings.getAppSettings(cr, "other"));
    }
}
