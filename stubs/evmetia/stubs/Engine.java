/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had. It draws nothing: it keeps the plain state that the natives of
 * evmetia.sleekui hand out and read back (handles, rects, visibility, element matrices and
 * textures, animation status, properties) and delivers the engine's messages to widgets through
 * their messageProcess, as the engine would. The Shadow* classes beside it are the natives.
 */
package evmetia.stubs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.sleekui.MMatrix;
import evmetia.sleekui.MMotionEvent;
import evmetia.sleekui.MWidget;
import evmetia.utils.MPoint;
import evmetia.utils.MRect;

/**
 * The engine's state. Every handle (context, widget, element, texture, binding) comes from one
 * counter, so it is non-zero and never reused. The uilib files can't be read here: a widget's sub
 * widgets are those its scene names (addScene, see LauncherScene), an element is made when the
 * Java side asks for it, and an animation lasts DEFAULT_DURATION unless its duration is set.
 */
final class Engine {
	// messages, as MWidget.messageProcess reads them
	static final int MSG_INIT = 0x1000;
	static final int MSG_DESTROY = 0x1001;
	static final int MSG_CREATEUSERWIDGET = 0x1002;
	static final int MSG_ANIMATION = 0x1010;
	static final int MSG_TOUCHEVENT = 0x1400;
	// animation notifications (param1 of MSG_ANIMATION)
	static final int NTF_START = 65545;
	static final int NTF_END = 65537;
	static final int NTF_CANCEL = 65540;
	static final int NTF_PAUSE = 65541;
	static final int NTF_RESUME = 65543;
	// animation operations and properties, as MAnimation passes them
	static final int OP_START = 1;
	static final int OP_PAUSE = 3;
	static final int OP_STOP = 4;
	static final int OP_RESUME = 5;
	static final int OP_CANCEL = 6;
	static final int OP_SEEK = 7;
	static final int PROP_REPEAT = 1;
	static final int PROP_DURATION = 3;
	static final int PROP_PLAYTIME = 6;
	/** Length of an animation whose duration was not set, in ms. */
	static final int DEFAULT_DURATION = 500;

	static final class Ctx {
		final int handle;
		final MContext context;
		final ArrayDeque<Msg> queue = new ArrayDeque<Msg>();
		final Map<Integer, Object> props = new HashMap<Integer, Object>();
		/** bound surfaces: "guid/res_id" -> point of view */
		final Map<String, MRect> surfaces = new LinkedHashMap<String, MRect>();
		/** ids of the loaded textures */
		final Set<Integer> textures = new HashSet<Integer>();
		/** top widgets in creation order; the last one is on top */
		final List<Integer> topWidgets = new ArrayList<Integer>();
		/** no window to draw on: steps do nothing until resumed */
		boolean suspended;

		Ctx(int handle, MContext context) {
			this.handle = handle;
			this.context = context;
		}
	}

	/** A widget (widget != null) or an element. The rect is in its parent's client coordinates. */
	static final class Obj {
		final int handle;
		final Ctx ctx;
		final MWidget widget;
		final int parent;
		final int resId;
		int left, top, right, bottom;
		boolean visible = true;
		/** widgets: sub widgets in creation order */
		final List<Integer> children = new ArrayList<Integer>();
		/** widgets: res_id -> element handle */
		final Map<Integer, Integer> elements = new HashMap<Integer, Integer>();
		/** elements: current matrix (identity scale) and texture type -> texture id */
		final MMatrix matrix = new MMatrix();
		final Map<Integer, Integer> textures = new HashMap<Integer, Integer>();

		Obj(int handle, Ctx ctx, MWidget widget, int parent, int resId) {
			this.handle = handle;
			this.ctx = ctx;
			this.widget = widget;
			this.parent = parent;
			this.resId = resId;
			matrix.sx = matrix.sy = matrix.sz = 1.0f;
		}
	}

	static final class Anim {
		final int owner;
		final int id;
		int status = STATUS_NONE;
		int playTime;
		int endTime;
		final Map<Integer, Object> props = new HashMap<Integer, Object>();

