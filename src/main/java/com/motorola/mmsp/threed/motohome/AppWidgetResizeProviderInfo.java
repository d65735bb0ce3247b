/*
 * Platform widget provider info extended with a description resource id and the list of resize
 * layouts that AppWidgetResizeManager fills in.
 */
package com.motorola.mmsp.threed.motohome;

import android.appwidget.AppWidgetProviderInfo;

import java.util.ArrayList;

public class AppWidgetResizeProviderInfo extends AppWidgetProviderInfo {
    public int mDescription;
    public ArrayList<AppWidgetResizeManager.ResizeLayoutInfo> mLayouts;

    public AppWidgetResizeProviderInfo(AppWidgetProviderInfo awpi) {
        // Starts empty, but getResizeInfo overwrites it with the cached list, which can be null.
        // The constructor copies only the fields listed below; other fields keep their defaults.
        mLayouts = new ArrayList<AppWidgetResizeManager.ResizeLayoutInfo>();
        provider = awpi.provider;
        minWidth = awpi.minWidth;
        minHeight = awpi.minHeight;
        updatePeriodMillis = awpi.updatePeriodMillis;
        initialLayout = awpi.initialLayout;
        configure = awpi.configure;
        label = awpi.label;
        icon = awpi.icon;
    }
}
