/*
 * Wraps one native animation, identified by an int id together with the native handle of its
 * owning MWidget, and forwards play control, property access, element binding and drag tracking to
 * private native methods. The play and property methods first return false or 0 when no owner is
 * attached. Otherwise they pass mOwner.getHandle() and mID down, and most of them treat a native
 * result of 0 as success. State changes come back through OnAnimationState, which routes
 * notification codes to the On* callbacks, and each callback looks up the owner's current
 * OnAnimationListener. attach and detach replace or clear the id and owner that all these calls
 * share.
 */
package evmetia.sleekui;

public class MAnimation {
	/**
	 * Public play-state values, kept apart from the private operation, notification and property
	 * codes below.
	 */
	public static final int NONE = 0;
	public static final int PLAYING = 1;
	public static final int PAUSED = 2;
	public static final int STOP = 3;

	// Operations passed to the native side
	private final int AMUI_ANIMATION_START = 1;
	/**
	 * These codes go in the operation argument of _operate or _start; start and replay send
	 * AMUI_ANIMATION_START through either call.
	 */
	private final int AMUI_ANIMATION_ACCUMULATE = 2;
	private final int AMUI_ANIMATION_PAUSE = 3;
	private final int AMUI_ANIMATION_STOP = 4;
	private final int AMUI_ANIMATION_RESUME = 5;
	private final int AMUI_ANIMATION_CANCEL = 6;
	private final int AMUI_ANIMATION_SEEK = 7;
	private final int AMUI_ANIMATION_REVERSE = 8;
	private final int AMUI_ANIMATION_SET = 9;

	// State notifications reported by the native side
	private final int AMUI_ANIMATION_NTF_START = 65545;
	/**
	 * These are the only case labels in OnAnimationState, and any other state value is ignored
	 * there. A new notification therefore needs both a constant here and a matching case.
	 */
	private final int AMUI_ANIMATION_NTF_END = 65537;
	private final int AMUI_ANIMATION_NTF_CANCEL = 65540;
	private final int AMUI_ANIMATION_NTF_PAUSE = 65541;
	private final int AMUI_ANIMATION_NTF_RESUME = 65543;

	// Animation property ids
	private final int AMUW_ANIMPARAM_REPEAT = 1;
	/**
	 * The value type differs by id: REPEAT is written as Boolean and read back cast to Boolean,
	 * DURATION and PLAYTIME are read back cast to Integer, PLAYRATIO is written as Float, and
	 * PRESET_ROTATE is written as an MRotatePresetAnimationParam object.
	 */
	private final int AMUW_ANIMPARAM_DURATION = 3;
	private final int AMUW_ANIMPARAM_PLAYTIME = 6;
	private final int AMUW_ANIMPARAM_PRESET_ROTATE = 10;
	private final int AMUW_ANIMPARAM_PLAYRATIO = 9;

	/**
	 * These are instance fields rather than static ones, so reading them from outside needs an
	 * MAnimation object.
	 */
	public final int AMUI_ANIM_PRESET_POINT_TYPE_GLOBAL = 1;
	public final int AMUI_ANIM_PRESET_POINT_TYPE_LOCAL = 2;
	public final int AMUI_ANIM_PRESET_POINT_TYPE_OBJECT = 3;
	public final int AMUI_ANIM_PRESET_ROTATE_AXIS_X = 1;
	public final int AMUI_ANIM_PRESET_ROTATE_AXIS_Y = 2;
	public final int AMUI_ANIM_PRESET_ROTATE_AXIS_Z = 3;

	/**
	 * mID and the owner's handle together name this animation in most native calls. detach resets
	 * them to 0 and null, which the public methods read as "not attached".
	 */
	private int mID;
	private MWidget mOwner;

	public MAnimation(int id, MWidget owner) {
		mID = id;
		mOwner = owner;
	}

	/**
	 * Each On* callback reads the listener from mOwner when it fires, so a listener changed on the
	 * owner applies from the next notification on. Each callback needs mOwner to be non-null at
	 * that moment.
	 */
	protected void OnStart() {
		MWidget.OnAnimationListener animationListener = mOwner.getOnAnimationListener();
		if (animationListener != null) {
			animationListener.OnStart(this);
		}
	}

