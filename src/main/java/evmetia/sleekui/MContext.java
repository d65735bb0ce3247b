/*
 * Wraps a native UI context and the top-level widgets created in it. Class initialisation loads
 * the native libraries. create() allocates helper objects, stores the system service and starts
 * the native side. release() releases every registered top widget before destroying the native
 * context. Most other methods delegate directly to native calls. Property accessors share
 * _getProperty and _setProperty, keyed by private ids, with values boxed as Integer, Boolean or
 * int[].
 */
package evmetia.sleekui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

public class MContext {
	
	private int mHandle;
	private int hAmcm;
	private StringBuffer logBuffer;
	/**
	 * Null from the constructor until create() allocates them.
	 */
	private MComDef.MWidgetCreateParam param;
	private MComDef.GUID guid;
	private MMotionEvent event;
	private MWidget.MTouchBind touchBind;

	/**
	 * Values for setRenderMode, described in its Chinese comment.
	 */
	public final static int AMUI_RENDER_MODE_NORMAL = 0;
	public final static int AMUI_RENDER_MODE_REAL3D_MERGE = 1;
	public final static int AMUI_RENDER_MODE_REAL3D_SIDE_BY_SIDE = 2;
	/**
	 * Property ids for _getProperty and _setProperty. The value type depends on the id: Integer
	 * for the caches, render mode, route and quality; Boolean for EGL, match, dither, render frame
	 * and touch active; int[] for the OpenGL config.
	 */
	private final static int AMUI_PROP_TEXTURECACHE = 1;
	private final static int AMUI_PROP_RESCACHE = 2;
	private final static int AMUI_PROP_SETOPENGLCONFIG = 16;
	private final static int AMUI_PROP_GLQUALITY = 17;
	private final static int AMUI_PROP_RENDERMODE = 30;
	private final static int AMUI_PROP_MESSAGEROUTE = 31;
	private final static int AMUI_PROP_MESSAGEMATCH = 32;
	private final static int AMUI_PROP_ENABLEEGL = 33;
	private final static int AMUI_PROP_CLEANRESOURCECACHE = 36;
	private final static int AMUI_PROP_RENDERFRAME = 37;

	/**
	 * dither property
	 */
	private final static int AMUI_PROP_DITHER = 38;

	/**
	 * WM_TOUCHACTIVE property
	 */
	private final static int AMUI_PROP_TOUCHACTIVE = 39;

	public final static int AMUI_STATE_OK = 0;
	/**
	 * With the high bit set these are negative as Java ints.
	 */
	public final static int AMUI_STATE_BUSY = 0x80000002;
	public final static int AMUI_STATE_IDLE = 0x80000001;
	public static final int AMUI_MESSAGEROUTE_TOP_TO_END = 0;
	public static final int AMUI_MESSAGEROUTE_END_TO_TOP = 1;
	public static final int AMUI_MESSAGEMATCH_MATCH = 1;
	public static final int AMUI_MESSAGEMATCH_UNMATCH = 0;

	// Key values
	public static final int AMUI_MSG_KEYDOWN = 0x1108;
	public static final int AMUI_MSG_KEYUP = 0x1109;

	// Mouse/Touch values
	public static final int AMUI_MSG_MOUSEDOWN = 0x110A;
	public static final int AMUI_MSG_MOUSEMOVE = 0x110B;
	public static final int AMUI_MSG_MOUSEUP = 0x110C;
	public static final int AMUI_MSG_MOUSECANCEL = 0x110F;

	/**
	 * log flag
	 */
	public final static int AMUI_LOGFLAG_NULL = 0x0000;
	/**
	 * The flags are bits to be OR-ed for setLogSwitch; for example ERROR | WARNING gives
	 * 0x00005000. ALL sets every bit, which is -1 as an int.
	 */
	public final static int AMUI_LOGFLAG_ALL = 0xFFFFFFFF;

	/**
	 * memory opt log.
	 */
	public final static int AMUI_LOGFLAG_MEMORY = 0x00000001;

	/**
	 * performance log.
	 */
	public final static int AMUI_LOGFLAG_PERFORMANCE = 0x00000002;

	/**
	 * message log.
	 */
	public final static int AMUI_LOGFLAG_MESSAGE = 0x00000004;

	/**
	 * animation log.
	 */
	public final static int AMUI_LOGFLAG_ANIMATION = 0x00000008;

	/**
	 * opengl log.
	 */
	public final static int AMUI_LOGFLAG_OPENGL = 0x00000010;

