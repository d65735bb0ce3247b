/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MUIObject
 * (widgets and elements) with the plain state kept in Engine. Registered in
 * src/test/resources/robolectric.properties (shadows=).
 */
package evmetia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MUIObject;
import evmetia.utils.MPoint;
import evmetia.utils.MRect;

/**
 * Rects are given in screen coordinates; a client point is relative to the parent's top-left,
 * which is where offsets move an object.
 */
@Implements(MUIObject.class)
public class ShadowMUIObject {
	@RealObject
	private MUIObject realObject;

	Engine.Obj obj() {
		return Engine.obj(realObject.getHandle());
	}

	/** null for an object the engine doesn't hold. */
	@Implementation
	protected MRect getRect() {
		Engine.Obj o = obj();
		return o == null ? null : Engine.screenRect(o);
	}

	@Implementation
	protected boolean isVisible() {
		Engine.Obj o = obj();
		synchronized (Engine.class) {
			return o != null && o.visible;
		}
	}

	@Implementation
	protected void setVisible(boolean bVisible) {
		Engine.Obj o = obj();
		if (o != null) {
			synchronized (Engine.class) {
				o.visible = bVisible;
			}
		}
	}

	/** Converts pt in place and returns it. */
	@Implementation
	protected MPoint screenToClient(MPoint pt) {
		Engine.Obj o = obj();
		if (o != null && pt != null) {
			MPoint origin = Engine.clientOrigin(o);
			pt.x -= origin.x;
			pt.y -= origin.y;
		}
		return pt;
	}

	@Implementation
	protected int getResID() {
		Engine.Obj o = obj();
		return o == null ? 0 : o.resId;
	}

	@Implementation
	protected int _offSetPosition(int x_offset, int y_offset) {
		return offset(x_offset, y_offset);
	}

	@Implementation
	protected int _offSetViewPort(int x_offset, int y_offset) {
		return offset(x_offset, y_offset);
	}

	private int offset(int dx, int dy) {
		Engine.Obj o = obj();
		if (o == null)
			return MComDef.MERR.AMUI_HANDLE;
		synchronized (Engine.class) {
			o.left += dx;
			o.right += dx;
			o.top += dy;
			o.bottom += dy;
		}
		return MComDef.MERR.MOK;
	}

	/** A widget gets MSG_DESTROY (its sub widgets first) before it is dropped. */
	@Implementation
	protected void _destroy() {
		Engine.destroy(realObject.getHandle());
	}
}