	protected void OnPause() {
		MWidget.OnAnimationListener animationListener = mOwner.getOnAnimationListener();
		if (animationListener != null) {
			animationListener.OnPause(this);
		}
	}

	protected void OnResume() {
		MWidget.OnAnimationListener animationListener = mOwner.getOnAnimationListener();
		if (animationListener != null) {
			animationListener.OnResume(this);
		}
	}

	protected void OnCancel() {
		MWidget.OnAnimationListener animationListener = mOwner.getOnAnimationListener();
		if (animationListener != null) {
			animationListener.OnCancel(this);
		}
	}

	protected void OnEnd() {
		MWidget.OnAnimationListener animationListener = mOwner.getOnAnimationListener();
		if (animationListener != null) {
			animationListener.OnEnd(this);
		}
	}

	/**
	 * Passes eventID through unchanged. OnAnimationState has no case that leads here, so key-frame
	 * events must be delivered by calling this method directly.
	 */
	protected void OnKeyFrame(int eventID) {
		MWidget.OnAnimationListener animationListener = mOwner.getOnAnimationListener();
		if (animationListener != null) {
			animationListener.OnKeyFrame(this, eventID);
		}
	}

	/**
	 * Maps a native notification code onto one callback. For example, state 65537 matches
	 * AMUI_ANIMATION_NTF_END and calls OnEnd. Unknown codes fall to default and do nothing.
	 */
	protected void OnAnimationState(int state) {
		switch (state) {
			case AMUI_ANIMATION_NTF_END:
				OnEnd();
				break;
			case AMUI_ANIMATION_NTF_CANCEL:
				OnCancel();
				break;
			case AMUI_ANIMATION_NTF_PAUSE:
				OnPause();
				break;
			case AMUI_ANIMATION_NTF_RESUME:
				OnResume();
				break;
			case AMUI_ANIMATION_NTF_START:
				OnStart();
				break;
			default:
				break;
		}
	}

	public final int getID() {
		return mID;
	}

	public final MWidget getOwner() {
		return mOwner;
	}

	/**
	 * Overwrites both fields without any native call, so one object can be pointed at a different
	 * animation or owner.
	 */
	public void attach(int id, MWidget owner) {
		mID = id;
		mOwner = owner;
	}

	/**
	 * Afterwards the play, seek and property methods return false or 0 without reaching native
	 * code, and widget-taking methods work only with an explicit widget.
	 */
	public void detach() {
		mID = 0;
		mOwner = null;
	}

	public final boolean start() {
		if (mOwner == null) {
			return false;
		}
		// Sends a null param. Returns true only when the native result is 0, the same value as
		// MComDef.MERR.AMUI_NOERR.
		return _operate(mOwner.getHandle(), mID, AMUI_ANIMATION_START, null) == 0;
	}

	public final boolean start(int startTime, int endTime) {
		if (mOwner == null) {
			return false;
		}
		// The range variant goes through _start, which takes startTime and endTime as separate
		// ints instead of a boxed param.
		return _start(mOwner.getHandle(), mID, AMUI_ANIMATION_START, startTime, endTime) == 0;
	}

	public final boolean stop() {
		if (mOwner == null) {
			return false;
		}
		return _operate(mOwner.getHandle(), mID, AMUI_ANIMATION_STOP, null) == 0;
	}

	public final boolean pause() {
		if (mOwner == null) {
			return false;
		}
		return _operate(mOwner.getHandle(), mID, AMUI_ANIMATION_PAUSE, null) == 0;
	}

	public final boolean resume() {
		if (mOwner == null) {
			return false;
		}
		return _operate(mOwner.getHandle(), mID, AMUI_ANIMATION_RESUME, null) == 0;
	}

	public final boolean cancel() {
		if (mOwner == null) {
			return false;
		}
		return _operate(mOwner.getHandle(), mID, AMUI_ANIMATION_CANCEL, null) == 0;
	}

	public final boolean seek(int time) {
		if (mOwner == null) {
			return false;
		}
		// The seek time is boxed as an Integer and passed as the generic param object.
		return _operate(mOwner.getHandle(), mID, AMUI_ANIMATION_SEEK, new Integer(time)) == 0;
	}

	public final boolean replay(int startTime, int endTime) {
		if (mOwner == null) {
			return false;
		}
		// Makes the same native call with the same arguments as start(startTime, endTime).
		return _start(mOwner.getHandle(), mID, AMUI_ANIMATION_START, startTime, endTime) == 0;
	}

