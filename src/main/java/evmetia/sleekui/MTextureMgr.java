/*
 * Forwards texture-cache operations (load, unload, size limit, usage and count queries) to native
 * code, passing the handle of the context given at construction with each call.
 */
package evmetia.sleekui;

import evmetia.utils.MBitmap;

public class MTextureMgr {

	private MContext context = null;
	
	/**
	 * The context is not checked, so a null one makes every method throw NullPointerException when
	 * it calls getHandle.
	 */
	public MTextureMgr (MContext context) {
		this.context = context;
	}
	
	public final int load(MBitmap bitmap, boolean bNeedRelease) {
		return _load(context.getHandle(), bitmap, bNeedRelease);
	}
	
	public final int unload(int resId) {
		return _unload(context.getHandle(), resId);
	}
	
	public final int setSizeLimit(int sizeLimit) {
		return _setSizeLimit(context.getHandle(), sizeLimit);
	}
	
	public final int getSize() {
		return _getSize(context.getHandle());
	}
	
	public final boolean isUsedTexture(int resId)
	{
		return _isUsedTexture(context.getHandle(), resId);
	}
	
	public final int getTextureCount()
	{
		return _getTextureCount(context.getHandle());
	}
	
	private native boolean _isUsedTexture(int handle, int resId);
	private native int _load(int handle, MBitmap bitmap, boolean bNeedRelease);
	private native int _unload(int handle, int resId);
	private native int _setSizeLimit(int handle, int size);
	private native int _getSize(int handle);
	private native int _getTextureCount(int handle);
}
