/*
 * An image slot in the hot seat bar that acts as a drop target. Its position comes from a styled
 * attribute. Only application items are accepted. A drop converts an ApplicationInfo into a
 * ShortcutInfo and then either shows a confirmation dialog or replaces the slot directly,
 * depending on a stored preference. replace updates the database and rebinds the slot, which loads
 * the icon. During a drag, the view's on-screen rectangle and an accept or reject code are passed
 * to the DragController.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;

public class HotSeat extends ImageView implements DropTarget {

    private static final String LOG_TAG = "Home/HotSeat";
	private int mPosition = 0;
	private ItemInfo mItemInfo;
	private DragController mDragController;
	private IconCache mIconCache;
	private Context mContext;

    public static final int CONTAINER_HOTSEAT_MAXITEMS = 3;

    public HotSeat(Context context) {
        super(context);
        this.mContext = context;
    }
    
    public HotSeat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the first attribute of the HotSeat styleable, defaulting to 0; this position is
		// the slot index saved with the item.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HotSeat,defStyle,0);
		mPosition = a.getInt(0, 0);
		a.recycle();
        this.mContext = context;

	}

    public HotSeat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }
    
    public void setIconCache(IconCache iconCache){
    	mIconCache = iconCache;
    }
    
    /**
     * Overrides View.getTag so callers such as HotSeatAlertDialog receive the bound item rather
     * than a tag set with setTag.
     */
    public Object getTag(){
    	return mItemInfo;
    }
    
    /**
     * Only itemType 0 is bound, which is the same type canAccept allows; any other type is logged
     * and then throws.
     */
    void bindItem(ItemInfo item) {
    	mItemInfo = item;
        switch (mItemInfo.itemType) {
        case 0: // application
        	validateAndLoadIcon();
            break;
        default:
            Log.d(LOG_TAG, "Unexpected ItemInfo: " + item);
            throw new IllegalArgumentException("Binding a non application");
        }
    }
    
	public int getPosition(){
		return mPosition;
	}

    /**
    * Goes to the Package Manager and test if the Application associated with the shortcut is valid.
    * If not valid, it replaces with an generic icon.
    * If valid, it tries to load the application icon.
    */
    void validateAndLoadIcon() {

        // The cast relies on the bound item being a ShortcutInfo; onDrop converts ApplicationInfo
        // items before they get here.
        ShortcutInfo info = (ShortcutInfo) mItemInfo;
        PackageManager pm = mContext.getPackageManager();

        if (info != null) {
            // Resolving the intent checks whether its target activity is still installed.
            final ResolveInfo resolveInfo = info.intent == null ? null : pm.resolveActivity(info.intent, 0);
            // Components in the "com.android.stk" package skip the resolve check and always take
            // the cached icon.
            if(info.intent != null && info.intent.getComponent() != null
                    && info.intent.getComponent().getPackageName().equals("com.android.stk")){
                // Without an icon cache the image is left unchanged.
                if (mIconCache != null) {
                    setImageBitmap(info.getIcon(mIconCache));
                }
            }else
            if (resolveInfo == null || info.intent == null
                                    || info.intent.getComponent() == null
                                    || info.intent.getComponent().equals("")) {
                setImageResource(R.drawable.ic_launcher_app_missing);
            } else {
                if (mIconCache != null) {
                    setImageBitmap(info.getIcon(mIconCache));
                }
            }
        }
    }
    
    /**
     * Sets the DragController used to show the drop zone indication.
     */
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }
    
    /**
     * Replaces the item bound to this hot seat with another one.
     * @param item - ItemInfo representing the new item
     */
    public void replace(ItemInfo item) {
    	// For an empty slot, any database rows for container -200 at this position in the current
    	// profile are removed, and the in-memory list entry for this position is replaced.
    	if(mItemInfo == null){
    		Log.d(LOG_TAG, "hotseat--replace--null");
    		WorkspaceModel.deleteHotSeatItems(mContext, -200, mPosition,ProfileUtils.getCurrentProfile(mContext));
    		WorkspaceModel.replaceHotSeatItemInArrayList(item, mPosition);
    	}
        Log.d(LOG_TAG,"hotseat--replace---mPosition=="+mPosition+"mItemInfo ==" + mItemInfo + " item.id ==" + item.id);
        // The old item is deleted only if its id differs; the same item dropped again is just
        // moved.
        if (mItemInfo != null && mItemInfo.id != item.id) {
            WorkspaceModel.deleteItemFromDatabase(mContext, mItemInfo);
        }
        // Saves the item under container -200, the same value used in the delete above, with
        // mPosition as its slot.
        WorkspaceModel.addOrMoveItemInDatabase(mContext, item, -200L, -1,
                mPosition, -1);
        bindItem(item);
    }
    
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    	// Items dragged from the app list arrive as ApplicationInfo; they are wrapped because
    	// validateAndLoadIcon and the dialog both need a ShortcutInfo.
    	ItemInfo item = (ItemInfo) dragInfo;
    	
    	if (item instanceof ApplicationInfo){
            item = new ShortcutInfo((ApplicationInfo) item);
    	}

    	// Unless the "don't ask" preference is set, the dialog decides, and its positive button
    	// notifies the drag source and calls replace. Otherwise the slot is replaced at once and
    	// onDropCompleted is not called here.
    	if (!HotSeatAlertDialog.isChecked(mContext)) {
            HomeActivity.getHotSeatAlertDialog().show(this, (ShortcutInfo) item, source);
        } else {
            replace(item);
        }
    }
    
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // 1 marks an accepted drop, 2 a rejected one
        setDropZoneIndication(canAccept(dragInfo) ? 1 : 2);
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setDropZoneIndication(0);
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return canAccept(dragInfo);
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        // No drop location is estimated for this target.
        return null;
    }
    
    /**
     * @param dragInfo - ItemInfo
     * @return true - if it is a compatible dragInfo.
     */
    static boolean canAccept(Object dragInfo) {
        // Null returns false; any object that is not an ItemInfo throws ClassCastException at this
        // cast.
        ItemInfo info = (ItemInfo) dragInfo;
        if (info == null) {
            return false;
        }
        switch (info.itemType) {
        case 0: // application
            return true;
        }
        return false;
    }
    
    /**
     * Converts the view bounds to screen coordinates. For example, a 96x96 view at screen (10,700)
     * gives the rectangle (10,700)-(106,796). setDragController must have been called first.
     */
    private void setDropZoneIndication(int type) {
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        
        int[] surfaceOrigin = new int[2];
        getLocationOnScreen(surfaceOrigin);
        rect.offset(surfaceOrigin[0], surfaceOrigin[1]);
        
        mDragController.setTargetRect(type, rect);
    }
}