	public final boolean setRatio(float ratio) {
		if (mOwner == null) {
			return false;
		}
		// The native setter's boolean is returned as is, instead of an int being compared with 0.
		return _setProperty(mOwner.getHandle(), mID, AMUW_ANIMPARAM_PLAYRATIO, new Float(ratio));
	}

	public final boolean isRepeat() {
		if (mOwner == null) {
			return false;
		}
		// The native Object is cast to Boolean and unboxed, so for this id the getter must return
		// a Boolean.
		return ((Boolean) _getProperty(mOwner.getHandle(), mID, AMUW_ANIMPARAM_REPEAT)).booleanValue();
	}

	public final void setRepeat(boolean repeat) {
		if (mOwner != null) {
			// When detached this does nothing, and the native result is discarded in every case.
			_setProperty(mOwner.getHandle(), mID, AMUW_ANIMPARAM_REPEAT, new Boolean(repeat));
		}
	}

	public final boolean setRotatePresetAnimProp(MRotatePresetAnimationParam param) {
		if (mOwner == null) {
			return false;
		}
		// The param object is handed over whole, and a null param is passed through unchecked.
		return _setProperty(mOwner.getHandle(), mID, AMUW_ANIMPARAM_PRESET_ROTATE, param);
	}

	public final int getDuration() {
		if (mOwner == null) {
			return 0;
		}
		// Returns 0 when detached, which cannot be told apart from a real value of 0; the native
		// result is cast to Integer.
		return ((Integer) _getProperty(mOwner.getHandle(), mID, AMUW_ANIMPARAM_DURATION)).intValue();
	}

	public final int getPlayTime() {
		if (mOwner == null) {
			return 0;
		}
		return ((Integer) _getProperty(mOwner.getHandle(), mID, AMUW_ANIMPARAM_PLAYTIME)).intValue();
	}

