/*
 * Widget resource table for the default layout: getGUID returns a fixed four-part identifier, and
 * the constants give element ids paired with matching _BID values. The ids fall into ranges by
 * their leading hex digit: 0x1xxxx for the P_ entries, 0x2xxxx for WIDGET, 0x3xxxx for the E, BG,
 * W and ME_ entries, 0x5xxxx for animations and 0x6xxxx for states. The landscape table repeats
 * these ids, so code can use either class's constants for ids.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MWidgetRes;

public class LauncherWidgetRes extends MWidgetRes {

	@Override
	public MComDef.GUID getGUID() {
		// A fresh GUID is built on every call, so callers may change the returned object without
		// affecting later calls.
		MComDef.GUID guid = new MComDef.GUID();
		guid.mData1 = -1407250528;
		guid.mData2 = 94968388;
		guid.mData3 = 303;
		guid.mData4 = 1990092069;
		return guid;
	}

	/**
	 * Each element id X has a partner X_BID, and the two are kept next to each other throughout
	 * this class.
	 */
	public static final int ME_P_0 = 0x30007;

	public static final int ME_P_DRAGP = 0x30006;

	public static final int ME_P_0_BID = 0x1;

	public static final int ME_P_DRAGP_BID = 0x45;

	public static final int E_0 = 0x30005;

	public static final int E_0_BID = 0x41;

	public static final int P_BACKGROUND = 0x10002;

	public static final int P_BACKGROUND_BID = 0x4e20;

	public static final int BG = 0x30004;

	public static final int BG_BID = 0x38;

	public static final int W02 = 0x30003;

	public static final int W02_BID = 0x4f;

	public static final int W01 = 0x30002;

	public static final int W01_BID = 0x31;

	public static final int P_APPLICATION = 0x10001;

	public static final int P_APPLICATION_BID = 0x1002;

	public static final int P_DRAG = 0x10004;

	public static final int P_DRAG_BID = 0x4e20;

	public static final int P_DRAGP = 0x10003;

	public static final int P_DRAGP_BID = 0x4e20;

	/**
	 * WIDGET_BID has the same value, 0x4e20, as P_BACKGROUND_BID, P_DRAG_BID and P_DRAGP_BID.
	 */
	public static final int WIDGET = 0x20001;

	public static final int WIDGET_BID = 0x4e20;

	public static final int ME_P_BACKGROUND = 0x30001;

	public static final int ME_P_BACKGROUND_BID = 0x5;

	//动画
	public static final int ANIM_DEFAULT = 0x50001;
	/**
	 * The animation ids follow ANIM_DEFAULT in sequence, 0x50002 and 0x50003.
	 */
	public static final int ANM_SWITCH	 = 0x50002; 
	public static final int ANM_ROTATE	 = 0x50003; 
	
	
	//状态
	public static final int NORMAL = 0x60001;
}
