/*
 * Defines string keys for optional home-screen features and a feature directory path on external
 * storage. isFeatureEnabled never reads the context or the key and returns only the caller's
 * default, so the default passed at each call site decides whether a feature is on.
 */
package com.motorola.mmsp.threed.motohome.util;

import android.content.Context;
import android.os.Environment;

public class FeatureSet {
    private static final boolean   USE_FS           = true;
    
    /**
     * Computed once when the class loads by appending a subdirectory with a trailing slash to the
     * external storage root, so a file name can be concatenated directly.
     */
    public static final String     HOME_FEATURE_DIR = Environment.getExternalStorageDirectory() + "/home-features/";
    
    public static final String     FTR_FPS_IN_PANEL_PREVIEWS           = "ftr_fps_in_panel_previews";
    public static final String     FTR_FAST_ANIM_IN_PANEL_PREVIEWS     = "ftr_fast_anim_in_panel_previews";
    public static final String     FTR_PROFILES_IN_PANEL_PREVIEWS      = "ftr_profiles_in_panel_previews";
    
    public final static String     FTR_CONFIGURABLE_HOTSEAT           = "ftr_conf_hotseat";
    public final static String     FTR_FLING_TO_TRASH                  = "ftr_fling_to_trash";
    public final static String     FTR_SCROLLABLE_ANIMATED_WIDGETS     = "ftr_scrollable_anim_widgets";

    public final static String     FTR_SWIPE_PERFORMANCE     			  = "ftr_swipe_performance";
    public final static String     FTR_PANEL_PREVIEWS                  = "ftr_panel_previews";
	
    // ----------------------------------------------------------------
    
    private final static String    FEATURE_PREFS       = "features";

    // Currently every feature simply reports the given default value.
    public static boolean isFeatureEnabled(
    		                               Context            context, 
    		                               String             feature,       /* feature: arbitrary string used to identify what's going on */
    		                               boolean            defaultValue   /* default value */
    		                              ){
        
    	// For example, isFeatureEnabled(ctx, FTR_PANEL_PREVIEWS, false) yields false, and the same
    	// call with true yields true.
    	return defaultValue;
    }
	
}
