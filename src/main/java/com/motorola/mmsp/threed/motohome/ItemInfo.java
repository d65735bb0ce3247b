package com.motorola.mmsp.threed.motohome;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the home screen as the favorites table keeps it. An item not in the database has id
 * -1 and container -1.
 */
public class ItemInfo {

    public long id = -1;

    /**
     * 0 application, 1 shortcut, 2 user folder, 4 app widget, 5 3D widget.
     */
    public int itemType;

    /**
     * -100 desktop, -200 hotseat, or the id of the user folder holding the item; -1 none.
     */
    public long container = -1;

    /**
     * The desktop screen; -1 for the hotseat.
     */
    public int screen = -1;

    /**
     * The cell on the screen; for a hotseat item cellX is its slot and cellY -1.
     */
    public int cellX = -1;
    public int cellY = -1;

    public int spanX = 1;
    public int spanY = 1;

    public ItemInfo() {
    }

    /**
     * Writes the fields to the values of the item's row.
     */
    void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    /**
     * Writes the fields to the item's entry of a profile's workspace JSON.
     */
    public void onSaveValues(JSONObject data) throws JSONException {
        data.put("itemType", itemType);
        data.put("container", container);
        data.put("screen", screen);
        data.put("cellX", cellX);
        data.put("cellY", cellY);
        data.put("spanX", spanX);
        data.put("spanY", spanY);
    }

    /**
     * Lets go of what the item holds for the views that showed it; an item holds nothing here,
     * subclasses that keep views or bitmaps drop them.
     */
    void unbind() {
    }
}
