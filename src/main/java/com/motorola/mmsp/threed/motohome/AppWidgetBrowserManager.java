package com.motorola.mmsp.threed.motohome;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

/**
 * Lists what the widget browser offers: the installed app widget providers, then the 3D widgets
 * of the plug-ins that the SleekUIHost scans for. It also keeps the browser's state between
 * launches: the offset of the last shown preview and a widget id allocated in place of a rejected
 * one.
 */
public class AppWidgetBrowserManager {

	/**
	 * One preview of the browser. mIndex is its place in the list (0 to size-1). An app widget is
	 * keyed by its package name and has its preview image id, as a string, in that package; a 3D
	 * widget has its creator's index in the SleekUIHost and carries the creator name in extras.
	 */
	public static class WidgetBrowserInfo {
		int mIndex;
		String mLabelName;
		boolean mIsSleekWidget;
		int mSleekUIIndex;
		String mPreviewImageId;
		Drawable mDrawableImg;
		ComponentName mComponentName;
		Bundle extras;
	}

	private static final HashMap<String, WidgetBrowserInfo> sPreviewInfo = new HashMap<String, WidgetBrowserInfo>();
	private static boolean sOffsetFlag = false;
	private static int sOffsetIndex = 0;
	private static int sAppWidgetId = -1;
	private static boolean sActivityPickerFinish = false;

	/**
	 * Rebuilds the list. Until it is complete the picker counts as not finished.
	 */
	static void updateWidgetBrowserInfo(PackageManager pm) {
		sActivityPickerFinish = false;
		sPreviewInfo.clear();
		HomeActivity launcher = (HomeActivity) HomeActivity.getContext();
		int index = 0;

		List<AppWidgetProviderInfo> providers = ((HomeApplication) launcher.getApplication()).getAppWidgetManager()
				.getInstalledProviders();
		for (AppWidgetProviderInfo provider : providers) {
			String packageName = provider.provider.getPackageName();
			// the browser takes the key as the package of the preview image
			if (sPreviewInfo.containsKey(packageName)) {
				continue;
			}
			WidgetBrowserInfo info = new WidgetBrowserInfo();
			info.mIndex = index++;
			info.mLabelName = provider.loadLabel(pm);
			info.mPreviewImageId = String.valueOf(provider.previewImage != 0 ? provider.previewImage : provider.icon);
			info.mComponentName = provider.provider;
			sPreviewInfo.put(packageName, info);
		}

		SleekUIHost sleekUIHost = launcher.getSleekUIHost();
		if (sleekUIHost != null) {
			// the plug-in folders are scanned again, so a first start lists the plug-ins too
			sleekUIHost.scanWidget();
			int count = sleekUIHost.getSupportSleekUIWidgets();
			for (int i = 0; i < count; i++) {
				AppWidgetProviderInfo provider = sleekUIHost.getProviderInfo(i);
				String uid = sleekUIHost.getWidgetUID(i);
				if (provider == null || uid == null) {
					continue;
				}
				WidgetBrowserInfo info = new WidgetBrowserInfo();
				info.mIndex = index++;
				info.mLabelName = provider.label;
				info.mIsSleekWidget = true;
				info.mSleekUIIndex = i;
				info.mComponentName = provider.provider;
				info.extras = new Bundle();
				info.extras.putString(WidgetBrowser.EXTRA_CUSTOM_WIDGET, uid);
				sPreviewInfo.put(uid, info);
			}
		}
		sActivityPickerFinish = true;
	}

	static HashMap<String, WidgetBrowserInfo> getPreviewInfo() {
		return sPreviewInfo;
	}

	static boolean getActivityPickerFinish() {
		return sActivityPickerFinish;
	}

	/**
	 * While false, the next browser starts at the index it is given instead of adding the offset
	 * of the previous ones.
	 */
	static boolean getOffsetFlag() {
		return sOffsetFlag;
	}

	static void setOffsetFlag(boolean flag) {
		sOffsetFlag = flag;
	}

	static int getOffsetIndex() {
		return sOffsetIndex;
	}

	static void setOffsetIndex(int index) {
		sOffsetIndex = index;
	}

	/**
	 * -1 when no widget id was allocated in the browser in place of the one it was given.
	 */
	static int getAppWidgetId() {
		return sAppWidgetId;
	}

	static void setAppWidgetId(int appWidgetId) {
		sAppWidgetId = appWidgetId;
	}
}
