package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MStringRes;

public class LauncherString_land extends MStringRes {

	@Override
	public MComDef.GUID getGUID() {
		// Builds a new GUID on every call; its four words equal those in LauncherWidgetRes_land.
		MComDef.GUID rid = new MComDef.GUID();
		rid.mData1 = (int)-1100546262;    	
		rid.mData2 = (int)-7457971;  	
		rid.mData3 = (int)304;  	
		rid.mData4 = (int)126451890;    	
		return rid;
	}

}
