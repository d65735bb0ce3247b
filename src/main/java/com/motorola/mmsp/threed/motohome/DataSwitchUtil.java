package com.motorola.mmsp.threed.motohome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Asks whether launching an app should first go through the data connection dialog of the
 * vendor's data alert app. That app is not part of this project: the answer comes from what the
 * host holds.
 */
public class DataSwitchUtil {
    public static final String ACTION_DATA_CONNECTION_DIALOG = "com.motorola.dataalert.DATA_CONNECTION_DIALOG";

    /**
     * True when the host has a receiver of the dialog request and the package may use the
     * network.
     */
    public static boolean isDialogNeedToShow(String packageName, Context context) {
        final PackageManager pm = context.getPackageManager();
        if (pm.queryBroadcastReceivers(new Intent(ACTION_DATA_CONNECTION_DIALOG), 0).isEmpty()) {
            return false;
        }
        return pm.checkPermission(Manifest.permission.INTERNET, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }
}