		Anim(int owner, int id) {
			this.owner = owner;
			this.id = id;
		}

		int duration() {
			Object d = props.get(PROP_DURATION);
			return d instanceof Integer ? (Integer) d : DEFAULT_DURATION;
		}
	}

	// MAnimation's status values
	static final int STATUS_NONE = 0;
	static final int STATUS_PLAYING = 1;
	static final int STATUS_PAUSED = 2;
	static final int STATUS_STOP = 3;

	/** target 0: a touch at (x, y), delivered to the widget under it */
	static final class Msg {
		final int target;
		final int what;
		final Object param1;
		final Object param2;

		Msg(int target, int what, Object param1, Object param2) {
			this.target = target;
			this.what = what;
			this.param1 = param1;
			this.param2 = param2;
		}
	}

	private static int sNextHandle = 0;
	private static final Map<Integer, Ctx> sContexts = new HashMap<Integer, Ctx>();
	private static final Map<Integer, Obj> sObjects = new HashMap<Integer, Obj>();
	private static final Map<Long, Anim> sAnims = new LinkedHashMap<Long, Anim>();
	/** binding id -> animation key */
	private static final Map<Integer, Long> sBinds = new HashMap<Integer, Long>();
	/** scenes: "uilib/res_id" of a widget -> res_ids of its sub widgets */
	private static final Map<String, int[]> sScenes = new HashMap<String, int[]>();

	static {
		LauncherScene.add();
	}

	private Engine() {
	}

	static synchronized int newHandle() {
		return ++sNextHandle;
	}

	static synchronized Ctx ctx(int handle) {
		return sContexts.get(handle);
	}

	static synchronized Obj obj(int handle) {
		return sObjects.get(handle);
	}

	// ---------------------------------------------------------------- context

	static synchronized int createContext(MContext context) {
		Ctx c = new Ctx(newHandle(), context);
		sContexts.put(c.handle, c);
		ReflectionHelpers.setField(context, "mHandle", c.handle);
		return MComDef.MERR.MOK;
	}

	/** Drops everything the context holds; its widgets were released before (MContext.release). */
	static synchronized void destroyContext(MContext context) {
		Ctx c = sContexts.remove(context.getHandle());
		if (c == null)
			return;
		for (Iterator<Obj> it = sObjects.values().iterator(); it.hasNext();) {
			if (it.next().ctx == c)
				it.remove();
		}
		for (Iterator<Anim> it = sAnims.values().iterator(); it.hasNext();) {
			if (!sObjects.containsKey(it.next().owner))
				it.remove();
		}
		sBinds.values().retainAll(sAnims.keySet());
		ReflectionHelpers.setField(context, "mHandle", 0);
	}

	/**
	 * Delivers the queued messages (also those queued while delivering), then lets the animations
	 * that play run to the end of their range: nothing is drawn, so a range is played in one step.
	 * Returns AMUI_STATE_IDLE when there was nothing to do or the context is suspended.
	 */
	static int doStep(int handle) {
		Ctx c = ctx(handle);
		if (c == null)
			return MComDef.MERR.AMUI_HANDLE;
		synchronized (Engine.class) {
			if (c.suspended)
				return MContext.AMUI_STATE_IDLE;
		}
		boolean busy = false;
		Msg m;
		while ((m = poll(c)) != null) {
			busy = true;
			dispatch(c, m);
		}
		for (Anim a : playing(c)) {
			synchronized (Engine.class) {
				a.playTime = a.endTime;
				a.status = STATUS_STOP;
			}
			deliver(obj(a.owner), MSG_ANIMATION, NTF_END, a.id);
			busy = true;
		}
		return busy ? MContext.AMUI_STATE_OK : MContext.AMUI_STATE_IDLE;
	}

	private static synchronized Msg poll(Ctx c) {
		return c.queue.poll();
	}

	private static synchronized List<Anim> playing(Ctx c) {
		List<Anim> res = new ArrayList<Anim>();
		for (Anim a : sAnims.values()) {
			Obj owner = sObjects.get(a.owner);
			if (a.status == STATUS_PLAYING && owner != null && owner.ctx == c)
				res.add(a);
		}
		return res;
	}

