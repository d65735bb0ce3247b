package com.motorola.mmsp.threed.motohome;

/**
 * Represents a folder.
 */
public class FolderInfo extends ItemInfo {

    /**
     * Whether the folder is open.
     */
    boolean opened;

    /** 
     * The folder's title.
     */
    CharSequence title;
}
