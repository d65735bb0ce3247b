/*
 * Supplies a string resource set whose getGUID returns a new identifier filled from four fixed
 * integers on each call.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MStringRes;

public class LauncherString_land extends MStringRes {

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
