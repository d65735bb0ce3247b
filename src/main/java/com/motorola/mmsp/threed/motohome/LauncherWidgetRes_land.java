/*
 * Landscape widget resource table with the same element ids as LauncherWidgetRes but its own _BID
 * values for six entries: ME_P_DRAGP, E_0, BG, W02, W01 and P_APPLICATION. The other six _BID
 * values, including the shared 0x4e20, match the default table. getGUID returns exactly the same
 * four values as LauncherString_land, not the identifier used by LauncherWidgetRes.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MWidgetRes;

public class LauncherWidgetRes_land extends MWidgetRes {

	@Override
	public MComDef.GUID getGUID() {
		// A new GUID object is created per call, with the same four values each time.
		MComDef.GUID guid = new MComDef.GUID();
		guid.mData1 = -1100546262;
		guid.mData2 = -7457971;
		guid.mData3 = 304;
		guid.mData4 = 126451890;
		return guid;
	}

	public static final int ME_P_0 = 0x30007;

	public static final int ME_P_DRAGP = 0x30006;

	public static final int ME_P_0_BID = 0x1;

	public static final int ME_P_DRAGP_BID = 0x3e;

	public static final int E_0 = 0x30005;

	public static final int E_0_BID = 0x34;

	public static final int P_BACKGROUND = 0x10002;

	public static final int P_BACKGROUND_BID = 0x4e20;

	public static final int BG = 0x30004;

	public static final int BG_BID = 0x30;

	public static final int W02 = 0x30003;

	public static final int W02_BID = 0x2d;

	public static final int W01 = 0x30002;

	public static final int W01_BID = 0x2a;

	public static final int P_APPLICATION = 0x10001;

	/**
	 * This is the only _BID that changes by one from the default table, 0x1002 there and 0x1003
	 * here.
	 */
	public static final int P_APPLICATION_BID = 0x1003;

	public static final int P_DRAG = 0x10004;

	public static final int P_DRAG_BID = 0x4e20;

	public static final int P_DRAGP = 0x10003;

	public static final int P_DRAGP_BID = 0x4e20;

	public static final int WIDGET = 0x20001;

	public static final int WIDGET_BID = 0x4e20;

	public static final int ME_P_BACKGROUND = 0x30001;

	public static final int ME_P_BACKGROUND_BID = 0x5;
	
	
	//动画
	public static final int ANIM_DEFAULT = 0x50001;
	public static final int ANM_SWITCH	 = 0x50002; 
	public static final int ANM_ROTATE	 = 0x50003; 
	
	
	//状态
	public static final int NORMAL = 0x60001;
}
