package com.motorola.mmsp.threed.motohome;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The home screen's widget host: the views it makes are HomeAppWidgetHostViews, which know the
 * spans a widget can be resized to.
 */
public class HomeAppWidgetHost extends AppWidgetHost {

	private final Context mContext;

	public HomeAppWidgetHost(Context context, int hostId) {
		super(context, hostId);
		mContext = context;
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
			AppWidgetProviderInfo appWidget) {
		return new HomeAppWidgetHostView(context);
	}

	/**
	 * An updated provider may declare other resize layouts: they are read again before its views
	 * take the new provider info.
	 */
	@Override
	protected void onProviderChanged(int appWidgetId, AppWidgetProviderInfo appWidget) {
		if (appWidget != null
				&& AppWidgetResizeManager.isBlurWidget(mContext, appWidget.provider)) {
			AppWidgetResizeManager.loadLayouts(mContext, appWidget.provider);
		}
		super.onProviderChanged(appWidgetId, appWidget);
	}
}
