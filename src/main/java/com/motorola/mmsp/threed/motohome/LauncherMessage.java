/*
 * A sleekui message resource whose getGUID builds a new GUID with the same four values as
 * LauncherImageRes and LauncherString.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MMessageRes;

public class LauncherMessage extends MMessageRes {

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
