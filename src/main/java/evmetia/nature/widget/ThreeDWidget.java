package evmetia.nature.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.sleekui.MWidget;
import evmetia.utils.MBitmap;
import evmetia.utils.MBitmapFactory;
import evmetia.utils.MColorSpace;
import evmetia.utils.MPoint;
import evmetia.utils.MRect;

/**
 * Base class for launcher widgets drawn through sleekui. Most hooks below do nothing or return
 * fixed defaults, and subclasses override the ones they need.
 */
public class ThreeDWidget extends MWidget {

    /**
     * SUPPORT_TOUCH_MOVE_X : 支持X方向移动界面
     * SUPPORT_TOUCH_MOVE_Y : 支持Y方向移动界面
     * SUPPORT_TOUCH_DOWN   : 支持点击事件
     */
	public static final int UNSUPPORT_TOUCH = 0;
    /**
     * These are bit flags to be combined with OR. For example, SUPPORT_TOUCH_MOVE_X |
     * SUPPORT_TOUCH_DOWN gives 0x5, and UNSUPPORT_TOUCH (0) means no flag is set.
     */
    public static final int SUPPORT_TOUCH_MOVE_X = 0x1;
    public static final int SUPPORT_TOUCH_MOVE_Y = 0x2;
    public static final int SUPPORT_TOUCH_DOWN = 0x4;
    
    /**
     * 界面大小，逻辑分辨率是480x800
     */
    protected int mUIWidth = 0;
    protected int mUIHeight = 0;
    
    //设备的大小
    protected int mDevWidth = 0;
    protected int mDevHeight = 0;
    
    //3D 模式
    protected boolean mIs3D = true;
    
    //截取的当前ThreeDWidget的屏幕。
    protected MBitmap mScreenShoot;
    
    //外部传入的activity
    protected Activity mActivity = null;
    //外部传入的sleekUI上下文对象
    protected MContext mSleekUIContext = null;
    //外部传入的父节点
    protected MWidget mParent = null;
    
    //创建成功的listener
    public interface OnCreateListener{
        void onCreate(Object pWidget, boolean bSuccess);
    }
    
    protected OnCreateListener mCreateListener = null;
    
    //销毁完成的listener
    public interface OnDestroyListener{
    	/**
    	 * 销毁后的回调函数
    	 * @param pWidget     ThreeDWidget对象
    	 * @param bSuccess    是否销毁成功
    	 */
        void onDestroy(Object pWidget, boolean bSuccess);
    }
    
    protected OnDestroyListener mDestroyListener = null;
    
	/**
	 * 设置事件发生变化的监听器
	 *
	 */
	public interface OnSettingChangedListener {
		/**
		 * 设置事件发生变化
		 * 
		 * @param settingValue Launcher.java类里确定的值
		 * @param param 需要传到Launcher.java的数据
		 */
		void onSettingChanged(int settingValue, int param);

        void onSettingChanged(int settingValue, String param);
	}
    
    protected  OnSettingChangedListener mSettingChangedListener = null;
    
    //设置壁纸事件监听器
    public interface OnSetWallpaperListener{
        void onSetWallpaper(String packageName, String className);

        void onSetWallpaper(MComDef.GUID pWidgetSrc, int moduleId, int widgetId);
    }
    
    /**
     * quickstep控件支持只能模块
     */
     
    //.占位在列表中的位置信息
    public class WidgetSpan 
    {
    	public  int mSpanX = 0;
    	public  int mSpanY = 0;
    	public WidgetSpan( int spanX, int spanY)
    	{
    		mSpanX = spanX;
    		mSpanY = spanY;
    	}
    }
    
    //控件的修改广播消息
    public static final String ACTION_UPDATE_CLOCK =
        "evmetia.nature.launcher.UPDATE_CLOCK";
    
    /**
     * The logical UI size is fixed at 480x800 whatever the device is. The real display size is
     * kept separately in mDevWidth and mDevHeight.
     */
    public ThreeDWidget(){
        mUIWidth = 480;
        mUIHeight = 800;
    }
    
    /**
     * @param activity        当前的activity
     * @param context         sleekUI上下文对象
     * @param classname       3D创建的类名
     * @param parent          父节点，如果为null，则是根节点
     * @param uilib_uid       图层信息的GUID
     * @param res_scene_node  图层信息的打包方式  
     * @return  ThreeDWidget  装成ThreeDWidget，可能为null
     */
    public static ThreeDWidget create(
            Activity activity, MContext context,
            String classname, MWidget parent,
            MComDef.GUID uilib_uid, int[] res_scene_node){
    	
    	// The cast throws ClassCastException if classname does not name a ThreeDWidget subclass. A
    	// null from MWidget.create is passed straight back, and the setup below is skipped.
    	ThreeDWidget res = (ThreeDWidget)MWidget.create(context, classname, parent, uilib_uid, res_scene_node);
    	if (res != null) {
	    	// The setup result is not checked, because the setup always returns true.
	    	res.create(activity, context, parent);
    	}
    	
    	return res;
    }
    
