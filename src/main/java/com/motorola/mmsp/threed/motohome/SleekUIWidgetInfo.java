/*
 * Workspace item record for a 3D widget, holding the live widget, its creator and the view that
 * shows it. It also keeps a UID, a title and a display mode, which onAddToDatabase writes into the
 * item's ContentValues after the common fields. The constructor fixes itemType at 5.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.ContentValues;

import evmetia.nature.widget.ThreeDWidget;
import evmetia.nature.widget.WidgetCreator;

public class SleekUIWidgetInfo extends ItemInfo{
    
        public ThreeDWidget mWidget;
        public WidgetCreator mCreator;
        public SleekUIWidgetView mWidgetView;
        int mMode;
        String mUID;
        CharSequence mTitle;
        
		public SleekUIWidgetInfo() {
			itemType = 5;
                     mWidgetView = null;
                     mWidget = null;
		}
		
		/**
		* Returns a string that represents the information of this SleekUIWidgetInfo.
 	     */
	    public String toString() {
	        return "SleekUIWidget(UID=" + mUID + ")";
	    }
		
		/**
         *  Adds the SleekUIWidgetInfo to the database.
         */
	void onAddToDatabase(ContentValues values) {
            super.onAddToDatabase(values);
            // The UID is stored under the intent key. A null title is left out of the values
            // instead of being written, while the mode is always written.
            values.put("intent", mUID);
            if (mTitle != null) {
        		values.put("title", mTitle.toString());
        	}
            values.put("displayMode", mMode);
        }
}
