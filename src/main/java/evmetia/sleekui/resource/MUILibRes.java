package evmetia.sleekui.resource;

import evmetia.sleekui.MCamera;
import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;

/**
 * This class is used to load ui resource, e.g.camera.
 */
public abstract class MUILibRes
{
    /**
     * Get the global unique ID of a uilib. The ID identifies the uilib file
     * the resources are loaded from.
     * 
     * @return The target uilib file's global unique ID.
     */
    public abstract MComDef.GUID getGUID();

    /**
     * Load camera from ui resource
     * @param context The context.
     * @param res_id the target camera's elem_id, elem_type should be eUI_ELEM_CAMERA
     * @return the loaded camera , null if failed
     */
    final MCamera loadCamera(MContext context, int res_id)
    {
        // context is dereferenced with no null check, so a null context throws NullPointerException
        // here. MImageRes returns null instead.
        return _loadCamera(context.getHandle(), getGUID(), res_id);
    }

    /**
     * Instance native method, unlike the static natives in MImageRes.
     */
    private native MCamera _loadCamera(int context_handle, MComDef.GUID uilib_uid, int res_id);
}
