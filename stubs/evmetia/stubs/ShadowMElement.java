/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MElement with
 * the plain state kept in Engine. Registered in src/test/resources/robolectric.properties
 * (shadows=).
 */
package evmetia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MMatrix;

@Implements(MElement.class)
public class ShadowMElement extends ShadowMUIObject {
	@RealObject
	private MElement realElement;

	/** The owner's element of that res_id (one handle per res_id); 0 for an unknown owner. */
	@Implementation
	protected static int _getElement(int owner, int res_id) {
		return Engine.element(owner, res_id);
	}

	@Implementation
	protected int _bindTexture(int texture_id, int type) {
		Engine.Obj o = obj();
		if (o == null)
			return MComDef.MERR.AMUI_HANDLE;
		synchronized (Engine.class) {
			if (!o.ctx.textures.contains(texture_id))
				return MComDef.MERR.AMUI_TEXTURE;
			o.textures.put(type, texture_id);
		}
		return MComDef.MERR.MOK;
	}

	@Implementation
	protected int _unbindTexture(int type) {
		Engine.Obj o = obj();
		if (o == null)
			return MComDef.MERR.AMUI_HANDLE;
		synchronized (Engine.class) {
			o.textures.remove(type);
		}
		return MComDef.MERR.MOK;
	}

	/** A copy; an element starts at the origin with scale 1. */
	@Implementation
	protected MMatrix _getCurrentMatrix() {
		Engine.Obj o = obj();
		if (o == null)
			return null;
		synchronized (Engine.class) {
			return o.matrix.clone();
		}
	}

	/** Moves and turns by the offset and scales by its scale factors. */
	@Implementation
	protected int _offSetMatrix(MMatrix offset) {
		Engine.Obj o = obj();
		if (o == null)
			return MComDef.MERR.AMUI_HANDLE;
		if (offset == null)
			return MComDef.MERR.INVALID_PARAM;
		synchronized (Engine.class) {
			MMatrix m = o.matrix;
			m.x += offset.x;
			m.y += offset.y;
			m.z += offset.z;
			m.rx += offset.rx;
			m.ry += offset.ry;
			m.rz += offset.rz;
			m.sx *= offset.sx;
			m.sy *= offset.sy;
			m.sz *= offset.sz;
		}
		return MComDef.MERR.MOK;
	}
}
