/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MSurface with
 * the plain state kept in Engine. Registered in src/test/resources/robolectric.properties
 * (shadows=).
 */
package evmetia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MComDef.GUID;
import evmetia.sleekui.MSurface;
import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

@Implements(MSurface.class)
public class ShadowMSurface {

	/**
	 * Binds the uilib scene res_id to the window with its point of view, which new top widgets
	 * then cover.
	 */
	@Implementation
	protected int _bindSurfaceOpenGLv2(int handle, GUID UIlib_id, int res_id, MRect PointOfView,
			Object window_handle, int render_target, MBitmap bmp) {
		Engine.Ctx c = Engine.ctx(handle);
		if (c == null)
			return MComDef.MERR.AMUI_HANDLE;
		if (window_handle == null && bmp == null)
			return MComDef.MERR.AMUI_DISPSURFACE;
		MRect view = PointOfView == null ? new MRect(0, 0, 0, 0)
				: new MRect(PointOfView.left, PointOfView.top, PointOfView.right, PointOfView.bottom);
		synchronized (Engine.class) {
			c.surfaces.put(Engine.uilibKey(UIlib_id, res_id), view);
		}
		return MComDef.MERR.MOK;
	}

	@Implementation
	protected void _unbindSurface(int handle, GUID UIlib_id, int res_id) {
		Engine.Ctx c = Engine.ctx(handle);
		if (c != null) {
			synchronized (Engine.class) {
				c.surfaces.remove(Engine.uilibKey(UIlib_id, res_id));
			}
		}
	}
}
