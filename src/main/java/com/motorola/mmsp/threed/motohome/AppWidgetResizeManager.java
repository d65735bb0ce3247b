/*
 * Builds and caches per-receiver resize data for home-screen widgets, once per process. It finds
 * the receivers that answer a custom broadcast action and parses each one's appwidget-provider XML
 * meta-data for appwidget-layout elements with span limits, plus a description resource. The two
 * static maps are filled lazily on the first call to isBlurWidget or getResizeInfo and are not
 * reloaded by those calls. loadLayouts can be called again for one component to overwrite its
 * entries. getResizeInfo merges the cached data into an AppWidgetResizeProviderInfo copied from
 * the platform provider info.
 */
package com.motorola.mmsp.threed.motohome;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.motorola.mmsp.threed.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppWidgetResizeManager {
    static final String TAG = "Launcher";

    /**
     * Maps each parsed receiver to its valid layouts. A key may map to null when the XML held no
     * valid appwidget-layout, so containsKey is the membership test, not get.
     */
    private static HashMap<ComponentName, ArrayList<ResizeLayoutInfo>> sWidgetLayouts = null;
    /**
     * Description resource id per receiver, 0 when the styleable has none. It is filled before
     * layouts are parsed, so an entry can exist here even if layout parsing later fails.
     */
    private static HashMap<ComponentName, Integer> sWidgetDescriptions = null;

    /**
     * True for any receiver whose meta-data was parsed to the end, even one with no valid layouts;
     * the first call triggers the one-time load.
     */
    public static boolean isBlurWidget(Context c, ComponentName cn) {
        if (sWidgetLayouts == null) {
            loadBlurWidgetList(c);
        }
        return sWidgetLayouts.containsKey(cn);
    }

    /**
     * Returns a copy of awpi carrying the cached layouts and the description id, which is 0 when
     * the provider was never loaded. The layouts may be null, which replaces the empty list set by
     * the copy constructor.
     */
    public static AppWidgetResizeProviderInfo getResizeInfo(Context context, AppWidgetProviderInfo awpi) {
        if (sWidgetLayouts == null) {
            loadBlurWidgetList(context);
        }
        AppWidgetResizeProviderInfo resizeInfo = new AppWidgetResizeProviderInfo(awpi);
        ComponentName cn = awpi.provider;
        resizeInfo.mLayouts = sWidgetLayouts.get(cn);
        Integer description = sWidgetDescriptions.get(cn);
        resizeInfo.mDescription = (description == null) ? 0 : description;

        return resizeInfo;
    }

    public static class ResizeLayoutInfo {
        public int minSpanX;
        public int minSpanY;
        public int maxSpanX;
        public int maxSpanY;
        public int initialLayout;

        ResizeLayoutInfo() {

        }

        ResizeLayoutInfo(int minSpanX, int minSpanY, int maxSpanX, int maxSpanY, int initialLayout) {
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.maxSpanX = maxSpanX;
            this.maxSpanY = maxSpanY;
            this.initialLayout = initialLayout;
        }

        /**
         * Spans of 0 come from attributes missing in the XML. For example, minSpanX=2 with
         * maxSpanX=1, or an absent minSpanY, fails, while spans of 1..1 by 1..1 pass.
         */
        public boolean isValid() {
            return (minSpanX > 0 && minSpanY > 0 && maxSpanX >= minSpanX && maxSpanY >= minSpanY);
        }
    }

    private static void loadBlurWidgetList(Context c) {
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent("com.motorola.mmsp.home.ACTION_MMSP_WIDGET");
        // GET_META_DATA is requested here, but loadLayouts looks up each receiver again by
        // component name to read its XML.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);

        // The maps are created before the loop, so even with zero receivers later lookups find
        // empty maps and no reload happens.
        sWidgetLayouts = new HashMap<ComponentName, ArrayList<ResizeLayoutInfo>>();
        sWidgetDescriptions = new HashMap<ComponentName, Integer>();

        int count = receivers.size();
        for (int p = 0; p < count; p++) {
            ActivityInfo receiverInfo = receivers.get(p).activityInfo;
            ComponentName cn = new ComponentName(receiverInfo.packageName, receiverInfo.name);
            loadLayouts(c, cn);
        }

    }

    public static void loadLayouts(Context c, ComponentName cn) {
        PackageManager pm = c.getPackageManager();
        XmlResourceParser parser = null;
        String tag = null;
        try {
            ArrayList<ResizeLayoutInfo> layouts;

            // Loads the XML referenced by the receiver's appwidget-provider meta-data; a missing
            // receiver throws NameNotFoundException, which the catch below handles.
            parser = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA)
                    .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);

            if (parser == null) {
                Logger.w(TAG, "No ", AppWidgetManager.META_DATA_APPWIDGET_PROVIDER,
                        " meta-data for ", cn);
                return;
            }

            AttributeSet attrs = Xml.asAttributeSet(parser);

            int type;
            // Skips the prolog to the first start tag, which must be the root appwidget-provider
            // element.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
            tag = parser.getName();
            if (!"appwidget-provider".equals(tag)) {
                Logger.w(TAG, "Meta-data does not start with appwidget-provider tag for",
                        " AppWidget provider '", cn.getShortClassName(), '\'');
                return;
            }

            final String packageName = cn.getPackageName();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            // The attributes are resolved against the widget package's own resources, so resource
            // references point into that package.
            final Resources r = pm.getResourcesForApplication(appInfo);
            final TypedArray sa = r.obtainAttributes(attrs, R.styleable.AppWidgetProvider);
            // Index 0 of the styleable array; 0 when absent.
            final int providerDescription = sa.getResourceId(0, 0);
            sWidgetDescriptions.put(cn, providerDescription);
            sa.recycle();
            layouts = null;
            // Scans the rest of the document for appwidget-layout start tags at any depth and
            // ignores other elements.
            while (((type = parser.next()) != XmlPullParser.END_DOCUMENT)) {
                if ((type == XmlPullParser.START_TAG) && (tag = parser.getName()).equals("appwidget-layout")) {
                    ResizeLayoutInfo layoutInfo = new ResizeLayoutInfo();
                    int attribCount = parser.getAttributeCount();
                    for (int i = 0; i < attribCount; i++) {
                        tag = parser.getAttributeName(i);
                        if (tag.equals("minSpanX")) {
                            // Integer.valueOf throws on non-numeric text. That exception ends
                            // parsing and leaves this receiver out of sWidgetLayouts, while its
                            // description stays recorded.
                            layoutInfo.minSpanX = Integer.valueOf(parser.getAttributeValue(i));
                        } else if (tag.equals("minSpanY")) {
                            layoutInfo.minSpanY = Integer.valueOf(parser.getAttributeValue(i));
                        } else if (tag.equals("maxSpanX")) {
                            layoutInfo.maxSpanX = Integer.valueOf(parser.getAttributeValue(i));
                        } else if (tag.equals("maxSpanY")) {
                            layoutInfo.maxSpanY = Integer.valueOf(parser.getAttributeValue(i));
                        } else if (tag.equals("sizeInitialLayout")) {
                            // ignored
                        } else if (tag.equals("previewImage")) {
                            // ignored
                        }
                    }
                    if (layoutInfo.isValid()) {
                        // The list is created only for the first valid layout, so a receiver with
                        // none is stored with null.
                        if (layouts == null) {
                                      layouts = new ArrayList<ResizeLayoutInfo>();

                        }
                        layouts.add(layoutInfo);
                    }
                }
            }

            sWidgetLayouts.put(cn, layouts);
        } catch (Exception e) {
            Logger.w(TAG, e, "XML parsing failed for AppWidget provider ", cn.getShortClassName());
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
