/*
 * A sleekui image resource whose getGUID returns a fresh GUID built from fixed values that
 * LauncherMessage_land shares.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MImageRes;

public class LauncherImageRes_land extends MImageRes {	
	@Override
	public MComDef.GUID getGUID() {
		MComDef.GUID guid = new MComDef.GUID();
		guid.mData1 = -1100546262;
		guid.mData2 = -7457971;
		guid.mData3 = 304;
		guid.mData4 = 126451890;

		return guid;
	}
}
