package com.motorola.mmsp.threed.motohome;

/**
 * 
 * Description: it is used to notify that the selected gallery item has been
 * changed
 */
public interface OnGalleryChangeListener {

    /**
     * onGalleryChange: callback invoked when the selected item changes.
     * 
     * @param selectItem index of the newly selected item
     */
    void onGalleryChange(int selectItem);
}
