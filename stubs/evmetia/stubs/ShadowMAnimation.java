/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MAnimation with
 * the plain state kept in Engine. Registered in src/test/resources/robolectric.properties
 * (shadows=).
 */
package evmetia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MComDef;
import evmetia.sleekui.MWidget;

/**
 * An animation is addressed by its owner widget's handle and its id. START plays from 0 to the
 * duration, start(from, to) plays that range (backwards too); a playing range ends at the next
 * step (Engine.doStep). State changes are told to the owner as MSG_ANIMATION at the next step.
 */
@Implements(MAnimation.class)
public class ShadowMAnimation {
	@RealObject
	private MAnimation realAnimation;

	@Implementation
	protected int _operate(int widgetHandle, int animId, int operation, Object param) {
		Engine.Anim a = Engine.anim(widgetHandle, animId);
		if (a == null)
			return MComDef.MERR.AMUI_HANDLE;
		int ntf;
		synchronized (Engine.class) {
			switch (operation) {
			case Engine.OP_START:
				a.playTime = 0;
				a.endTime = a.duration();
				a.status = Engine.STATUS_PLAYING;
				ntf = Engine.NTF_START;
				break;
			case Engine.OP_PAUSE:
				if (a.status != Engine.STATUS_PLAYING)
					return MComDef.MERR.AMUI_ANIMSTATE;
				a.status = Engine.STATUS_PAUSED;
				ntf = Engine.NTF_PAUSE;
				break;
			case Engine.OP_RESUME:
				if (a.status != Engine.STATUS_PAUSED)
					return MComDef.MERR.AMUI_ANIMSTATE;
				a.status = Engine.STATUS_PLAYING;
				ntf = Engine.NTF_RESUME;
				break;
			case Engine.OP_STOP:
				a.playTime = a.endTime;
				a.status = Engine.STATUS_STOP;
				ntf = Engine.NTF_END;
				break;
			case Engine.OP_CANCEL:
				a.status = Engine.STATUS_STOP;
				ntf = Engine.NTF_CANCEL;
				break;
			case Engine.OP_SEEK:
				if (!(param instanceof Integer))
					return MComDef.MERR.AMUI_ANIMPARAM;
				a.playTime = (Integer) param;
				return MComDef.MERR.MOK;
			default:
				return MComDef.MERR.AMUI_ANIMPARAM;
			}
		}
		Engine.post(Engine.obj(widgetHandle).ctx, widgetHandle, Engine.MSG_ANIMATION, ntf, animId);
		return MComDef.MERR.MOK;
	}

	@Implementation
	protected int _start(int widgetHandle, int animId, int operation, int startTime, int endTime) {
		Engine.Anim a = Engine.anim(widgetHandle, animId);
		if (a == null)
			return MComDef.MERR.AMUI_HANDLE;
		if (operation != Engine.OP_START)
			return MComDef.MERR.AMUI_ANIMPARAM;
		synchronized (Engine.class) {
			a.playTime = startTime;
			a.endTime = endTime;
			a.status = Engine.STATUS_PLAYING;
		}
		Engine.post(Engine.obj(widgetHandle).ctx, widgetHandle, Engine.MSG_ANIMATION, Engine.NTF_START,
				animId);
		return MComDef.MERR.MOK;
	}

	/** Returns the binding's id, 0 when the widget is unknown. */
	@Implementation
	protected int _bind(int transformerId, int widgetHandle, int elementId, int offset,
			boolean isWidget) {
		Engine.Anim a = anim();
		if (a == null || Engine.obj(widgetHandle) == null)
			return 0;
		return Engine.bind(a);
	}

	@Implementation
	protected int _unbindAll() {
		Engine.Anim a = anim();
		if (a == null)
			return MComDef.MERR.AMUI_HANDLE;
		Engine.unbindAll(a);
		return MComDef.MERR.MOK;
	}

	@Implementation
	protected boolean _setProperty(int widgetHandle, int animId, int propId, Object value) {
		Engine.Anim a = Engine.anim(widgetHandle, animId);
		if (a == null)
			return false;
		synchronized (Engine.class) {
			a.props.put(propId, value);
		}
		return true;
	}

	/** REPEAT false, DURATION the default length and PLAYTIME 0 until set or played. */
	@Implementation
	protected Object _getProperty(int widgetHandle, int animId, int propId) {
		Engine.Anim a = Engine.anim(widgetHandle, animId);
		if (a == null)
			return null;
		synchronized (Engine.class) {
			switch (propId) {
			case Engine.PROP_PLAYTIME:
				return a.playTime;
			case Engine.PROP_DURATION:
				return a.duration();
			case Engine.PROP_REPEAT:
				return Boolean.TRUE.equals(a.props.get(propId));
			default:
				return a.props.get(propId);
			}
		}
	}

	@Implementation
	protected int getStatus() {
		Engine.Anim a = anim();
		if (a == null)
			return Engine.STATUS_NONE;
		synchronized (Engine.class) {
			return a.status;
		}
	}

	private Engine.Anim anim() {
		MWidget owner = realAnimation.getOwner();
		return owner == null ? null : Engine.anim(owner.getHandle(), realAnimation.getID());
	}
}
