/*
 * A sleekui message resource whose getGUID builds a new GUID with the same four values as
 * LauncherImageRes_land.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MMessageRes;

public class LauncherMessage_land extends MMessageRes {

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
