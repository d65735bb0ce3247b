package com.motorola.mmsp.threed.motohome;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;

import com.motorola.mmsp.threed.provider.DeviceSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundDecisionTreeEvaluatorTest {

    @Test
    public void getFavoriteFollowsChosenKey() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        DeviceSetup.AppSettings.setAppSettings(cr, "plain", "plain favorites");
        DeviceSetup.AppSettings.setAppSettings(cr, "nested",
                "if ( TRUE & (false | true) ) then { plain } else { nested }");
        DeviceSetup.AppSettings.setAppSettings(cr, "cap", "cap favorites");

        DeviceSetup.AppSettings.setAppSettings(cr, "fav0", "IF(cap=5)THEN{cap}ELSE{nested}");
        String fav = DeviceSetup.AppSettings.getAppSettings(cr, "fav0");

        // no capability on this host: the ELSE key is read and its IF expression evaluated
        assertEquals("plain favorites", new DecisionTreeEvaluator(context).getFavorite(fav));
    }
}
