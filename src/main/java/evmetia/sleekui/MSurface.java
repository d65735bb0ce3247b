/*
 * Represents a native rendering surface bound to a context, a UI library id and a resource id, in
 * one of the SURFACE_TYPE kinds. Outside subclasses, surfaces come from the static create methods.
 * Each of these clears any earlier binding for the same ids, binds through the matching native
 * call, and returns null on a null context or a nonzero bind result. After creation,
 * setGLCleanState, reset and changeScreen forward to native code with the handle of the context
 * passed in, while refresh uses the context stored at creation. An optional MBitmapCanvas supplies
 * the bitmap that lockDisplay and unlockDisplay bracket.
 */
package evmetia.sleekui;

import evmetia.sleekui.MComDef.GUID;
import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

public class MSurface {
	public final static int SURFACE_TYPE_UNKNOWN = -1;
	public final static int SURFACE_TYPE_OPENGLES1_NATIVE = 0;
	public final static int SURFACE_TYPE_OPENGLES1_BUFFER = 1;
	public final static int SURFACE_TYPE_OPENGLES2_NATIVE = 2;
	public final static int SURFACE_TYPE_OPENGLES2_BUFFER = 3;
	public final static int SURFACE_TYPE_BITMAP_BUFFER = 4;	
	private int mType = SURFACE_TYPE_UNKNOWN;
	protected MContext mContext;
	protected int mRes_id;
	protected MComDef.GUID mUIlib_id;
	protected int glCleanState;
	protected int alpha;
	private MBitmapCanvas mBitmapCanvas;
	
	public final static int AMUI_CLEANSTATE_ON = 0x0;			//clear screen	
	public final static int AMUI_CLEANSTATE_OFF = 0x1;			//don't clear screen
	
	protected MSurface (MContext context, GUID UIlib_id, int res_id, int type) {
		mType = type;
		mContext = context;
		mUIlib_id = UIlib_id;
		mRes_id = res_id;
	}
	
	/**
	 * Lets a caller supply the bitmap drawn into: lock hands it out and unlock releases it.
	 * lockDisplay and unlockDisplay call these only when a canvas is set.
	 */
	public interface MBitmapCanvas {
		public MBitmap lock();
		public void unlock();
	}	
	
	public void setBitmapCanvas(MBitmapCanvas bitmapCanvas) {
		mBitmapCanvas = bitmapCanvas;
	}
	
	public MBitmapCanvas getMBitmapCanvas() {
		return mBitmapCanvas;
	}
	
	/**
	 * Returns null when no canvas is set, so callers must check the result before drawing.
	 */
	protected MBitmap lockDisplay() {
		return mBitmapCanvas == null ? null:mBitmapCanvas.lock();
	}
	
	protected void unlockDisplay() {
		if(mBitmapCanvas != null) mBitmapCanvas.unlock();
	}
	
	public final int getType() {
		return mType;
	}
	
	public static MSurface create(MContext context, MComDef.GUID UIlib_id, int res_id)
	{
		MSurface surface = null;
		if (context == null) return surface;
		surface =  new MSurface(context, UIlib_id, res_id, SURFACE_TYPE_BITMAP_BUFFER);
		// Unbinding first clears whatever is bound under the same context handle, library id and
		// resource id. It runs before the bind is attempted, whatever the bind's outcome.
		surface._unbindSurface(context.getHandle(), UIlib_id, res_id);
		
		int ret = surface._bindSurface(context.getHandle(), UIlib_id, res_id);
		
		if(ret != 0) 
			return null;
		else
			return surface;	
	}

	public static MSurface createOpenGLv1(MContext context, GUID UIlib_id, int res_id, MRect pointOfView, Object window_handle, int render_target)
	{
		MSurface surface = null;
		if (context == null) return surface;
		surface =  new MSurface(context, UIlib_id, res_id, SURFACE_TYPE_OPENGLES1_NATIVE);
		surface._unbindSurface(context.getHandle(), UIlib_id, res_id);
		
		int ret = surface._bindSurfaceOpenGLv1(context.getHandle(), UIlib_id, res_id, pointOfView, window_handle, render_target, null);
		
		if(ret != 0) 
			return null;
		else
			return surface;
	}
	
