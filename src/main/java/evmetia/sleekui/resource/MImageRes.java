package evmetia.sleekui.resource;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.utils.MBitmap;

/**
 * This class is used to load resources, e.g. texture and bitmap.
 * 
 * The following pixel formats are supported:
 * <ul>
 * <li> MPAF_RGB16_R5G6B5,</li>
 * <li> MPAF_GRAY8,</li>
 * <li> MPAF_RGB24_R8G8B8,</li>
 * <li> MPAF_RGB32_A8R8G8B8,</li>
 * </ul>
 */
public abstract class MImageRes
{
    /**
     * RGB565 pixel type.
     */
    public static final int MPAF_RGB16_R5G6B5 = 1;
    
    /**
     * Gray pixel type.
     */
    public static final int MPAF_GRAY8 = 2;
    
    /**
     * RGB888 pixel type.
     */
    public static final int MPAF_RGB24_R8G8B8 = 3;
    
    /**
     * RGB8888 pixel type.
     */
    public static final int MPAF_RGB32_A8R8G8B8 = 4;
    
    /**
     * Get the global unique ID of a uilib. The ID identifies the uilib file
     * the resources are loaded from.
     * 
     * @return The target uilib file's global unique ID.
     */
    public abstract MComDef.GUID getGUID();
    
    /**
     * Static form of loadBitmapResource that loads from the uilib given by uilib_uid instead of
     * getGUID(). It returns null when context is null or when the native loader returns handle 0;
     * the native side is not called for a null context.
     */
    public static MBitmap loadBitmapResource(MContext context,
            MComDef.GUID uilib_uid, int res_id, int colorSpace)
    {
        MBitmap bmp = null;
        if (context != null)
        {
            // A handle of 0 means the native load failed. Any non-zero handle is wrapped in a new
            // MBitmap.
            int bitmap_handle = _loadBitmapResource(context.getHandle(), uilib_uid, res_id, colorSpace);
            if (bitmap_handle == 0)
                bmp = null;
            else
                bmp = new MBitmap(bitmap_handle, false, false);
        }
        return bmp;
    }

    /**
     * Load a single bitmap from an external resource file.
     * 
     * @param context The context.
     * @param resId The ID of the resource to be loaded.
     * @param colorSpace The target colour space of the loaded bitmap.
     * @see MContext
     * @return A reference to the loaded bitmap if succeeded otherwise null.
     */
    public final MBitmap loadBitmapResource(MContext context, int resId, int colorSpace)
    {
        MBitmap bmp = null;
        if (context != null)
        {
            // The uilib file is chosen by this instance's getGUID(), so each subclass decides
            // where its resources come from.
            int bitmap_handle = _loadBitmapResource(context.getHandle(), getGUID(), resId, colorSpace);
            if (bitmap_handle == 0)
                bmp = null;
            else
                bmp = new MBitmap(bitmap_handle, false, false);
        }
        return bmp;
    }
    
    /**
     * Unload a bitmap which created by {@link #loadBitmapResource loadBitmapResource}
     * @param context The context.
     * @param bmp A bitmap reference
     * @return -1 if the context is null, otherwise the result of the native unload.
     */
    public final int unloadBitmapResource(MContext context, MBitmap bmp)
    {
        // -1 marks a null context, and the native unload is skipped. Otherwise the native result
        // is returned unchanged.
        int ret = -1;
        if (context != null)
            ret = _unloadBitmapResource(context.getHandle(), bmp);
        return ret;
    }

    /**
     * Returns a native bitmap handle, or 0 on failure.
     */
    private static native int _loadBitmapResource(int context_handle, MComDef.GUID uilib_uid, int res_id, int colorSpace);
    private static native int _unloadBitmapResource(int context_handle, MBitmap bmp);
}
