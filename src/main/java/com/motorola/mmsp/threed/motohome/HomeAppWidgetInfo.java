/*
 * Item record for a placed app widget. It marks itself as item type 4, keeps the widget id and an
 * optional data string, and writes them to database values and JSON after the ItemInfo fields.
 * unbind also clears hostView after the base unbind.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppWidgetInfo extends ItemInfo {
	HomeAppWidgetInfo(int appWidgetId, String itemData) {
		itemType = 4;
		this.appWidgetId = appWidgetId;
		this.itemData = itemData;
	}
	
	String itemData;
	public int appWidgetId;
	HomeAppWidgetHostView hostView = null;

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("appWidgetId", appWidgetId);
		// Null or empty itemData is left out of the values, while onSaveValues puts it whatever it
		// holds; org.json's put with a null value removes the key.
		if (!TextUtils.isEmpty(itemData)) {
			values.put("itemData", itemData);
		}
	}
	
	@Override
    public void onSaveValues(JSONObject data) throws JSONException {
		super.onSaveValues(data);
        data.put("itemData", itemData);
    }

	@Override
	public String toString() {
		return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
	}
	@Override
	void unbind() {
		super.unbind();
		hostView = null;
	}
	
	
}