	static synchronized void post(Ctx c, int target, int what, Object param1, Object param2) {
		c.queue.add(new Msg(target, what, param1, param2));
	}

	private static void dispatch(Ctx c, Msg m) {
		if (m.target != 0) {
			deliver(obj(m.target), m.what, m.param1, m.param2);
			return;
		}
		int x = (Integer) m.param1;
		int y = (Integer) m.param2;
		MMotionEvent event = ReflectionHelpers.getField(c.context, "event");
		if (event == null)
			return;
		ReflectionHelpers.setField(event, "mActionState", m.what);
		ReflectionHelpers.setField(event, "mX", x);
		ReflectionHelpers.setField(event, "mY", y);
		// the widget under the point first, then its parents until one takes the event
		for (Obj o = hitTest(c, x, y); o != null; o = obj(o.parent)) {
			if (deliver(o, MSG_TOUCHEVENT, event, null))
				break;
		}
	}

	/** Calls the widget's messageProcess while it is still attached to the handle. */
	static boolean deliver(Obj o, int what, Object param1, Object param2) {
		if (o == null || o.widget == null || o.widget.getHandle() != o.handle)
			return false;
		Object res = ReflectionHelpers.callInstanceMethod(o.widget, "messageProcess",
				ClassParameter.from(int.class, what), ClassParameter.from(Object.class, param1),
				ClassParameter.from(Object.class, param2));
		return Boolean.TRUE.equals(res);
	}

	/** The deepest visible widget whose rect holds the point; later widgets lie on top. */
	private static synchronized Obj hitTest(Ctx c, int x, int y) {
		return hitTest(c.topWidgets, x, y);
	}

