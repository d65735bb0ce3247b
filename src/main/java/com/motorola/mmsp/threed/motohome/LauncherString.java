/*
 * A sleekui string resource whose getGUID returns a new GUID with the same values as
 * LauncherImageRes and LauncherMessage.
 */
package com.motorola.mmsp.threed.motohome;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MStringRes;

public class LauncherString extends MStringRes {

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