    /**
     * @param activity        当前的activity
     * @param context         sleekUI上下文对象
     * @param widget          用来创建ThreeDWidget的widget
     * @param parent          父节点，如果为null，则是根节点
     * @param uilib_uid       图层信息的GUID
     * @param res_scene_node  图层信息的打包方式  
     * @return ThreeDWidget  装成ThreeDWidget，可能为null
     */
    public static ThreeDWidget create(
            Activity activity, MContext context,
            MWidget widget,MWidget parent,
            MComDef.GUID uilib_uid, int[] res_scene_node)
    {	
    	// This works like the class-name factory, but builds from an existing widget. The same
    	// cast and null rules apply.
    	ThreeDWidget res = (ThreeDWidget)MWidget.create(context, widget, parent, uilib_uid, res_scene_node);
    	if (res != null) {
	    	res.create(activity, context, parent);
    	}
    	
    	return res;
    }

    /**
     * 保存外部传入的对象，并获取设备的大小
     * 
     * @param activity        当前的activity
     * @param context         sleekUI上下文对象
     * @param parent          父节点，如果为null，则是根节点
     * @return boolean        返回值，用于通知外部模块，创建ThreeDWidget是否成功
     */
    private boolean create(Activity activity, MContext context, MWidget parent){
    	// The activity is dereferenced right away, so it must not be null. The parent may be null
    	// for a root node.
    	mActivity = activity;
    	mSleekUIContext = context;
    	mParent = parent;
    	
    	// 获取device的大小
    	WindowManager wm = mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The device size is read here from the default display. It stays 0 for an instance not
        // built through one of the static create methods.
        mDevWidth = display.getWidth();
        mDevHeight = display.getHeight();
        
        return true;
    }
    
    
    /**
     * 返回截取的ThreeDWidget的Bitmap
     */
    public Bitmap getScreenShotBitmap() {
	  	 Bitmap bitmap = null;
	  	 MBitmap shoot = null;
	  	 boolean success = false;
	   
	  	 if (this != null) {
		  	 //记住上一次ThreeDWidget的位置
		  	 MRect rect = this.getRect();
		  	 MPoint pt = new MPoint();
		  	 pt.x = rect.left;
		  	 pt.y = rect.top;
		  	 screenToClient(pt);
		  
		  	 int prex = pt.x;
		  	 int prey = pt.y;
		  
		  	 boolean visible = this.isVisible();
		   
		  	 //将ThreeDWidget的位置移到(0,0)
		  	 this.moveTo(0, 0, false);
		  	 this.setVisible(true);
		   
		  	 //重新计算Layout
		  	 mSleekUIContext.doCalculate();
		  	 
		  	 // The capture size comes from the subclass overrides. For example, overrides
		  	 // returning 480 and 800 give a 480x800 buffer.
		  	 int layoutWidth = getLayoutWidth(mDevWidth);
		  	 int layoutHeight = getLayoutHeight(mDevHeight);
		  	 
		  	 MRect layoutRect = new MRect(0, 0, layoutWidth, layoutHeight);
		   
		  	 int dpi[] = new int[4];
		  	 // This is a blank 32-bit ARGB buffer. It is only kept if renderToBuffer succeeds.
		  	 shoot = MBitmapFactory.createMBitmapBlank(layoutRect.width(),layoutRect.height(),MColorSpace.MPAF_RGB32_A8R8G8B8);
		  	 
		  	 //只能得到单个 sleekui context的图片
		  	 success = this.renderToBuffer(layoutRect, dpi, shoot);
		  	 //恢复ThreeDWidget的位置
		  	 this.moveTo(prex, prey, false);
		  	 this.setVisible(visible);
	  	 }
	   
	  	 // The cached shot is replaced only after a successful render. On failure, the previous
	  	 // capture is used if there is one, and otherwise null is returned.
	  	 if (success && shoot != null) {
		  	 if (mScreenShoot != null)
		  		 mScreenShoot.recycle();
			  	 
		  	 mScreenShoot = null;
		  	 //此mScreenShoot是不能修改的
		  	 mScreenShoot = shoot;
		  	 shoot = null;
	  	 }
	  	 
	  	 if (mScreenShoot != null) {
	  		 // A new Bitmap is built from the cached MBitmap on every call, and the cache is kept
	  		 // for later calls.
	  		 bitmap = MBitmapFactory.createBitmapFromMBitmap(mScreenShoot, false);
	  	 }
	  	 
	  	 // Here shoot is non-null only when the render failed, so the unused buffer is freed.
	  	 if (shoot != null)
	  		 shoot.recycle();
	  	 
	  	 return bitmap;
  	}
    