	private static Obj hitTest(List<Integer> handles, int x, int y) {
		for (int i = handles.size() - 1; i >= 0; i--) {
			Obj o = sObjects.get(handles.get(i));
			if (o == null || !o.visible)
				continue;
			MRect r = screenRect(o);
			if (x >= r.left && x < r.right && y >= r.top && y < r.bottom) {
				Obj sub = hitTest(o.children, x, y);
				return sub != null ? sub : o;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- widgets and elements

	/** The widget res_id of the uilib has these sub widgets (plain MWidgets). */
	static synchronized void addScene(MComDef.GUID uilib, int resId, int... subWidgets) {
		sScenes.put(uilibKey(uilib, resId), subWidgets);
	}

	/** Names the res_id of a uilib. */
	static String uilibKey(MComDef.GUID uilib, int resId) {
		return uilib == null ? "-/" + resId
				: uilib.mData1 + "-" + uilib.mData2 + "-" + uilib.mData3 + "-" + uilib.mData4 + "/" + resId;
	}

	/**
	 * Makes the widget at the end of the res_id path (the top widget when parent is 0): a top
	 * widget covers the last bound surface's point of view, a sub widget its parent's client area.
	 * The sub widgets of its scene are made at once, each through MSG_CREATEUSERWIDGET to it (which
	 * comes back here), so the whole scene is there when MSG_INIT arrives at the next step.
	 */
	static int createWidget(MWidget widget, int context, int parent, MComDef.GUID uilib, int[] path) {
		Obj o;
		int[] subWidgets;
		synchronized (Engine.class) {
			Ctx c = sContexts.get(context);
			Obj p = parent == 0 ? null : sObjects.get(parent);
			if (c == null || (parent != 0 && (p == null || p.widget == null || p.ctx != c)))
				return MComDef.MERR.AMUI_HANDLE;
			o = new Obj(newHandle(), c, widget, parent, path[path.length - 1]);
			if (p != null) {
				o.right = p.right - p.left;
				o.bottom = p.bottom - p.top;
				p.children.add(o.handle);
			} else {
				MRect view = null;
				for (MRect r : c.surfaces.values())
					view = r;
				if (view != null) {
					o.left = view.left;
					o.top = view.top;
					o.right = view.right;
					o.bottom = view.bottom;
				}
				c.topWidgets.add(o.handle);
			}
			sObjects.put(o.handle, o);
			ReflectionHelpers.setField(widget, "mHandle", o.handle);
			post(c, o.handle, MSG_INIT, null, null);
			subWidgets = sScenes.get(uilibKey(uilib, o.resId));
		}
		if (subWidgets != null) {
			for (int sub : subWidgets) {
				MComDef.MWidgetCreateParam param = new MComDef.MWidgetCreateParam();
				ReflectionHelpers.setField(param, "class_name", MWidget.class.getName());
				param.uilib_uid = uilib;
				param.res_id = Arrays.copyOf(path, path.length + 1);
				param.res_id[path.length] = sub;
				deliver(o, MSG_CREATEUSERWIDGET, param, null);
			}
		}
		return MComDef.MERR.MOK;
	}

	/** The owner's element of that res_id, made on first request; 0 for an unknown owner. */
	static synchronized int element(int owner, int resId) {
		Obj w = sObjects.get(owner);
		if (w == null || w.widget == null)
			return 0;
		Integer h = w.elements.get(resId);
		if (h == null) {
			Obj e = new Obj(newHandle(), w.ctx, null, owner, resId);
			e.right = w.right - w.left;
			e.bottom = w.bottom - w.top;
			sObjects.put(e.handle, e);
			w.elements.put(resId, e.handle);
			h = e.handle;
		}
		return h;
	}

	/**
	 * A widget's sub widgets get MSG_DESTROY first, then the widget itself, while all of them are
	 * still known (MWidget.onDestroy asks for its parent); then its elements and animations go.
	 */
	static void destroy(int handle) {
		Obj o = obj(handle);
		if (o == null)
			return;
		if (o.widget != null) {
			List<Integer> children;
			synchronized (Engine.class) {
				children = new ArrayList<Integer>(o.children);
			}
			for (int child : children)
				destroy(child);
			deliver(o, MSG_DESTROY, null, null);
		}
		synchronized (Engine.class) {
			for (int e : o.elements.values())
				sObjects.remove(e);
			for (Iterator<Anim> it = sAnims.values().iterator(); it.hasNext();) {
				if (it.next().owner == handle)
					it.remove();
			}
			sBinds.values().retainAll(sAnims.keySet());
			for (Iterator<Msg> it = o.ctx.queue.iterator(); it.hasNext();) {
				if (it.next().target == handle)
					it.remove();
			}
			Obj p = sObjects.get(o.parent);
			if (p != null) {
				p.children.remove((Integer) handle);
				p.elements.values().remove(handle);
			} else {
				o.ctx.topWidgets.remove((Integer) handle);
			}
			sObjects.remove(handle);
		}
	}

	/** The rect in screen coordinates: its own rect moved by the parents' origins. */
	static synchronized MRect screenRect(Obj o) {
		MPoint origin = clientOrigin(o);
		return new MRect(o.left + origin.x, o.top + origin.y, o.right + origin.x, o.bottom + origin.y);
	}

	/** Screen position of the client area the object's rect is given in (its parent's). */
	static synchronized MPoint clientOrigin(Obj o) {
		MPoint pt = new MPoint();
		for (Obj p = sObjects.get(o.parent); p != null; p = sObjects.get(p.parent)) {
			pt.x += p.left;
			pt.y += p.top;
		}
		return pt;
	}

	// ---------------------------------------------------------------- animations

	static synchronized Anim anim(int owner, int id) {
		if (!sObjects.containsKey(owner))
			return null;
		long key = key(owner, id);
		Anim a = sAnims.get(key);
		if (a == null) {
			a = new Anim(owner, id);
			a.endTime = a.duration();
			sAnims.put(key, a);
		}
		return a;
	}

	static synchronized int bind(Anim a) {
		int id = newHandle();
		sBinds.put(id, key(a.owner, a.id));
		return id;
	}

	static synchronized void unbindAll(Anim a) {
		long key = key(a.owner, a.id);
		sBinds.values().removeIf(k -> k == key);
	}

	private static long key(int owner, int id) {
		return ((long) owner << 32) | (id & 0xffffffffL);
	}
}
