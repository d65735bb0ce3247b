/*
 * Builds the default hotseat shortcuts and adds the ones missing from a current hotseat list.
 * Defaults come first from an XML document read through two named resource values. When that
 * source is absent, blank or incomplete, a JSON profile list from string resources is used
 * instead. The XML path fills the static sShortcuts array at slots 0..2. The JSON path takes the
 * first three workspace items whose container is -200. Both paths give ShortcutInfo objects keyed
 * by cellX as the slot index. fillMissingHotSeats then drops the slots already present and appends
 * the rest.
 */
package com.motorola.mmsp.threed.motohome.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

import com.android.internal.util.XmlUtils;
import com.motorola.mmsp.threed.motohome.HotSeat;
import com.motorola.mmsp.threed.motohome.ItemInfo;
import com.motorola.mmsp.threed.motohome.R;
import com.motorola.mmsp.threed.motohome.ShortcutInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultHotSeatLoaderHelper {

	private static final String TAG = "Launcher/DefaultHotseat";

	private static final String TAG_HOTSEAT_1 = "hotseat_1";
	private static final String TAG_HOTSEAT_2 = "hotseat_2";
	private static final String TAG_HOTSEAT_3 = "hotseat_3";
    private static final String TAG_HOMEHOTSEATS = "homehotseats";
    private static final String TAG_HOTSEATS = "hotseats";
    private static final String ATTR_COMPONENT = "component";
    private static final String ATTR_ACTION = "action";

    private static boolean needCDA = false;

    private String mAction = Intent.ACTION_MAIN;
    private String mComponent = "";

    private static ShortcutInfo[] sShortcuts = new ShortcutInfo[HotSeat.CONTAINER_HOTSEAT_MAXITEMS];

    /**
     * Looks up an optional string resource by name and falls back to R.string.desktopItens. The
     * text is parsed as a JSON array of profile objects. Returns null when which is out of range
     * or the JSON is malformed.
     */
    private static JSONObject extractProfileData(Context context, int which) {

		JSONObject result = null;

		int tinqItemsId = context.getResources().getIdentifier(
				"desktopItens_tinq", "string", context.getPackageName());
		String descr;
		if (tinqItemsId != 0) {
			// use list for TinQ
			Log.d(TAG, "Find desktopItens_tinq, use it for TinQ");
			descr = context.getResources().getString(
					tinqItemsId);
		} else {
			// use default list
			Log.d(TAG, "Not find desktopItens_tinq, use desktopItens");
			descr = context.getString(R.string.desktopItens);
		}

		try {

			JSONArray profileList = new JSONArray(descr);

			if (which >= 0 && which < profileList.length()) {
				result = profileList.getJSONObject(which);
			}

		} catch (JSONException e) {
			// noop
		}

		return result;
	}

	/**
	 * A missing container counts as -100, so it is not a hotseat item. The scan stops after three
	 * matches. Because the catch sits outside the loop, a malformed entry ends the scan but keeps
	 * the matches found before it.
	 */
	private static ArrayList<JSONObject> extractHotSeatJSONs(

	JSONObject profileData) {

		final int HOTSEAT_COUNT = 3;

		ArrayList<JSONObject> result = new ArrayList<JSONObject>();

		try {
			JSONArray workspaceItems = profileData.getJSONArray("workspace");
			final int workspaceItemsCount = workspaceItems.length();
			int foundHotSeatsCount = 0;

			for (int i = 0; i < workspaceItemsCount; ++i) {
				JSONObject currentItem = workspaceItems.getJSONObject(i);
				long container = currentItem.optLong("container",

				-100L);

				// -200 marks a hotseat item
				if (container == -200L) {
					result.add(currentItem);
					foundHotSeatsCount++;
					if (foundHotSeatsCount >= HOTSEAT_COUNT)
						break;
				}

			}

		} catch (JSONException e) {
			// noop
		}

		return result;

	}

	/**
	 * The argument is a flattened component such as "com.example/.Main", which unflattenFromString
	 * expands to com.example/com.example.Main. A string without '/' gives a null component.
	 */
	private static Intent buildIntent(String

	componentString) {

		ComponentName componentName = ComponentName

		.unflattenFromString(componentString);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(componentName);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |

		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		return launchIntent;
	}

	/**
	 * The JSON "intent" field holds a flattened component string, not an intent URI. If any key is
	 * missing, the remaining fields are left unset and only logged. The object is still returned
	 * with the hotseat container and item type.
	 */
	private static ShortcutInfo convertJSON2Shortcut(JSONObject

	hotseatInfo, Context context) {

		ShortcutInfo info = new ShortcutInfo();

		try {
			info.id = -1;
			info.cellX = hotseatInfo.getInt("cellX");
			info.cellY = hotseatInfo.getInt("cellY");
			info.screen = hotseatInfo.getInt("screen");
			info.spanX = hotseatInfo.getInt("spanX");
			info.spanY = hotseatInfo.getInt("spanY");
			info.title = createShortcutTitle(context,

			hotseatInfo.getString("intent"));
			info.customIcon = false;
			info.intent = buildIntent(hotseatInfo.getString("intent"));

		} catch (JSONException e) {
			Log.e(TAG, "Problem converting JSON to ShortcutInfo", e);
		}

		info.container = -200L;
		info.itemType = 0;

		return info;
	}

	/**
	 * This will parse the list of hotseat items from the configuration data (or
	 * the CDA if, well, if it has one) and retrieve a detailed list.
	 * 
	 * Will return a map of hotseat "slot" to ShortcutInfo class - it is done
	 * this way so that when we merge the DB and the default info we know when
	 * something went missing from the DB. (If something is missing from the DB
	 * it is not an option to simply add the missing ones into next slot.)
	 */
	private static HashMap<Integer, ShortcutInfo> retrieveDefaultHotseats(
			Context context, int profile) {

		HashMap<Integer, ShortcutInfo> result = new HashMap<Integer, ShortcutInfo>();

		// The XML entries carry cellX 0..2, so they fill slots 0..2 of the map.
		if (loadHotSeatsFromCDA(context)) {

			for (ShortcutInfo info : sShortcuts) {
				result.put(info.cellX, info);
			}

			return result;
		}

		JSONObject profileData = extractProfileData(context, profile);

		if (profileData != null) {

			ArrayList<JSONObject> hotseatList = extractHotSeatJSONs(profileData);
			for (JSONObject hotseatObject : hotseatList) {
				ShortcutInfo hotseat = convertJSON2Shortcut(hotseatObject,
						context);
				// Entries that share a cellX overwrite each other. The map then holds fewer slots,
				// which fillMissingHotSeats rejects.
				result.put(hotseat.cellX, hotseat);
			}

		}

		return result;
	}

	/**
	 * Adds the default hotseat items for the slots missing from the given list
	 * of current hotseat items.
	 */
	public static void fillMissingHotSeats(Context context, int profile,
			ArrayList<ItemInfo> currentList) {

		// Nothing is added when the list is already full. Slots are matched only by cellX. For
		// example, current items at cellX 0 and 2 leave key 1, whose default is appended. A
		// defaults map without exactly CONTAINER_HOTSEAT_MAXITEMS entries throws.
		if (currentList.size() < HotSeat.CONTAINER_HOTSEAT_MAXITEMS) {

			HashMap<Integer, ShortcutInfo> defaultsMap = retrieveDefaultHotseats(
					context, profile);
			if (defaultsMap.size() != HotSeat.CONTAINER_HOTSEAT_MAXITEMS) {
				throw new RuntimeException(
						"Default hotseat configuration is corrupt");
			}

			for (ItemInfo item : currentList) {
				defaultsMap.remove(Integer.valueOf(item.cellX));
			}

			currentList.addAll(defaultsMap.values());
		}

	}

	/**
	 * Continues only when the first resource value coerces to "true" and the second is non-blank.
	 * An exception while reading the values is logged and leaves xmlstr empty, which returns
	 * false. The pull parser only checks that the root element is homehotseats, since
	 * beginDocument throws otherwise. The DOM parse then reads the first element of each of the
	 * three slot tags. Returns true only when all three slots are built.
	 */
	private static boolean loadHotSeatsFromCDA(final Context context) {
		String xmlstr = "";

		TypedValue isCDA = new TypedValue();
		TypedValue contentCDA = new TypedValue();
		Resources r = context.getResources();
		try {
			r.getValue("@MOTOFLEX@isCDAValid", isCDA, false);
			Log.e("loadHotseatsCDA", "isCDA.coerceToString()"
					+ isCDA.coerceToString());
			Log.i("other", "DefaultHotSeatLoaderHelper...isCDA.coerceToString()"
					+ isCDA.coerceToString());
			if (isCDA.coerceToString().equals("true")) {
				Log.e("loadHotseatsCDA", "true1");
				r.getValue("@MOTOFLEX@getHomeHotSeats", contentCDA, false);
				Log.e("loadHotseatsCDA", "true2");
				xmlstr = contentCDA.coerceToString().toString();
				Log.e("loadHotseatsCDA", "xmlstr 1 =" + xmlstr);
				if (xmlstr.trim().equals("")) {
					return false;
				}
				needCDA = true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("loadHotseatsCDA", "e" + e);
			e.printStackTrace();

		}
		Log.e("loadHotseatsCDA", "xmlstr 2 =" + xmlstr);
		if ((xmlstr == null) || ("" == xmlstr)) {
			return false;
		}

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlstr));
			XmlUtils.beginDocument(xpp, TAG_HOMEHOTSEATS);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xmldoc = db.parse(new InputSource(new StringReader(xmlstr)));

			Element root = xmldoc.getDocumentElement();

			NodeList hotseatList1 = root.getElementsByTagName(TAG_HOTSEAT_1);
			Log.e("loadHotseatsCDA", "hotseatList1 ="
					+ hotseatList1);
			sShortcuts[0] = createHotseatFromCDA(
					(Element) hotseatList1.item(0), 0, context);
			Log.e("loadHotseatsCDA", "(Element) hotseatList1.item(0) ="
					+ hotseatList1.item(0));

			NodeList hotseatList2 = root.getElementsByTagName(TAG_HOTSEAT_2);
			Log.e("loadHotseatsCDA", "hotseatList2 ="
					+ hotseatList1);
			sShortcuts[1] = createHotseatFromCDA(
					(Element) hotseatList2.item(0), 1, context);

			Log.e("loadHotseatsCDA", "(Element) hotseatList2.item(0) ="
					+ hotseatList1.item(0));

			NodeList hotseatList3 = root.getElementsByTagName(TAG_HOTSEAT_3);

			Log.e("loadHotseatsCDA", "hotseatList3 ="
					+ hotseatList1);
			sShortcuts[2] = createHotseatFromCDA(
					(Element) hotseatList3.item(0), 2, context);
			Log.e("loadHotseatsCDA", "(Element) hotseatList3.item(0) ="
					+ hotseatList1.item(0));

			return sShortcuts[0] != null && sShortcuts[1] != null && sShortcuts[2] != null;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

	}

	/**
	 * Returns null only when the slot element is missing. When both attributes are non-blank, the
	 * component attribute is used. Otherwise a built-in component for slots 0..2 is used. The
	 * action attribute only decides which of these applies, because the intent always comes from
	 * buildIntent.
	 */
	private static ShortcutInfo createHotseatFromCDA(Element hotseat,
			int index, Context context) {
		String strComp = null;
		String strAction = null;
		Log.e("loadHotseatsCDA", "createHotseatFromCDA index="+index+", hotSeatNode="+hotseat);
		if(hotseat == null){
			return null;
		}

		if (hotseat.hasAttribute(ATTR_COMPONENT)) {
			strComp = hotseat.getAttribute(ATTR_COMPONENT);
			Log.d("loadHotseatsCDA", "loadHotseats: strComp= " + strComp);
		}
		if (hotseat.hasAttribute(ATTR_ACTION)) {
			strAction = hotseat.getAttribute(ATTR_ACTION);
			Log.d("loadHotseatsCDA", "CDA: strAction= " + strAction);
		}

		String sComponent = null;
		if (strAction != null && strComp != null && strAction.trim().length() > 0	&& strComp.trim().length() > 0) {
			String strHotseatConfig = "intent:#Intent;action=" + strAction.trim()+ ";component=" + strComp.trim() + ";end";
			Log.v("loadHotseatsCDA", "strHotseatConfig: " + strHotseatConfig);
			sComponent = strComp;
		} else {

			Log.d("loadHotseatsCDA", "component==null: " + index);
			switch (index) {
			case 0:
				sComponent = "com.android.contacts/.DialtactsActivity";
				break;
			case 1:
				sComponent = "com.android.camera/.Camera";
				break;
			case 2:
				sComponent = "com.cooliris.media/.Gallery";
				break;
			}

			Log.d("loadHotseatsCDA", "sComponent: " + sComponent + "  + mShortcut:"+createShortcutInfo(index, sComponent, context));

			return createShortcutInfo(index, sComponent, context);
		}

		return createShortcutInfo(index, sComponent, context);
	}

    /**
     * Stores the slot index in cellX with cellY and screen at -1, as a 1x1 hotseat item.
     */
    private static ShortcutInfo createShortcutInfo(int index,String component, Context context){
    	ShortcutInfo info = new ShortcutInfo();
        info.id = -1;
        info.cellX = index;
        info.cellY = -1;
        info.screen = -1;
        info.spanX = 1;
        info.spanY = 1; 
        info.title = createShortcutTitle(context, component);
        info.customIcon = false;
        info.intent = buildIntent(component);
        info.container = -200L;
        info.itemType = 0;
        return info;
    	
    }
	
	/**
	 * Caution - this method isn't very efficient. You might want to use cached
	 * data and store the titles or do it asynchronously.
	 */
	private static String createShortcutTitle(Context context, String component) {

		final PackageManager manager = context.getPackageManager();
		Intent targetIntent = buildIntent(component);
		ResolveInfo resolveInfo = manager.resolveActivity(targetIntent, 0);
		String title = "";

		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			title = resolveInfo.activityInfo.loadLabel(manager).toString();
		}

		return title;
	}

}