    /**
     * 重载release函数，在点击"delete"时调用此函数
     * 
     * @return boolean        是否销毁成功
     */
    public boolean destroy() {
    	//虽然在java层销毁了ThreeDWidget，但是在native层还保存着ThreeDWidget，同样也要清除
        release();
        // This always returns true, whatever release() does.
        return true;
    }
    
    /**
     * 得到捷径的图标
     * 
     * @return int        捷径图标的ID
     */
    public int getShortcutIcon(){
        return 0;
    }
    
    /**
     * 得到捷径的名称
     * 
     * @return String     捷径的名称
     */
    public String getShortcutName(){
        return null;
    }
    
    /**
     * 得到ThreeDWidget支持的触摸事件
     * 
     * @return int        ThreeDWidget支持的触摸事件
     */
    public int getTouchType(){
        // By default the widget reports no touch support. Subclasses return a combination of the
        // SUPPORT_TOUCH_ flags.
        return UNSUPPORT_TOUCH;
    }
    
    /**
     * 要启动的ThreeDWidget
     * 
     * @param isCurrentScreen  该ThreeDWidget是否在当前页面
     * @return boolean         是否成功启动
     */
    public boolean onResume(boolean isCurrentScreen){
        return true;
    }
    
    /**
     * 要暂停的ThreeDWidget
     * 
     * @return boolean        是否成功暂停
     */
    public boolean onPause(){
        return true;
    }
    
    /**
     * 处理对ThreeDWidget的触摸事件
     * 
     * @param ev         触摸事件
     * @return boolean   是否处理了该触摸事件
     */
    public boolean onTouchEvent(MotionEvent ev){
        return false;
    }
    
    /**
     * Called when a key was pressed down and not handled by any of the views inside of the activity. 
     * So, for example, key presses while the cursor is inside a TextView will not trigger the event
     * (unless it is a navigation to another object) because TextView handles its own key presses.
     * 
     * @param keyCode  The value in event.getKeyCode().
     * @param event    Description of the key event.
     * @return If you handled the event, return true. If you want to allow the event to be handled 
     * by the next receiver, return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }
    
    /**
     * 重载Widget的onClick函数，处理对ThreeDWidget内部模块的点击事件
     * 
     * @param view   需要响应点击事件的内部模块
     * @return void
     */
    public void onClick(View view){
    	return;
    }
    
    /** 
     * 得到screen屏幕的图像时，重载此函数，返回widget需要的DevWidth
     * getScreenShotBitmap()函数用．
     * 
     * @return int   DevWidth
     */
    public int getLayoutWidth(int devWidth){
    	// This returns -1 unless overridden. getScreenShotBitmap uses the result directly as the
    	// capture width.
    	return -1;
    }
    
    /** 
     * 得到screen屏幕的图像时，重载此函数，返回widget需要的DevHeight
     * getScreenShotBitmap()函数用．
     * 
     * @return int   DevHeight
     */
    public int getLayoutHeight(int devHeight){
    	// This returns -1 unless overridden. getScreenShotBitmap uses the result directly as the
    	// capture height.
    	return -1;
    }
    
    /**
     * 移动地球版，quickstep里的ThreeDWidget位置
     * 
     * @param x            新的x坐标
     * @param y            新的y坐标
     * @param animation    设置ThreeDWidget在移动时是否有动画效果
     * @return boolean     是否成功移动，取不到ThreeDWidget的区域时返回false
     */
    public boolean moveTo(int x, int y, boolean animation){
        // The target is in client coordinates. The current top-left corner is converted from
        // screen space, and the difference is applied. For example, moving from (100,50) to (0,0)
        // offsets by (-100,-50).
        MRect rect = getRect();
        if(rect == null){
            return false;
        }else{
        	MPoint pt = new MPoint();
            pt.x = rect.left;
            pt.y = rect.top;
            screenToClient(pt);
        	// In 3D mode the viewport is shifted; otherwise the widget's own position is shifted.
        	if (mIs3D)
        		offSetViewPort(x - pt.x, y- pt.y);
        	else
        		offSetPosition(x - pt.x, y - pt.y);
        	return true;
        }
    }
    
