/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MTextureMgr with
 * the plain state kept in Engine. Registered in src/test/resources/robolectric.properties
 * (shadows=).
 */
package evmetia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MTextureMgr;
import evmetia.utils.MBitmap;

@Implements(MTextureMgr.class)
public class ShadowMTextureMgr {

	/**
	 * Returns the new texture's id, 0 when it can't be loaded. With bNeedRelease the bitmap is
	 * recycled once loaded.
	 */
	@Implementation
	protected int _load(int handle, MBitmap bitmap, boolean bNeedRelease) {
		Engine.Ctx c = Engine.ctx(handle);
		if (c == null || bitmap == null)
			return 0;
		int id = Engine.newHandle();
		synchronized (Engine.class) {
			c.textures.add(id);
		}
		if (bNeedRelease)
			bitmap.recycle();
		return id;
	}

	@Implementation
	protected int _unload(int handle, int ResID) {
		Engine.Ctx c = Engine.ctx(handle);
		if (c == null)
			return MComDef.MERR.AMUI_HANDLE;
		synchronized (Engine.class) {
			return c.textures.remove(ResID) ? MComDef.MERR.MOK : MComDef.MERR.AMUI_TEXTURE;
		}
	}
}
