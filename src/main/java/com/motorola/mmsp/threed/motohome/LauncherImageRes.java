/*
 * A sleekui image resource whose getGUID builds a new GUID from four fixed values on each call;
 * LauncherMessage and LauncherString use the same four values.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MImageRes;

public class LauncherImageRes extends MImageRes {
	
	public static final int IDI_BACKGROUND = 0x20000;
	
	@Override
	public MComDef.GUID getGUID() {
		MComDef.GUID guid = new MComDef.GUID();
		guid.mData1 = -1407250528;
		guid.mData2 = 94968388;
		guid.mData3 = 303;
		guid.mData4 = 1990092069;

		return guid;
	}

}
