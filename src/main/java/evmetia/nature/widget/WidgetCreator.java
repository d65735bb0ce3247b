package evmetia.nature.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import evmetia.sleekui.MContext;
import evmetia.sleekui.MWidget;

/**
 * Describes one widget type for the launcher: where its resources are, its layout size and span,
 * its icon and label, and a factory for its ThreeDWidget.
 */
public abstract class WidgetCreator {
    protected int mUIWidth = 0;
    protected int mUIHeight = 0;
    
    /**
     * The icon stays null until setWidgetIcon is called. Its getter and setter are final, so
     * subclasses cannot change how it is stored.
     */
    protected Drawable mIcon = null;
    /**
     * These ids stay 0 unless a subclass assigns them. getWidgetIconId and getPreviewImageId
     * return them as they are.
     */
    protected int mWidgetIconId = 0;
    
	protected int mPreviewImageId = 0;
    
    /** 
     * Constructor of WidgetCreator.
     */
    public WidgetCreator(){
        // The default UI size is 1024x600, not the 480x800 that ThreeDWidget uses. Subclasses can
        // set their own values.
        mUIWidth = 1024;
        mUIHeight = 600;
    }
    
    /** 
     * Get the directory of widget resource.
     *
     * @return String
     */
    public abstract String getResDir();
    
    /** 
     * Get the directory of widget resource for landscape.
     *
     * @return String
     */
    public abstract String getResDir_land();
    
    /** 
     * Get resource file name.
     *
     * @return String[]
     */
    public abstract String[] getRes();
    
    /** 
     * Get resource file name for landscape.
     *
     * @return String[]
     */
    public abstract String[] getRes_land();
    
    /** 
     * Constructs a new instance of the implementer's ThreeDWidget.
     *
     * @param activity: the current activity
     * @param context: the context of sleek ui
     * @param parent: the parent view, might be null
     * @return ThreeDWidget
     */
    public abstract ThreeDWidget create(Activity activity, MContext context, MWidget parent);
    
    /** 
     * Get the class name of the add Tab.
     *
     * @param void
     * @return String
     */
    public abstract String getCreatorName();
    
    /** 
     * Get the total LayoutWidth.
     *
     * @param devWidth: the Width of the device
     * @return int
     */
    public abstract int getLayoutWidth(int devWidth);
    
    /** 
     * Get the total LayoutHeight.
     *
     * @param devHeight: the Height of the device
     * @return int
     */
    public abstract int getLayoutHeight(int devHeight);
    
    /** 
     * Get the span<X Y>.
     *
     * @param void
     * @return int[]
     */
    public abstract int[] getSpanXY();
    
    /** 
     * Get the Broadcast.
     *
     * @param void
     * @return ComponentName: to Get the name of the Broadcast
     */
    public abstract ComponentName getPrivider();
    
    /** 
     * Get the icon name.
     *
     * @param void
     * @return String: just like  cn2e  
     */
    public abstract String getWidgetIconName();
    
    /** 
     * Get the icon.
     *
     * @param void
     * @return Drawable
     */
    public final Drawable getWidgetIcon(){
        return mIcon;
    }
    
    /** 
     * Set the icon.
     *
     * @param icon: Drawable
     * @return void
     */
    public final void setWidgetIcon(Drawable icon){
        mIcon = icon;
    }
    
    /** 
     * Get the iconId
     *
     * @param context: Context 
     * @return int
     */
    public int getWidgetIconId(Context context){
        return mWidgetIconId;
    }
    
    /** 
     * Get the widget name/label
     *
     * @param void
     * @return String
     */
    public abstract String getLabel();
    
    /** 
     * Get the widget name/label
     *
     * @param context: to Load the Resource file
     * @return String
     */
    public String getLabel(Context context) {
    	// This returns null by default. It does not fall back to getLabel(), so a subclass that
    	// wants a context-based label must override it.
    	return null;
    }
    
    /** 
     * Get the preview image ID
     *
     * @param context: the context
     * @return int
     */
    public int getPreviewImageId(Context context) {
    	return mPreviewImageId;
    }
    
    /** 
     * Get the resource path
     *
     * @param context: the context
     * @return String
     */
    public String getResDir(Context context) {
		// The Context overloads pass through to the abstract versions without using the context.
		// Override them to resolve paths through the context.
		return getResDir();
	}
    
    /** 
     * Get the resource path for landscape
     *
     * @param context: the context
     * @return String
     */
	public String getResDir_land(Context context) {
		return getResDir_land();
	}
	
    /** 
     * Get the resource file name
     *
     * @param context: the context
     * @return String[]
     */
	public String[] getRes(Context context) {
		return getRes();
	}
	
    /** 
     * Get the resource file name for landscape
     *
     * @param context: the context
     * @return String[]
     */
	public String[] getRes_land(Context context) {
		return getRes_land();
	}
    
   }