	/**
	 * time log.
	 */
	public final static int AMUI_LOGFLAG_TIME = 0x00000020;

	/**
	 * io log.
	 */
	public final static int AMUI_LOGFLAG_IO = 0x00000040;

	/**
	 * gesture log.
	 */
	public final static int AMUI_LOGFLAG_GESTURE = 0x00000080;

	/**
	 * error log.
	 */
	public final static int AMUI_LOGFLAG_ERROR = 0x00001000;

	/**
	 * debug log.
	 */
	public final static int AMUI_LOGFLAG_DEBUG = 0x00002000;

	/**
	 * warning log.
	 */
	public final static int AMUI_LOGFLAG_WARNING = 0x00004000;

	// load the native libraries for the current platform
	static {
		// The os.name check is case-insensitive because of the lowercasing. On Linux, three
		// libraries are loaded by name from the library path. On Windows, one DLL is loaded by a
		// path relative to the working directory. Other systems load nothing. Every failure is
		// only printed, so the class still initialises and native calls later throw
		// UnsatisfiedLinkError.
		try {
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("linux") != -1) {
				System.loadLibrary("arcplatform");
				System.loadLibrary("arcimgutilsbase");
				System.loadLibrary("arcimgutils");
			} else if (os.indexOf("window") != -1) {
				String fileName = null;
				File dllFile = new File("os/win32/arcimgutils.dll");
				try {
					fileName = dllFile.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.load(fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Host callbacks handed to create() and returned by getSystemServiceInterface.
	 */
	public static interface ISystemService {

		// 获取资源字符串
		public String loadString(int stringID);

		// 获取资源图片
		public MBitmap loadBitmap(int bitmapID);

		// 获取文本信息,
		/*
		 * szText, 需要获取文本信息尺寸的字符串 rSize [2], 返回参数，字符串占用长和宽
		 */
		public boolean getTextPixelSize(String szText, MComDef.MFont font,
				int[] rSize);
	}

	/**
	 * Receives buffers passed to printLog.
	 */
	public static interface OnPrintListener {
		public void onPrintLog(StringBuffer log);
	}

	/**
	 * Matches by identity (==) and removes at most the first match. removeTopWidget instead relies
	 * on ArrayList.remove(Object), which uses equals.
	 */
	protected void removeTopWidgetFromList(MWidget subwidget) {
		int count = mTopWidgetList.size();
		for (int ix = 0; ix < count; ix++) {
			if (mTopWidgetList.get(ix) == subwidget) {
				mTopWidgetList.remove(ix);
				break;
			}
		}
	}

	private ArrayList<MWidget> mTopWidgetList;
	private ISystemService mSystemService;
	private OnPrintListener mOnPrintListener;

	public ISystemService getSystemServiceInterface() {
		return mSystemService;
	}

	/**
	 * Linear search for the first top widget whose handle equals owner; returns null when none
	 * matches.
	 */
	public final MWidget getTopWidget(int owner) {
		MWidget widget;
		int ix, size;

		size = mTopWidgetList.size();
		for (ix = 0; ix < size; ix++) {
			widget = mTopWidgetList.get(ix);
			if (widget.getHandle() == owner) {
				return widget;
			}
		}

		return null;
	}

	/**
	 * Duplicates are not checked, so a widget added twice is listed twice.
	 */
	protected final void addTopWidget(MWidget widget) {
		mTopWidgetList.add(widget);
	}

	protected final void removeTopWidget(MWidget widget) {
		mTopWidgetList.remove(widget);
	}

	public MContext() {
		mHandle = 0;
		hAmcm = 0;
		logBuffer = new StringBuffer();
		param = null;
		guid = null;
		event = null;
		touchBind = null;

		mTopWidgetList = new ArrayList<MWidget>();
		mSystemService = null;
		mOnPrintListener = null;
	}

	public final int getHandle() {
		return mHandle;
	}

	public static String getErrorInfo(int error) {
		return _getErrorInfo(error);
	}

	public void setLogSwitch(int logLevel) {
		_setLogSwitch(logLevel);
	}
	
	/**
	 * Helpers are allocated and the service stored before the native call, and they stay set even
	 * if _create returns an error code. That code is returned unchanged.
	 */
	public int create(ISystemService sys_service) {
		guid = new MComDef.GUID();
		param = new MComDef.MWidgetCreateParam();
		event = new MMotionEvent();
		touchBind = new MWidget.MTouchBind();

		mSystemService = sys_service;
		return _create();
	}

	/**
	 * A widget's release may shrink the list. In that case size is refreshed and i steps back so
	 * the element shifted into slot i is not skipped. For example, with [A,B,C], if A removes
	 * itself then size becomes 2, i goes -1 then 0, and B is visited next. If the list does not
	 * shrink, i simply advances.
	 */
	public void release() {
		int size = mTopWidgetList.size();
		int i = 0;
		while (i < size) {
			mTopWidgetList.get(i).release();
			if (size > mTopWidgetList.size()) {
				size = mTopWidgetList.size();
				i--;
			}
			i++;
		}

		// The native context is destroyed only after every top widget has been released.
		_destroy();
	}

	public int registerUIFolder(String path) {
		return _registerUIFolder(path);
	}

	public void refreshUI() {
		 _refreshUI();
	}

	public int doStep() {
		return _doStep();
	}

	public int doCalculate() {
		return _doCalculate();
	}

	public void injectSysmessage(int msg_id, Object param1, Object param2) {
		_injectSysmessage(msg_id, param1, param2);
	}

	public void suspend(boolean release_resource) {
		_suspend(release_resource);
	}

	public int resume(Object nativeWindow) {
		return _resume(nativeWindow);
	}

	public void recoveropenGL() {
		 _recoveropenGL() ;
	}

	/**
	 * language id
	 */
	public int getCurrentLanguage() {
		return _getCurrentLanguage();
	}

	public boolean setCurrentLanguage(int lang_code) {
		return _setCurrentLanguage(lang_code);
	}

	/**
	 * widgetHandle is handed to native code as an out-parameter. A non-zero return gives null;
	 * otherwise the handle is resolved through MWidget.findWidget, which may also return null.
	 */
	public MWidget hitTest(int x, int y, Integer hitElement) {
		Integer widgetHandle = new Integer(0);
		int ret = _hitTest(x, y, widgetHandle, hitElement);
		if (widgetHandle != null && ret == 0) {
			return MWidget.findWidget(this, widgetHandle.intValue());
		}
		return null;
	}

	public MWidget getHitTest(Integer hitElement) {
		Integer widgetHandle = new Integer(0);
		int ret = _getHitTest(widgetHandle, hitElement);
		if (widgetHandle != null && ret == 0) {
			return MWidget.findWidget(this, widgetHandle.intValue());
		}
		return null;
	}

	public final int getTextureCacheLimit() {
		// Unboxing throws if native code returns null or a non-Integer.
		return ((Integer) _getProperty(AMUI_PROP_TEXTURECACHE)).intValue();
	}

	/**
	 * Zero or negative sizes return false without a native call.
	 */
	public final boolean setTextureCacheLimit(int max_size) {
		return (max_size > 0 && max_size <= Integer.MAX_VALUE) ? _setProperty(
				AMUI_PROP_TEXTURECACHE, new Integer(max_size)) : false;
	}

	public final int getResourceCacheLimit() {
		return ((Integer) _getProperty(AMUI_PROP_RESCACHE)).intValue();
	}

	public final boolean setResourceCacheLimit(int max_size) {
		return (max_size > 0 && max_size <= Integer.MAX_VALUE) ? _setProperty(
				AMUI_PROP_RESCACHE, new Integer(max_size)) : false;
	}

	/**
	 * 函数说明：
	 * 
	 * @param rendermode
	 *            [IN] 设置当前模式 rendermode=AMUI_RENDER_MODE_NORMAL 是2D模式
	 *            rendermode=AMUI_RENDER_MODE_REAL3D_MERGE 是3D裸眼合并模式
	 *            rendermode=AMUI_RENDER_MODE_REAL3D_SIDE_BY_SIDE 是3D裸眼并排模式
	 */
	public final boolean setRenderMode(int rendermode) {
		// Unlike the cache setters, the mode is passed without range checks.
		return _setProperty(AMUI_PROP_RENDERMODE,new Integer(rendermode));
	}
	
	public final int getRenderMode() {
		return ((Integer) _getProperty(AMUI_PROP_RENDERMODE)).intValue();
	}
	
	public final boolean setFPSLimit(int maxFPS, boolean autoAdapting) {
		return _setFPSLimit(maxFPS, autoAdapting);
	}

	public final boolean setEnableEGL(boolean bEnableEGL) {
		return _setProperty(AMUI_PROP_ENABLEEGL, new Boolean(bEnableEGL));
	}

	public final boolean getEnableEGL() {
		return ((Boolean) _getProperty(AMUI_PROP_ENABLEEGL)).booleanValue();
	}

	public final boolean setMessageRoute(int msgRoute) {
		return _setProperty(AMUI_PROP_MESSAGEROUTE, new Integer(msgRoute));
	}

	public final int getMessageRoute() {
		return ((Integer) _getProperty(AMUI_PROP_MESSAGEROUTE)).intValue();
	}

	public final boolean setMessageMatch(boolean msgMatch) {
		return _setProperty(AMUI_PROP_MESSAGEMATCH, new Boolean(msgMatch));
	}

	public final boolean getMessageMatch() {
		return ((Boolean) _getProperty(AMUI_PROP_MESSAGEMATCH))
				.booleanValue();
	}
	
	public final boolean getRenderFrame() {
		return ((Boolean) _getProperty(AMUI_PROP_RENDERFRAME))
				.booleanValue();
	}

	public final boolean setDither(boolean bEnableDither) {
		return _setProperty(AMUI_PROP_DITHER, new Boolean(bEnableDither));
	}

	public final boolean setOpenGLConfig(int[] config) {
		// The array is passed as-is, with no length check on the Java side.
		return _setProperty(AMUI_PROP_SETOPENGLCONFIG, config);
	}

	public final boolean setOpenGLQuality(int quality) {
		return _setProperty(AMUI_PROP_GLQUALITY, new Integer(quality));
	}

	public final boolean getScreenShotBitmap(MBitmap bitmap, MRect rect,
			boolean reverseRB, boolean reverseUD) {
		int ret = _getScreenShotBitmap(bitmap, rect, reverseRB, reverseUD);
		// Success means a native result of 0; the two flags are passed through unchanged.
		return (ret == 0);
	}

	public final boolean getSnapshot(MBitmap bitmap, MRect rect) {
		int ret = _getSnapshot(bitmap, rect);
		return (ret == 0);
	}

	public final int getFrameRate() {
		return _getFrameRate();
	}

	public final boolean cleanResourceCache() {
		// Cleaning goes through the property setter with the value 0 instead of a dedicated native
		// call.
		return _setProperty(AMUI_PROP_CLEANRESOURCECACHE, new Integer(0));
	}

	public final boolean getTouchActive() {
		return ((Boolean) _getProperty(AMUI_PROP_TOUCHACTIVE)).booleanValue();
	}
	
	public final OnPrintListener getOnPrintListener() {
		return mOnPrintListener;
	}

	public final void setOnPrintListener(OnPrintListener printListener) {
		// Passing null turns printLog into a no-op.
		mOnPrintListener = printListener;
	}
	
	public final boolean setFlickInterval(int interval) {
		return _setFlickInterval(interval);
	}
	
	public final boolean setDoubleTouchRadius(int radius) {
		return _setDoubleTouchRadius(radius);
	}

	public final boolean setDragRadius(int radius) {
		return _setDragRadius(radius);
	}

	public final boolean setSpeedCoefficient(int speedCoefficient) {
		return _setSpeedCoefficient(speedCoefficient);
	}
	
	/**
	 * Without a listener the buffer is silently dropped.
	 */
	public void printLog(StringBuffer log) {
		if (mOnPrintListener != null) {
			mOnPrintListener.onPrintLog(log);
		}
	}

	private native static String _getErrorInfo(int error);
	private native void _setLogSwitch(int logLevel);
	
	private native int _create();
	private native int _doStep();
	private native int _doCalculate();
	private native void _suspend(boolean release_resource);
	private native void _recoveropenGL();
	private native int _resume(Object nativeWindow);
	private native void _destroy();
	private native void _refreshUI();
	private native void _injectSysmessage(int msg_id, Object param1, Object param2);
	private native int _getCurrentLanguage();
	private native boolean _setCurrentLanguage(int lang_code);
	private native int _registerUIFolder(String path) ;
	private native int _hitTest(int x, int y, Integer widget, Integer hitElement);
	private native int _getHitTest(Integer widget, Integer hitElement);
	private native boolean _setProperty(int id, Object value);
	private native Object _getProperty(int id);
	private native int _getSnapshot(MBitmap bitmap, MRect rect);
	private native int _getScreenShotBitmap(MBitmap bitmap, MRect rect, boolean reverseRB, boolean reverseUD);
	private native int _getFrameRate();
	private native boolean _setFlickInterval(int interval);
	private native boolean _setDoubleTouchRadius(int radius);
	private native boolean _setDragRadius(int radius);
	private native boolean _setSpeedCoefficient(int speedCoefficient);
	private native boolean _setFPSLimit(int maxFPS, boolean autoAdapting);
}
