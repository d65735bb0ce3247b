package evmetia.sleekui.resource;

import evmetia.sleekui.MComDef;

/**
 * The message resources of one uilib; the subclass names the uilib by its GUID.
 */
public abstract class MMessageRes
{
    /**
     * Get the global unique ID of a uilib. The ID identifies the uilib file
     * the messages are loaded from.
     * 
     * @return The target uilib file's global unique ID.
     */
    public abstract MComDef.GUID getGUID();
}
