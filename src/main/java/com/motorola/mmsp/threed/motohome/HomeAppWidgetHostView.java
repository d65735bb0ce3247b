package com.motorola.mmsp.threed.motohome;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The view of an app widget on a workspace panel; its tag is the widget's HomeAppWidgetInfo. A
 * provider that answers com.motorola.mmsp.home.ACTION_MMSP_WIDGET may declare, in its meta-data,
 * appwidget-layout entries with the spans it can be resized to; other widgets keep their size.
 */
public class HomeAppWidgetHostView extends AppWidgetHostView {

	public HomeAppWidgetHostView(Context context) {
		super(context);
	}

	/**
	 * The resize layouts of this widget's provider, or null when it declares none.
	 */
	private AppWidgetResizeProviderInfo getResizeInfo() {
		AppWidgetProviderInfo info = getAppWidgetInfo();
		if (info == null || !AppWidgetResizeManager.isBlurWidget(getContext(), info.provider)) {
			return null;
		}
		return AppWidgetResizeManager.getResizeInfo(getContext(), info);
	}

	public boolean supportsResizing() {
		AppWidgetResizeProviderInfo resizeInfo = getResizeInfo();
		return resizeInfo != null && resizeInfo.mLayouts != null;
	}

	/**
	 * True when one of the provider's layouts takes spanX by spanY cells.
	 */
	public boolean supportsSize(int spanX, int spanY) {
		AppWidgetResizeProviderInfo resizeInfo = getResizeInfo();
		if (resizeInfo == null || resizeInfo.mLayouts == null) {
			return false;
		}
		for (AppWidgetResizeManager.ResizeLayoutInfo layout : resizeInfo.mLayouts) {
			if (spanX >= layout.minSpanX && spanX <= layout.maxSpanX
					&& spanY >= layout.minSpanY && spanY <= layout.maxSpanY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the widget spanX by spanY cells of the launcher's panels and tells its provider the
	 * new size in dp. With relayout the view's layout params take the spans and it is laid out
	 * again; a caller that has done this already passes false.
	 */
	public void setSize(HomeActivity launcher, int spanX, int spanY, boolean relayout) {
		if (relayout) {
			WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) getLayoutParams();
			if (lp != null) {
				lp.cellHSpan = spanX;
				lp.cellVSpan = spanY;
				requestLayout();
			}
		}

		WorkspacePanelView panel = launcher.getWorkspace().getCurrentDropLayout();
		if (panel == null) {
			return;
		}
		float density = launcher.getResources().getDisplayMetrics().density;
		int width = (int) ((spanX * panel.getCellWidth() + (spanX - 1) * panel.getWidthGap()) / density);
		int height = (int) ((spanY * panel.getCellHeight() + (spanY - 1) * panel.getHeightGap()) / density);
		updateAppWidgetSize(null, width, height, width, height);
	}
}