	public static MSurface createOpenGLv1(MContext context, GUID UIlib_id, int res_id, MRect pointOfView, MBitmap bmp)
	{
		MSurface surface = null;
		if (context == null) return surface;
		surface =  new MSurface(context, UIlib_id, res_id, SURFACE_TYPE_OPENGLES1_BUFFER);
		surface._unbindSurface(context.getHandle(), UIlib_id, res_id);
		
		// The off-screen variant renders into bmp. Its window handle is the int 0 autoboxed to an
		// Integer and its render target is 0, while the on-screen variant passes null for the
		// bitmap.
		int ret = surface._bindSurfaceOpenGLv1(context.getHandle(), UIlib_id, res_id, pointOfView, 0, 0, bmp);
		
		if(ret != 0) 
			return null;
		else
			return surface;	
	}

	public static MSurface createOpenGLv2(MContext context, GUID UIlib_id, int res_id, MRect pointOfView, Object window_handle, int render_target)
	{
		MSurface surface = null;
		if (context == null) return surface;
		surface =  new MSurface(context, UIlib_id, res_id, SURFACE_TYPE_OPENGLES2_NATIVE);
		surface._unbindSurface(context.getHandle(), UIlib_id, res_id);
	
		int ret = surface._bindSurfaceOpenGLv2(context.getHandle(), UIlib_id, res_id, pointOfView, window_handle, render_target, null);
		
		if(ret != 0) 
			return null;
		else
			return surface;	
	}
	
	public static MSurface createOpenGLv2(MContext context, GUID UIlib_id, int res_id, MRect pointOfView, MBitmap bmp)
	{
		MSurface surface = null;
		if (context == null) return surface;
		surface =  new MSurface(context, UIlib_id, res_id, SURFACE_TYPE_OPENGLES2_BUFFER);
		surface._unbindSurface(context.getHandle(), UIlib_id, res_id);
		
		int ret = surface._bindSurfaceOpenGLv2(context.getHandle(), UIlib_id, res_id, pointOfView, 0, 0, bmp);
		
		if(ret != 0) 
			return null;
		else
			return surface;
	}
		
	//set gl background clean state,and alpha if cleanState == AMUI_CLEANSTATE_OFF and UI as backgound
	//extraClean if this uiscene as background, and the need to clear UI display
	public int setGLCleanState(MContext context, int cleanState, int alpha, int extraClean)
	{
		if (context == null) return 0;
		
		// Both values are stored before the native call, so they reflect the request even if the
		// native call returns an error. A null context returns 0 and stores nothing.
		this.alpha = alpha;
		this.glCleanState = cleanState;
		
		return _setGLCleanState(context.getHandle(), cleanState, alpha, extraClean);
	}
	
	public int reset(MContext context, Object surface)
	{
		if (context == null) return 0;
		
		return _reset(context.getHandle(), surface);
	}
	
	public void refresh()
	{
		// Uses the context stored at creation rather than a parameter.
		if(mContext != null)
			mContext.refreshUI();
	}
	
	/**
	 * As in setGLCleanState and reset, a null context returns 0 without reaching native code, so a
	 * result of 0 does not by itself mean the native call ran.
	 */
	public int changeScreen(MContext context, MRect pointOfView, float fScaleX,float fScaleY)
	{
		if (context == null) return 0;
		
		return _changeScreen(context.getHandle(), pointOfView, fScaleX, fScaleY);
	}

	private native int _bindSurface(int handle, GUID UIlib_id, int res_id);
	private native void _unbindSurface(int handle, GUID UIlib_id, int res_id);
	private native int _bindSurfaceOpenGLv1(int handle, GUID UIlib_id, int res_id, MRect pointOfView, Object window_handle, int render_target ,MBitmap bmp);
	private native int _bindSurfaceOpenGLv2(int handle, GUID UIlib_id, int res_id, MRect pointOfView, Object window_handle, int render_target, MBitmap bmp);
	private native int _setGLCleanState(int handle, int cleanState, int alpha, int extraClean);
    private native int _reset(int handle, Object surface);
	private native int _changeScreen(int handle, MRect rect, float fScaleX,float fScaleY);

}