	public int bindElement(int transformer_id, MWidget widget, int element_id, int offset) {
		// A null widget falls back to the owner. With neither, 0 is returned. mID is not passed,
		// so the binding is identified by transformer_id and the widget handle.
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return 0;
		}
		return _bind(transformer_id, target.getHandle(), element_id, offset, false);
	}

	public int bindElement(int transformer_id, MWidget widget, int element_id, int offset, MMatrix beginMatrix,
			MMatrix endMatrix) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return 0;
		}
		// This overload binds with begin and end matrices and always passes ignoreKeyframe as
		// false.
		return _bindElement(transformer_id, target.getHandle(), element_id, offset, beginMatrix, endMatrix, false);
	}

	public int bindElement(int transformer_id, MWidget widget, int element_id, int offset, MMatrix beginMatrix,
			MMatrix endMatrix, boolean bIgnoreKeyframe) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return 0;
		}
		return _bindElement(transformer_id, target.getHandle(), element_id, offset, beginMatrix, endMatrix,
				bIgnoreKeyframe);
	}

	public int bindWidget(int transformer_id, MWidget widget, int offset) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return 0;
		}
		// Binds the whole widget by passing element id 0 and isWidget true.
		return _bind(transformer_id, target.getHandle(), 0, offset, true);
	}

	public boolean unbindElement(int bindId) {
		// Only bindId and the element or widget flag identify what to remove; the transformer,
		// handle and element arguments are sent as 0.
		return _unbind(0, 0, 0, false, bindId) == 0;
	}

	public boolean unbindWidget(int bindId) {
		return _unbind(0, 0, 0, true, bindId) == 0;
	}

	public boolean unbindAll() {
		// No id or handle is passed, so the call does not depend on this object's mID or owner.
		return _unbindAll() == 0;
	}

	public boolean trackAnimation(MWidget widget, MTrackAnimationParam trackParam) {
		MWidget target = (widget == null) ? mOwner : widget;
		// Unlike the other track methods, this one also returns false when trackParam is null.
		if (target == null || trackParam == null) {
			return false;
		}
		return _bindTrack(mID, target.getHandle(), trackParam) == 0;
	}

	public boolean untrackAnimation(MWidget widget) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _unbindTrack(mID, target.getHandle()) == 0;
	}

	public boolean blockTrack(MWidget widget) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _blockTrack(mID, target.getHandle()) == 0;
	}

	public boolean unblockTrack(MWidget widget) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _unblockTrack(mID, target.getHandle()) == 0;
	}

	public boolean stopTrack(MWidget widget) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _stopTrack(mID, target.getHandle()) == 0;
	}

	public boolean setTrackPos(MWidget widget, int trackPos) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _setTrackPos(mID, target.getHandle(), trackPos) == 0;
	}

	public int getTrackPos(MWidget widget) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return 0;
		}
		// Returns 0 when there is no target, which looks the same as a real track position of 0.
		return _getTrackPos(mID, target.getHandle());
	}

	public boolean setTrackPhase(MWidget widget, int phaseIndex) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _setTrackPhase(mID, target.getHandle(), phaseIndex) == 0;
	}

	public boolean setTrackLimit(MWidget widget, int dragMin, int dragMax, int boundMin, int boundMax) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		// The four limits are passed in the order dragMin, dragMax, boundMin, boundMax.
		return _setTrackLimit(mID, target.getHandle(), dragMin, dragMax, boundMin, boundMax) == 0;
	}

	public boolean trackPhaseMove(MWidget widget, int duration, int phaseIndex) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _trackPhaseMove(mID, target.getHandle(), duration, phaseIndex) == 0;
	}

	public boolean autoFitTrack(MWidget widget) {
		MWidget target = (widget == null) ? mOwner : widget;
		if (target == null) {
			return false;
		}
		return _autoFitTrack(mID, target.getHandle()) == 0;
	}

	/**
	 * Argument order differs between these natives: _operate, _start, _getProperty and
	 * _setProperty take the widget handle first, while the track natives take animId first.
	 */
	private native int _autoFitTrack(int animId, int widgetHandle);

	private native int _bind(int transformerId, int widgetHandle, int elementId, int offset, boolean isWidget);

	private native int _bindElement(int transformerId, int widgetHandle, int elementId, int offset,
			MMatrix beginMatrix, MMatrix endMatrix, boolean ignoreKeyframe);

	private native int _bindTrack(int animId, int widgetHandle, Object trackParam);

	private native int _blockTrack(int animId, int widgetHandle);

	private native Object _getProperty(int widgetHandle, int animId, int propId);

	private native int _getTrackPos(int animId, int widgetHandle);

	private native int _operate(int widgetHandle, int animId, int operation, Object param);

	private native boolean _setProperty(int widgetHandle, int animId, int propId, Object value);

	private native int _setTrackLimit(int animId, int widgetHandle, int dragMin, int dragMax, int boundMin,
			int boundMax);

	private native int _setTrackPhase(int animId, int widgetHandle, int phaseIndex);

	private native int _setTrackPos(int animId, int widgetHandle, int trackPos);

	private native int _start(int widgetHandle, int animId, int operation, int startTime, int endTime);

	private native int _stopTrack(int animId, int widgetHandle);

	private native int _trackPhaseMove(int animId, int widgetHandle, int duration, int phaseIndex);

	private native int _unbind(int transformerId, int widgetHandle, int elementId, boolean isWidget, int bindId);

	private native int _unbindAll();

	private native int _unbindTrack(int animId, int widgetHandle);

	private native int _unblockTrack(int animId, int widgetHandle);

	/**
	 * Takes no id or handle, unlike the other natives.
	 */
	public native int getStatus();

	/**
	 * Handed as one object to the native setter by setRotatePresetAnimProp.
	 */
	public static class MRotatePresetAnimationParam {
		public int dwRefPointType;
		public int dwRotateAxis;
		public float fRefPointX;
		public float fRefPointY;
		public float fRotateAngle;
		public float fRotateAxisAngle;
	}

	/**
	 * Handed whole to trackAnimation. setTrackLimit sends the same four limit values separately.
	 */
	public static class MTrackAnimationParam {
		public static final int AMUW_TRACKANIMTYPE_X = 1;
		public static final int AMUW_TRACKANIMTYPE_Y = 2;
		public int boundMax;
		public int boundMin;
		public int dragMax;
		public int dragMin;
		public int maxSpeed;
		public int minSpeed;
		public int phaseCount;
		public int proportion;
		public boolean reverse;
		public int startPos;
		public int trackType;
		public boolean useClip;
	}
}
