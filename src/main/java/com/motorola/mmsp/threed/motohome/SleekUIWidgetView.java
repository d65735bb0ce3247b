/*
 * Stands in the workspace layout for a 3D widget drawn elsewhere, turning this view's layout,
 * visibility and touches into calls on the attached ThreeDWidget. setSleekUIWidget registers the
 * view for the widget's create, destroy and setting callbacks. onCreate with isFinish calls init,
 * and only after both init and a first onLayout have run does moveTo pass positions on to the
 * widget. moveTo converts layout coordinates by adding the parent panel's left, subtracting the
 * workspace scroll, centering the widget's layout area and scaling from device to UI pixels.
 * Setting changes are stored in the view's SleekUIWidgetInfo tag and written through
 * WorkspaceModel.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.motorola.mmsp.threed.util.dnd.DragController;

import evmetia.nature.widget.ThreeDWidget;
import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

public class SleekUIWidgetView extends ImageView implements
        ThreeDWidget.OnCreateListener, ThreeDWidget.OnDestroyListener, ThreeDWidget.OnSettingChangedListener {

    private String TAG = "SleekUIWidgetView";

    private SleekUIHost mSleekUIHost = null;
    private HomeActivity mLauncher = null;
    private ThreeDWidget mWidget = null;
    /**
     * Set by the first onLayout that runs while the host surface exists. Together with mIsInit it
     * gates moveTo.
     */
    private boolean mIsLayout = false;
    /**
     * Set by init once the widget reports that creation has finished.
     */
    private boolean mIsInit = false;
    private MBitmap mScreenShot = null;
    private MRect mScreenShotRect = null;
    /**
     * While true, moveTo ignores calls made without drawBitmap, so layout passes do not move the
     * widget.
     */
    private boolean mDragging = false;
    /**
     * Either this flag or mLetWidgetInvisible keeps the widget hidden. onLayout then calls hide,
     * and setVisibility(VISIBLE) skips show.
     */
    private boolean mWorkspaceiconDragging = false;
    private boolean mLetWidgetInvisible = false;
    /**
     * One-shot copy of mLetWidgetInvisible used by the next onDraw, which calls setVisible(false)
     * once and then clears it.
     */
    private boolean mLetWidgetInvisible_tmp = false;

    public SleekUIWidgetView(Context context) {
        super(context);
    }

    public SleekUIWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleekUIWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSleekUIManager(SleekUIHost sleekUIManager) {
        mSleekUIHost = sleekUIManager;
    }

    void setLauncher(HomeActivity launcher) {
        mLauncher = launcher;
    }

    /**
     * Registers this view as the create, destroy and setting listener, so onCreate, onDestroy and
     * the onSettingChanged methods receive this widget's events.
     */
    void setSleekUIWidget(ThreeDWidget widget) {
        mWidget = widget;
        if (mWidget != null) {
            mWidget.setCreateListener(this);
            mWidget.setDestroyListener(this);
            mWidget.setSettingChangedListener(this);
        }
    }

    public ThreeDWidget getSleekUIWidget() {
        return mWidget;
    }

    /**
     * Called from onCreate. If layout has already happened, init shows the widget at the
     * layout-param position now. Otherwise the first onLayout does this, because mIsInit is
     * already set.
     */
    private void init() {
        mIsInit = true;
        if (mWidget != null) {
            if (mIsLayout) {
                WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) getLayoutParams();
                int x = lp.x;
                int y = lp.y;
                mWidget.show();
                // Passes the raw layout-param position, because moveTo without drawBitmap adds the
                // panel offset and the scroll itself.
                moveTo(x, y, false);
            }
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the host surface is gone, the whole layout is skipped, including super.onLayout.
        // mIsLayout therefore keeps its old value and the widget is not moved.
        if (mSleekUIHost != null && !mSleekUIHost.getSurfaceStatus()) {
            Log.d(TAG, "current surface destroyed, so return");
            return;
        }
        super.onLayout(changed, l, t, r, b);
        mIsLayout = true;

        if (mWidget != null && mIsInit) {
            WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) getLayoutParams();
            int x = lp.x;
            int y = lp.y;
            // Dragging a workspace icon or the invisible flag hides the widget, but it is still
            // repositioned so it shows at the right place later.
            if(mWorkspaceiconDragging || mLetWidgetInvisible){
            	mWidget.hide();            	
            }else{
            	mWidget.show();
            }
            moveTo(x, y, false);
        }

		// Reads the optional string resource main_menu_orientation by name. getIdentifier returns
		// 0 when the resource is absent, which leaves the empty string and takes the
		// non-horizontal branch.
		String scroll_horizontal = "";
		int id = mLauncher.getResources().getIdentifier("main_menu_orientation", "string", mLauncher.getPackageName() );
		if (id != 0) {
			scroll_horizontal = mLauncher.getResources().getString(id);
		}
		// With horizontal paging, only the view on the current workspace screen reports its bounds
		// to the drag controller, so views on other screens do not replace them. Otherwise every
		// layout pass reports its bounds.
		if("horizontal".equals(scroll_horizontal)){
	        WorkspacePanelView paneView = (WorkspacePanelView) getParent();                
	        // Returns early when the view is not yet attached to a panel, or the panel not yet to
	        // a workspace.
	        if(paneView == null) return;	        
	        	WorkspaceView spaceView = (WorkspaceView) paneView.getParent();	        	
	        	if(spaceView == null) return;
	        	int currentIndex = mLauncher.getCurrentWorkspaceScreen();
	        	int index = spaceView.indexOfChild(paneView);
	        	if(currentIndex == index){
	    	        DragController dragController = mLauncher.getDragController();
	    	        if(dragController != null){
	    	        	dragController.setWidgetDragViewRect(l,t,r,b);
	    	        }		
	        	}			
		}else{
	        DragController dragController = mLauncher.getDragController();
	        if(dragController != null){
	        	dragController.setWidgetDragViewRect(l,t,r,b);
	        }		
		}

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (mWidget == null) {
            return super.onTouchEvent(ev);
        }

        // get widget touch type
        int touchType = mWidget.getTouchType();
        boolean res = true;
        // With no host, or touch type 0, the widget takes no touches and the event is handled as a
        // plain ImageView.
        if ((mSleekUIHost == null) || (touchType == 0)) {
        	res = super.onTouchEvent(ev);
        	Log.d("sleekUIwidgetview", " onTouch res =" + res);
            return res;
        }
        int layout_width_ = mWidget.getLayoutWidth(mSleekUIHost.mDevWidth);
        int layout_height_ = mWidget.getLayoutHeight(mSleekUIHost.mDevHeight);

        // get the rect of the widget's layout area, centered in this view
        int v_height = getHeight();
        int v_width = getWidth();

        // Centers the widget's layout area in this view. For example, a 300-wide view with a
        // 200-wide layout gives left_top_x = 50, so the area spans x 50 to 250.
        int left_top_x = (v_width - layout_width_) / 2;
        int left_top_y = (v_height - layout_height_) / 2;
        Rect widgetArea = new Rect(left_top_x, left_top_y, left_top_x
                + layout_width_, left_top_y + layout_height_);

        // forward the touch to the host when it is inside the widget area
        // or a widget touch is already in progress
        float event_x = ev.getX();
        float event_y = ev.getY();

        // A nonzero touch type stored on the launcher means a widget gesture has begun. Moves and
        // the final up or cancel then still reach the host after the finger leaves the area.
        if (widgetArea.contains((int) event_x, (int) event_y)
                || mLauncher.getSleekUIWidgetTouchType() != 0) {

            int action = ev.getAction();
            switch (action) {
            // DOWN records the touch type on the launcher and clears its dragging flag. UP and
            // CANCEL reset both, which ends the gesture.
            case MotionEvent.ACTION_DOWN:
                mLauncher.setSleekUIWidgetTouchType(touchType);
                mLauncher.setDraggingSleekUIWidget(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLauncher.setSleekUIWidgetTouchType(0);
                mLauncher.setDraggingSleekUIWidget(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that come before the launcher marks a widget drag are handled by the view
                // alone and not sent to the host.
                if (!mLauncher.isDraggingSleekUIWidget()) {
                    res = super.onTouchEvent(ev);
                    return res;
                }
                break;
            }
            // The host receives a copy placed at the raw screen coordinates, which leaves ev
            // unchanged for super.onTouchEvent.
            MotionEvent e = MotionEvent.obtain(ev);
            float x = ev.getRawX();
            float y = ev.getRawY();
            e.setLocation(x, y);

            mSleekUIHost.onTouchEvent(e);
            res = super.onTouchEvent(ev);
            Log.d("sleekUIwidgetview", " onTouch res =" + res);
            return res;
        } else {
            res = super.onTouchEvent(ev);
            Log.d("sleekUIwidgetview", " onTouch res =" + res);
            return res;
        }
    }

    /**
     * Reports the top-left of the centered layout area rather than of the view. When
     * mMustAdjustPos is set, y is raised by the device height minus the UI height. Without a
     * widget, the view's own top-left is reported.
     */
    public void getLocationOnScreen(int[] location) {
        super.getLocationOnScreen(location);
        if (mWidget == null) {
            return;
        }

        int layout_width_ = mWidget.getLayoutWidth(mSleekUIHost.mDevWidth);
        int layout_height_ = mWidget.getLayoutHeight(mSleekUIHost.mDevHeight);

        int v_height = getHeight();
        int v_width = getWidth();

        int left_top_x = (v_width - layout_width_) / 2;
        int left_top_y = (v_height - layout_height_) / 2;

        // Example: a 300 by 300 view at screen (100, 200) with a 200 by 100 layout area reports
        // (150, 300).
        location[0] += left_top_x;
        location[1] += left_top_y;

        if (mSleekUIHost.mMustAdjustPos) {
            location[1] -= (mSleekUIHost.mDevHeight - mSleekUIHost.mUIHeight);
        }
    }

    /**
     * Copies the view's visibility onto the widget. VISIBLE shows it only when neither the
     * icon-drag flag nor the invisible flag is set, and any other value hides it.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mWidget != null) {
            if (visibility == VISIBLE) {
            	if(!mWorkspaceiconDragging && !mLetWidgetInvisible){
            		mWidget.show();
            	}
            } else {
                mWidget.hide();
            }
        }
    }

    public void setDragging(boolean dragging) {
        mDragging = dragging;
    }
    
    public void setWorkspaceiconDragging(boolean dragging){
    	mWorkspaceiconDragging = dragging;
    }
    
    /**
     * Sets both flags. The lasting flag keeps later layouts and setVisibility from showing the
     * widget, and the one-shot flag makes the next onDraw call setVisible(false).
     */
    public void setLetWidgetInvisible(boolean invisible){
    	Log.d(TAG,"setLetWidgetInvisible, invisible=" + invisible);
    	mLetWidgetInvisible = invisible;
    	mLetWidgetInvisible_tmp = invisible;
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	Log.d(TAG,"onDraw,mLetWidgetInvisible_tmp=" + mLetWidgetInvisible_tmp);
    	super.onDraw(canvas);

    	if(mLetWidgetInvisible_tmp){
			if(mWidget != null){
				mWidget.setVisible(false);
			}
			// Cleared after use, so later draws do not call setVisible again until
			// setLetWidgetInvisible sets the flag once more.
			mLetWidgetInvisible_tmp = false;	
		}     
    }	
    
    /**
     * Returns false when nothing could be sent: init, layout, the widget or a parent is missing,
     * or a drag is in progress without drawBitmap. Returns true once the call is handled,
     * including when the view lies off-screen and is set to GONE. With drawBitmap true, the panel
     * left and workspace scroll are not applied, so the caller's x and y must already include
     * them.
     */
    public boolean moveTo(int x, int y, boolean drawBitmap) {
        if (!mIsInit || !mIsLayout || mWidget == null) {
            return false;
        }
        if (mDragging && !drawBitmap) {
            return false;
        }
        if (!drawBitmap) {
            View v = (View) getParent();
            if (v == null) {
                return false;
            } else if (v == this) {
                return false;
            }
            View vWorkspace = (View) v.getParent();
            if (vWorkspace == null) {
                return false;
            }
            int scroll_x = vWorkspace.getScrollX();
            int scroll_y = vWorkspace.getScrollY();
            // Example: layout x 40 on a panel whose left is 960, with the workspace scrolled to
            // 960, gives x 40 on the visible screen.
            x += v.getLeft() - scroll_x;
            y -= scroll_y;
        }
        WorkspacePanelView panel = (WorkspacePanelView) getParent();
        if (null == panel) {
            return false;
        }

        // A view wholly left of 0, or starting beyond the device width, is set to GONE and the
        // widget is not moved. The same test is made for y further down.
        if ((x + this.getWidth()) < 0 || x > mSleekUIHost.mDevWidth) {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
            return true;
        }
        // An open folder hides the view. Otherwise the view is made visible, but the widget itself
        // is hidden while the workspace reports a widget drag and this call is not drawing a
        // bitmap.
        if(panel.getFolderOpenedFlag()){	
        	// workspace folder is opened and hide sleekuiwidget
        	setVisibility(INVISIBLE);	
        }else{
        	setVisibility(VISIBLE);	
        	if(mLauncher.getWorkspace().isSleekUIWidgetDragged() && !drawBitmap){
        		mWidget.setVisible(false);	
        	}
        }
        if ((y + this.getHeight()) < 0 || y > mSleekUIHost.mDevHeight) {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
            return true;
        }
        if(panel.getFolderOpenedFlag()){	
        	// workspace folder is opened and hide sleekuiwidget
        	setVisibility(INVISIBLE);	
        }else{
        	setVisibility(VISIBLE);			
        	if(mLauncher.getWorkspace().isSleekUIWidgetDragged() && !drawBitmap){
        		mWidget.setVisible(false);	
        	}
        }

        int layout_width_ = mWidget.getLayoutWidth(mSleekUIHost.mDevWidth);
        int layout_height_ = mWidget.getLayoutHeight(mSleekUIHost.mDevHeight);

        int v_height = getHeight();
        int v_width = getWidth();
        int top = mLauncher.getTop();
        x += (v_width - layout_width_) / 2;
        // Adds the launcher's top offset to y, along with the vertical centering of the layout
        // area.
        y += (v_height - layout_height_) / 2 + top;

        // Scales from device pixels to UI pixels, multiplying before dividing to keep integer
        // precision. For example, mUIWidth 480, mDevWidth 720 and x 360 give 240.
        x = mSleekUIHost.mUIWidth * x / mSleekUIHost.mDevWidth;
        y = mSleekUIHost.mUIHeight * y / mSleekUIHost.mDevHeight;

        mWidget.moveTo(x, y, drawBitmap);

        // When previews are visible, the view is hidden after the move, overriding the VISIBLE set
        // above.
        if (mLauncher.isPreviewsVisible()) {
            setVisibility(View.INVISIBLE);
        }
        
        return true;
    }

    /**
     * Returns a bitmap of the widget's layout size filled with half-transparent black (alpha
     * 0x80). It returns null before init, without a widget, or when createBitmap rejects the
     * size, for example a zero or negative width.
     */
    public Bitmap getScreenShotBitmap() {
        if (!mIsInit || mWidget == null) {
            return null;
        }
        View v = (View) getParent();
        View vWorkspace = (View) v.getParent();
        int scroll_x = vWorkspace.getScrollX();
        int scroll_y = vWorkspace.getScrollY();

        WorkspacePanelView.LayoutParams lp = (WorkspacePanelView.LayoutParams) getLayoutParams();
        int x = lp.x;
        int y = lp.y;

        x += v.getLeft() - scroll_x;
        y -= scroll_y;

        int width = mWidget.getLayoutWidth(mSleekUIHost.mDevWidth);
        int height = mWidget.getLayoutHeight(mSleekUIHost.mDevHeight);

        int v_height = getHeight();
        int v_width = getWidth();
        int top = mLauncher.getTop();

        x += (v_width - width) / 2;
        y += (v_height - height) / 2 + top;

        if (mSleekUIHost.mMustAdjustPos) {
            y -= (mSleekUIHost.mDevHeight - mSleekUIHost.mUIHeight);
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            // invalid size: no bitmap is returned
        }
        if (bitmap != null) bitmap.eraseColor(0x80000000);
        return bitmap;
    }

    public void releaseScreenShotBitmap() {
        if (mScreenShot != null) {
        }
        mScreenShotRect = null;
    }

    /**
     * Only a finished creation triggers init. Calls with isFinish false are ignored.
     */
    public void onCreate(Object sender, boolean isFinish) {
        if (isFinish) {
            init();
        }
    }

    /**
     * Drops the widget reference whatever isFinish is. Later calls then see no widget and either
     * act as a plain view or return early.
     */
    public void onDestroy(Object sender, boolean isFinish) {
        if (mWidget != null) {
            mWidget = null;
        }

    }

    /**
     * Stores param as the tag's title and writes the item at once. The int variant below stores
     * param as the display mode in the same way, and neither writes anything when the tag is null.
     */
    public void onSettingChanged(int settingValue, String param) {
        SleekUIWidgetInfo info = (SleekUIWidgetInfo) getTag();
        if (info != null) {
            info.mTitle = param;
            WorkspaceModel.updateItemInDatabase(mLauncher, info);
        }
    }

    public void onSettingChanged(int settingValue, int param) {
        SleekUIWidgetInfo info = (SleekUIWidgetInfo) getTag();
        if (info != null) {
            info.mMode = param;
            WorkspaceModel.updateItemInDatabase(mLauncher, info);
        }
    }

    public void updateSleekUIWidgetPosition(int screen){
        if (mWidget != null && mIsInit){
        }
                           
    }
    
	/**
	 * Returns false when no widget is attached.
	 */
	public boolean isWidgetResizable() {
		if(mWidget != null){
			return mWidget.isWidgetResizable();
		}
		return false;
	}

	
};