    /**
     * 显示地球版的ThreeDWidget
     * 
     * @return void
     */
    public void show(){
        setVisible(true);
    }
    
    /**
     * 隐藏地球版的ThreeDWidget
     * 
     * @return void
     */
    public void hide(){
        setVisible(false);
    }
    
    /**
     * 重载该函数，用来设置地球版ThreeDWidget的内部模块所设置的参数
     * 
     * @param subControlId   内部模块的ID
     * @param param          需要设置的参数
     * @return void
     */ 
    public void setSettingParam(int subControlId, String param){
    }
    
    /**
     * 重载该函数，用来设置地球版ThreeDWidget的内部模块所设置的参数
     * 
     * @param subControlId   内部模块的ID
     * @param param          需要设置的参数
     * @return void
     */ 
    public void setSettingParam(int subControlId, int param){
    	return;
    }
    
    /**
     * 设置创建完成的listener.
     * @param l              外部传入的监听者，里面有创建完成的回调函数
     * @return void
     */
    public void setCreateListener(OnCreateListener l){
        mCreateListener = l;
    }
    
    /**
     * 设置销毁完成的listener.
     * @param l              外部传入的监听者，里面有销毁完成的回调函数
     * @return void
     */
    public void setDestroyListener(OnDestroyListener l){
        mDestroyListener = l;
    }
    
    /**
     * 设置设置完成的listener.
     * @param l              外部传入的监听者，里面有设置完成的回调函数
     * @return void
     */
    public void setSettingChangedListener(OnSettingChangedListener l) {
        mSettingChangedListener = l;
    }
    
    /**
     * 在地球版的ThreeDWidget中，开始设置
     * 
     * @return boolean        设置界面是否启动成功
     */
    public boolean startSetting(Activity activity){
        return true;
    }
    
    /**
     * 重载SleekUIView中的preSleekUIDostep函数，用以在调用SleekUIContext的doStep()函数之前调用
     * 
     * @return void
     */
    public void preSleekUIDostep(){
    	return;
    }
    
    /**
     * 重载SleekUIView中的postSleekUIDostep函数，用以在调用SleekUIContext的doStep()函数之后调用
     * 
     * @return void
     */
    public void postSleekUIDostep(){
    	return;
    }
    
    /**
     * 重载SleekUIView中的startDrag函数，用以在开始屏幕拖动后调用
     * 
     * @return void
     */
    public void startDrag() {}
    
    /**
     * 重载SleekUIView中的endDrag函数，用以在结束屏幕拖动后调用
     * 
     * @return void
     */
    public void endDrag() {}
    
    /**
     * 重载该函数，供地球版的ThreeDWidget进入删除区域时调用
     * 
     * @param colorFilter     颜色过滤器
     * @return void
     */
    public void dragEnterDeleteZone(ColorFilter colorFilter){
    	return;
    }
    
    /**
     * 重载该函数，供地球版的ThreeDWidget退出删除区域时调用
     * 
     * @return void
     */
    public void dragExitDeleteZone(){
    	return;
    }
    
    /**
     * quickstep控件支持只能模块
     */
    
    /**
     * 设置widgetId
     * 
     * @return void
     */
    public void setWidgetId(int id) {
    	return;
    }
    
    /**
     * 加载widget span List
     * 
     * @return Null
     */
    public ArrayList<WidgetSpan> getWidgetSpansList() {
		return null;
	}
    
	
	/**
	 * 更新SleekUI中Layout控件的大小
	 * 
	 * @params widgetSpanX 占位X 
	 * @params widgetSpanY 占位Y 
	 * @return void
	 */
	public void updateLayout( int widgetSpanX, int widgetSpanY) {
		return;
	}
	
	/**
	 * 控件是否可拉伸
	 * 
	 * @return False
	 */
	public boolean isWidgetResizable() {
		return false;
	}
	
    /**
     * 返回设置图标的区域
     * 
     * @return Rect     *如果返回null就表示控件上没有设置图标
     */
	public Rect getSettingIconRect() {
		return null;
	}
	
    
    @Override
	/**
	 * 重载onDestroy
	 * 
	 * @return void
	 */
	protected void onDestroy() {
		// The parent teardown runs first. The listener then receives this widget, and success is
		// always reported as true.
		super.onDestroy();
		if (mDestroyListener != null) {
			mDestroyListener.onDestroy(this, true);
		}
	}
}
