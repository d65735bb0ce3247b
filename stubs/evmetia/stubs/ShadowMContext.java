/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MContext with
 * the plain state kept in Engine. Registered in src/test/resources/robolectric.properties
 * (shadows=).
 */
package evmetia.stubs;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.sleekui.MMotionEvent;

@Implements(MContext.class)
public class ShadowMContext {
	// injected messages, as SleekUIHost passes them, and the touch action each one becomes
	private static final Map<Integer, Integer> TOUCH_ACTIONS = new HashMap<Integer, Integer>();
	static {
		TOUCH_ACTIONS.put(MContext.AMUI_MSG_MOUSEDOWN, MMotionEvent.ACTION_DOWN);
		TOUCH_ACTIONS.put(MContext.AMUI_MSG_MOUSEMOVE, MMotionEvent.ACTION_MOVE);
		TOUCH_ACTIONS.put(MContext.AMUI_MSG_MOUSEUP, MMotionEvent.ACTION_UP);
		TOUCH_ACTIONS.put(MContext.AMUI_MSG_MOUSECANCEL, MMotionEvent.ACTION_CANCEL);
	}
	// boolean properties (see MContext's AMUI_PROP_*); the others are Integer
	private static final int PROP_MESSAGEMATCH = 32;
	private static final int PROP_ENABLEEGL = 33;
	private static final int PROP_RENDERFRAME = 37;
	private static final int PROP_DITHER = 38;
	private static final int PROP_TOUCHACTIVE = 39;

	@RealObject
	private MContext realContext;

	@Implementation
	protected int _create() {
		return Engine.createContext(realContext);
	}

	@Implementation
	protected void _destroy() {
		Engine.destroyContext(realContext);
	}

	@Implementation
	protected int _doStep() {
		return Engine.doStep(realContext.getHandle());
	}

	@Implementation
	protected void _suspend(boolean release_resource) {
		Engine.Ctx c = Engine.ctx(realContext.getHandle());
		if (c != null) {
			synchronized (Engine.class) {
				c.suspended = true;
			}
		}
	}

	/**
	 * Resumes on the given window; without a context or a window there is nothing to draw on.
	 */
	@Implementation
	protected int _resume(Object nativeWindow) {
		Engine.Ctx c = Engine.ctx(realContext.getHandle());
		if (c == null)
			return MComDef.MERR.AMUI_HANDLE;
		if (nativeWindow == null)
			return MComDef.MERR.AMUI_DISPSURFACE;
		synchronized (Engine.class) {
			c.suspended = false;
		}
		return MComDef.MERR.MOK;
	}

	/**
	 * A mouse message (param1 x, param2 y) is queued and reaches the widget under the point as a
	 * touch event at the next step; other messages have no receiver here.
	 */
	@Implementation
	protected void _injectSysmessage(int msg_id, Object param1, Object param2) {
		Engine.Ctx c = Engine.ctx(realContext.getHandle());
		Integer action = TOUCH_ACTIONS.get(msg_id);
		if (c != null && action != null)
			Engine.post(c, 0, action, param1, param2);
	}

	@Implementation
	protected boolean _setProperty(int id, Object value) {
		Engine.Ctx c = Engine.ctx(realContext.getHandle());
		if (c == null)
			return false;
		synchronized (Engine.class) {
			c.props.put(id, value);
		}
		return true;
	}

	/**
	 * The value set last, else false for a boolean property and 0 for the others (nothing is
	 * drawn, so no frame was rendered and no touch is active).
	 */
	@Implementation
	protected Object _getProperty(int id) {
		Engine.Ctx c = Engine.ctx(realContext.getHandle());
		synchronized (Engine.class) {
			if (c != null && c.props.containsKey(id))
				return c.props.get(id);
		}
		switch (id) {
		case PROP_MESSAGEMATCH:
		case PROP_ENABLEEGL:
		case PROP_RENDERFRAME:
		case PROP_DITHER:
		case PROP_TOUCHACTIVE:
			return Boolean.FALSE;
		default:
			return Integer.valueOf(0);
		}
	}
}
