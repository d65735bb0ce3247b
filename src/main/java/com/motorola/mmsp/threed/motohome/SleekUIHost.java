/*
 * Embeds a GL-rendered SleekUI home screen in the launcher activity. It copies the UI resource
 * files to app storage, starts an MContext and its MSurface once the SurfaceView has a surface,
 * and drives frames from a timer. It feeds touch and drag events into the engine. It also finds
 * widget jars on the device, loads a WidgetCreator from each through a shared DexClassLoader, and
 * lists those creators to the launcher.
 */
package com.motorola.mmsp.threed.motohome;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.io.IOUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import evmetia.nature.widget.WidgetCreator;
import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.sleekui.MSurface;
import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

/**
 * One instance per HomeActivity. The surface callbacks, onResume/onPause and destroy must be
 * forwarded here by the activity in lifecycle order.
 */
public class SleekUIHost implements MContext.ISystemService, MContext.OnPrintListener, Timer.OnTimeListener,
		DragController.DraggingListener {
	/**
	 * Each transition is reported twice: first with false before the engine call, then with true
	 * once it finishes. A failed resume never sends the true call.
	 */
	public interface OnStateChangeListener {
		void OnPauseSleekUI(boolean completed);
		void OnResumeSleekUI(boolean completed);
	}
	
    static final String 		LOG_TAG = 				"SleekUI Manager";
    /**
     * Root folder that the copied resources are written under, and that is registered with the
     * engine as its UI folder.
     */
    static final String 		XBL_PATH=				"/data/data/com.motorola.mmsp.threed.motohome/res";
    private static final String mDataPath = 			"/data/data/com.motorola.mmsp.threed.motohome/";
    private static final String INDIRE=					"sleekui_res";
    private static final String OUTDIRE=				"res";
    private static final String WALLPAPER_DIR =			"wallpaper";
	private static final String SCANPATH = 				"/system/app";
	private static final String TBTSCANPATH = 			"/flex/app";
	private static final String EXPANDNAME = 			".jar";
    /**
     * Static, so class loaders outlive a single host and are reused across instances in the same
     * process. It is keyed by the jar's base name, so two jars with the same file name share one
     * loader.
     */
    private static HashMap<String, DexClassLoader> 	mClassLoadMap = 			new HashMap<String, DexClassLoader>();
    /**
     * Overwritten at runtime by getResStringsPort with the directory for this display size.
     * loadRes(ClassLoader, ...) compares path prefixes against this field, so it must be updated
     * before any copy runs.
     */
    private static String						    HOMEDIRE=					"AC1F0FA0-05A91A44-0000012F-769E6525";
    private static String						    HOMEDIRE_LAND=				"BE66FF2A-FF8E334D-00000130-078980B2";
    /**
     * Relative paths under XBL_PATH of the portrait resource set. They are rebuilt in loadRes
     * before use, so these initial values only matter if that step is skipped.
     */
    private static String[] mRes = 		{
    	HOMEDIRE+"/launcher.bin",
    	HOMEDIRE+"/launcher.dat",
		HOMEDIRE+"/text_en.dat",
		HOMEDIRE+"/xul.xbl",
	};
    private static String[] mRes_land = 		{
    	HOMEDIRE_LAND+"/launcher_land.bin",
    	HOMEDIRE_LAND+"/launcher_land.dat",
		HOMEDIRE_LAND+"/text_en.dat",
		HOMEDIRE_LAND+"/xul.xbl",
	};
    /**
     * Starts true and only becomes false once startSleekUI or a successful resume runs. onTime
     * renders nothing while it is set.
     */
    private boolean 				mSuspend =true;
    /**
     * When set, onTouchEvent shifts touch y up by mDevHeight minus mUIHeight, for a UI shorter
     * than the screen.
     */
    public boolean					mMustAdjustPos=false;
    public int						mUIWidth=0;
    public int						mUIHeight=0;
    public int						mDevWidth=0;
    public int						mDevHeight=0;
    public int						mOrientation=0;
    private boolean					mStarted=false;
    private HomeActivity 			mLauncher=null;
    private SurfaceView 			mSurfaceView=null;
    private SurfaceHolder 			mSurfaceHolder=null;
    private Surface 				      mSurface=null;
    private MSurface 				      mSleekUISurface=null;
    private Timer 					       mDoStepTimer=null;
    public MContext 				      mSleekUIContext=null;
    public HomePanel 				       mSleekUIHome=null;
    /**
     * Integer.MIN_VALUE marks "no offset received yet". Offsets sent before HomePanel exists are
     * held here and replayed in startSleekUI.
     */
    private int						           mOffsetX=Integer.MIN_VALUE;
    private int						           mOffsetY=Integer.MIN_VALUE;
    private OnStateChangeListener	mSleekUIStateListener=null;

	private ArrayList<WidgetCreator> 	mWidgetCreators = new ArrayList<WidgetCreator>();
	/**
	 * Once destroy sets this, scanWidget and the public loadWidgetCreator return without loading
	 * anything.
	 */
	public boolean widgetCleared = false;

	/**
	 * Reads the display size and orientation, picks the UI size, wires the SurfaceView, and copies
	 * resources. Widgets are scanned here only if an earlier run already stored the init flag.
	 */
	public SleekUIHost(HomeActivity launcher){
		mLauncher=launcher;
        //get the device's resolution
        WindowManager wm=mLauncher.getWindowManager();
        Display defaultDisplay=wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int tempw=defaultDisplay.getWidth();
        @SuppressWarnings("deprecation")
        int temph=defaultDisplay.getHeight();
        
		mDevWidth=tempw;
		mDevHeight=temph;

		// Any requested orientation other than plain landscape or portrait (for example
		// unspecified or sensor) is replaced below. Later code only knows those two values.
		mOrientation=mLauncher.getRequestedOrientation();


		if(mOrientation!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mOrientation!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){//fall back to the display's aspect ratio
			if (mDevWidth>mDevHeight) mOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else mOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
            
        //get the sleek ui view's resolution from configuraion.
        mUIWidth=SleekUIHomeResConfig.getSleekUIHomeWidth(mDevWidth, mDevHeight, mOrientation);
        mUIHeight=SleekUIHomeResConfig.getSleekUIHomeHeight(mDevWidth, mDevHeight, mOrientation);
        
        //register the surfaceview for sleek ui.
		mSurfaceView=mLauncher.findViewById(R.id.SleekUIView);
        // The activity itself is the holder callback, so surface events reach this class only
        // through the activity.
        if (mSurfaceView!=null){
			mSurfaceView.setZOrderOnTop(true);
        	mSurfaceView.setVisibility(View.VISIBLE);
        	mSurfaceHolder=mSurfaceView.getHolder();
        }

        if (mSurfaceHolder != null) {
	        mSurfaceHolder.addCallback(mLauncher);
	        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
	        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        }

       	// The engine is not started here; it waits for the first surfaceChanged, because MSurface
       	// needs a live Surface.
       	mStarted = false;
        
        //copy the sleek ui resources from the assets / class loader to /data/data/com.motorola.mmsp.threed.motohome/res
    	loadRes();
   		
		// On first run the flag is false, so scanning is left to later scanWidget or
		// loadWidgetCreator(jar, true) calls, which set the flag.
		if(hasSleekUIInit()) scanWidget();
	}
	
    /*
     * Register timer for driving rendering
     */
    public void onResume() {
		//create timer
        if (mDoStepTimer == null)  mDoStepTimer = new Timer(5, true, this);
        else mDoStepTimer.resume();
    }
    
	/**
	 * Pauses the render timer only. The engine context stays alive and is suspended separately in
	 * surfaceDestroyed.
	 */
	public void onPause() {
		if (mDoStepTimer != null) mDoStepTimer.pause();
	}
    
    /**
     * Tears down in this order: drop any pending start message so the engine is not created after
     * release, release the context, pause HomePanel, then empty the creator list.
     */
    public void destroy(){
		if(mstartSleekuiHandler!=null) mstartSleekuiHandler.removeMessages(0);

		if (mSleekUIContext != null){
			mSleekUIContext.release();
			mSleekUIContext=null;
    	}

		if (mSleekUIHome != null){
			mSleekUIHome.onPause();
			mSleekUIHome=null;
    	}

		// After this the creator list is empty and widgetCleared blocks any reload, so
		// getSupportSleekUIWidgets returns 0 from then on.
		if (mWidgetCreators != null) {
			mWidgetCreators.clear();
			widgetCleared = true;
		}
	}
    
	/**
	 * Returns false only when there is no engine context. Otherwise every event is consumed,
	 * including actions not listed in the switch.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSleekUIContext == null) return false;
		
		// Coordinates are truncated to int. With adjustment on, a 800 high screen and a 760 high
		// UI, a touch at y=500 is sent as 460.
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		// shift y when the launcher ui does not occupy the full screen height
		if (mMustAdjustPos)	y-=(mDevHeight-mUIHeight);

		// ev.getAction is not masked, so pointer-down and pointer-up events of extra fingers match
		// no case and inject nothing.
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			mSleekUIContext.injectSysmessage(
						MContext.AMUI_MSG_MOUSEDOWN,
						x,
						y);
			break;
		case MotionEvent.ACTION_UP:
			mSleekUIContext.injectSysmessage(
						MContext.AMUI_MSG_MOUSEUP,
						x,
						y);
			break;
		case MotionEvent.ACTION_MOVE:
			mSleekUIContext.injectSysmessage(
						MContext.AMUI_MSG_MOUSEMOVE,
						x,
						y);
			break;
		case MotionEvent.ACTION_CANCEL:
			mSleekUIContext.injectSysmessage(
						MContext.AMUI_MSG_MOUSECANCEL,
						x,
						y);
			break;
		}
		return true;
	}

	/**
	 * Does nothing unless the engine is suspended and both a surface and a context exist. This
	 * makes repeated surfaceChanged calls harmless.
	 */
	private void resumeSleekUI(){
		if (mSuspend && mSurface!=null && mSleekUIContext!=null){
			if (mSleekUIStateListener != null) mSleekUIStateListener.OnResumeSleekUI(false);
			int res = mSleekUIContext.resume(mSurface);
			// Only MOK clears mSuspend. On failure the engine stays suspended and the next
			// surfaceChanged tries again.
			if(res == MComDef.MERR.MOK){
				mSuspend = false;
				if (mSleekUIHome != null) mSleekUIHome.onResume();
				if (mSleekUIStateListener != null) mSleekUIStateListener.OnResumeSleekUI(true);
			}
		}
	}
	
	/**
	 * The extra refresh and doStep draw one last frame before suspend. The listener gets its false
	 * and true calls even when no context exists.
	 */
	private void suspendSleekUI(){
		if (mSleekUIStateListener != null) mSleekUIStateListener.OnPauseSleekUI(false);
		if (mSleekUIContext != null){
			// Do last refresh so that it is fully flushed out
			mSleekUIContext.refreshUI();
			mSleekUIContext.doStep();
			mSleekUIContext.suspend(false);
			mSuspend = true;
		}
		if (mSleekUIStateListener != null) mSleekUIStateListener.OnPauseSleekUI(true);
	}
	
	/**
	 * The first call after construction starts the engine through the handler. Later calls re-bind
	 * the new surface and restart the timer.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The surface is read from the view's holder, not from the holder argument. Storing it
		// here is what lets startSleekUI and resumeSleekUI proceed.
		mSurface = mSurfaceView.getHolder().getSurface();
        // Starting through a message defers engine creation until after this callback returns, on
        // the handler's thread.
        if(!mStarted){
        	if(mstartSleekuiHandler != null) mstartSleekuiHandler.sendEmptyMessage(0);
        }
        else{
        	resumeSleekUI();
        	onResume();
        }
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * The engine is suspended while the old surface is still valid, and only then is the reference
	 * dropped and the timer paused.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		suspendSleekUI();
		mSurface = null;
		onPause();
		
		if(!mStarted){
			Log.e("ANR","surfaceDestroyed but sleekui not start");
		}
	}
	
	/**
	 * Handles only the start request. mStarted stays false if startSleekUI fails, so a later
	 * surfaceChanged or startBindSleekUIWidgets retries.
	 */
	private Handler mstartSleekuiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(!mStarted)
				mStarted = startSleekUI();
		}
	};

	/**
	 * Order matters here: context, resource folder, GL config, the surface for the current
	 * orientation, caches, HomePanel, wiring, then the timer. Each failure logs and returns false
	 * without setting mStarted.
	 */
	private boolean startSleekUI(){
           // Without a surface, MSurface cannot be created, so the start is skipped until
           // surfaceChanged stores one.
           if( mSurface == null ){
               Log.e(LOG_TAG,"mSurface==null");
               return false;
           }

        	mSleekUIContext = new MContext();
            if( mSleekUIContext == null ){
            	Log.e(LOG_TAG,"mSleekUIContext==null");
            	return false;
            }

            mSleekUIContext.setOnPrintListener(this);
            // A failed create leaves the context field null, so onTouchEvent and onTime ignore the
            // engine.
            if(mSleekUIContext.create(this) != MComDef.MERR.MOK){
            	    Log.e(LOG_TAG,"mSleekUIContext.create failed!");
            	    mSleekUIContext=null;
            	    return false;
            }

            mSuspend = false;
            mSleekUIContext.setLogSwitch(-1);

            // Register the resource package
            if(mSleekUIContext.registerUIFolder(XBL_PATH)!=MComDef.MERR.MOK){
           	// The resources copied by loadRes live under XBL_PATH, so the engine cannot find the
           	// home layout if this step fails.
           	Log.e(LOG_TAG,"mSleekUIContext.registerUIFolder failed!");
           	mSleekUIContext.release();
           	mSleekUIContext=null;
           	return false;
           }

           // The view rectangle uses the full device size, not mUIWidth or mUIHeight.
           MRect viewRect = new MRect(0, 0, mDevWidth, mDevHeight);
           // Both GUIDs are computed up front. The one matching mOrientation selects both the
           // surface and the HomePanel resources below.
           MComDef.GUID uid= SleekUIHomeResConfig.getGUID(mDevWidth, mDevHeight, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
           MComDef.GUID uid_land= SleekUIHomeResConfig.getGUID(mDevWidth, mDevHeight, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
           // EGL attribute/value pairs terminated by EGL_NONE
           int[] configs = new int[]{EGL14.EGL_DEPTH_SIZE, 16,
           		                 EGL14.EGL_RED_SIZE, 8,
           		                 EGL14.EGL_GREEN_SIZE, 8,
           		                 EGL14.EGL_BLUE_SIZE, 8,
           		                 EGL14.EGL_ALPHA_SIZE, 8,
           		                 EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
           		                 EGL14.EGL_SAMPLE_BUFFERS, 1,
           		                 EGL14.EGL_SAMPLES, 4,
           		                 EGL14.EGL_NONE};
           // The config passed to the engine asks for 16-bit depth, 8 bits per RGBA channel and ES
           // 2.0, with no multisampling entries.
           mSleekUIContext.setOpenGLQuality(2);
           mSleekUIContext.setOpenGLConfig(new int[]{EGL14.EGL_DEPTH_SIZE, 16,
	                                       EGL14.EGL_RED_SIZE, 8,
	                                       EGL14.EGL_GREEN_SIZE, 8,
	                                       EGL14.EGL_BLUE_SIZE, 8,
	                                       EGL14.EGL_ALPHA_SIZE, 8,
	                                       EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
	                                       EGL14.EGL_NONE});
           
           if (mOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        	   mSleekUISurface = MSurface.createOpenGLv2(mSleekUIContext, uid, 0, viewRect, mSurface, 0);
           else if (mOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        	   mSleekUISurface = MSurface.createOpenGLv2(mSleekUIContext, uid_land, 0, viewRect, mSurface, 0); 
      	  
          // mOrientation is always portrait or landscape after the constructor, so a null here
          // comes from createOpenGLv2 itself.
          if(null == mSleekUISurface){
          	  Log.e(LOG_TAG,"MSurface.createOpenGLv2 failed!");
          	  return false;
          }

          mSleekUISurface.setGLCleanState(mSleekUIContext, MSurface.AMUI_CLEANSTATE_ON, 0, 0);
          // 64<<20 is 67,108,864 and 16<<20 is 16,777,216, so the texture limit is four times the
          // resource limit.
          mSleekUIContext.setTextureCacheLimit(64<<20);
          mSleekUIContext.setResourceCacheLimit(16<<20);
          // Passes 0 as the FPS limit, so frame pacing is left to the doStep timer.
          mSleekUIContext.setFPSLimit(0, false);

          // HomePanel is created by class name through the engine's widget factory. The result is
          // cast, so the named class must be HomePanel.
          if (mOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        	  mSleekUIHome = (HomePanel)evmetia.sleekui.MWidget.create(mSleekUIContext, "com.motorola.mmsp.threed.motohome.HomePanel", uid, LauncherWidgetRes.P_APPLICATION);
          else if (mOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        	  mSleekUIHome = (HomePanel)evmetia.sleekui.MWidget.create(mSleekUIContext, "com.motorola.mmsp.threed.motohome.HomePanel", uid_land, LauncherWidgetRes_land.P_APPLICATION);
          
          if (mSleekUIHome != null){
        	  mSleekUIHome.setLauncher(mLauncher);
        	  mSleekUIHome.setSleekUIManager(this);
              // Replays offsets held while HomePanel did not exist. For example,
              // setWallpaperOffsets(120, 0) before start is applied here.
              if(mOffsetX != Integer.MIN_VALUE && mOffsetY != Integer.MIN_VALUE) setWallpaperOffsets(mOffsetX, mOffsetY);
          }

          // Reuses an existing timer, so an earlier onResume does not leave two timers.
          if (mDoStepTimer == null) mDoStepTimer = new Timer(5, true, this);
          return true;
	}
	
	public boolean drawTexttoBuffer(String text, evmetia.sleekui.MComDef.MFont font, evmetia.utils.MRect rect, MBitmap bitmap){
		return false;
	}

	public boolean getTextPixelSize(String text, evmetia.sleekui.MComDef.MFont font, int[] size){
		return false;
	}

	@Override
	public MBitmap loadBitmap(int resID){
		return null;
	}

	@Override
	public String loadString(int resID){
		return null;
	}

	@Override
	public void onPrintLog(StringBuffer info){
		// Every engine log line is forwarded to logcat at debug level under LOG_TAG.
		Log.d(LOG_TAG,info.toString());
	}

	@Override
	public void onTime(Timer timer){
		// A frame is the launcher's pre hook, an engine step, a HomePanel step and the post hook.
		// Frames slower than 20 ms are logged. The timer argument is never read.
		if (mSleekUIContext != null && !mSuspend){
			long tstart=System.currentTimeMillis();
			mLauncher.preSleekUIDostep();
			mSleekUIContext.doStep();
	       	if (mSleekUIHome != null) mSleekUIHome.doStep();
			mLauncher.postSleekUIDostep();
			long tend=System.currentTimeMillis();
			if ((tend-tstart)>20) Log.w(LOG_TAG,"doStep time = "+(tend-tstart));
		}
	}
	
	/**
	 * Applies the offset at once when HomePanel exists. Otherwise it is kept for startSleekUI, and
	 * only the latest pair is kept.
	 */
	public void setWallpaperOffsets(int x, int y) {
		if (mSleekUIHome != null) mSleekUIHome.setWallpaperOffsets(x, y);
		else {
			mOffsetX = x;
			mOffsetY = y;
		}
	}
	
	public void setSleekUIStateListener(OnStateChangeListener listener){
		mSleekUIStateListener = listener;
	}
	
	public boolean isSuspend(){
		return mSuspend;
	}

    
/////////////starts for distribute sleek resources/////////////////////////////////////////////////////////////////
	private  String[] getResStringsPort(){
		// Has a side effect: it updates the static HOMEDIRE, which the prefix test in
		// loadRes(ClassLoader, ...) relies on. getResStringsLand does the same for HOMEDIRE_LAND.
		HOMEDIRE=SleekUIHomeResConfig.getDirString(mDevWidth, mDevHeight, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String[] resStrings={
		    	HOMEDIRE+"/launcher.bin",
		    	HOMEDIRE+"/launcher.dat",
				HOMEDIRE+"/text_en.dat",
				HOMEDIRE+"/xul.xbl",
			};
		return resStrings;
	}

	private  String[] getResStringsLand(){
		HOMEDIRE_LAND=SleekUIHomeResConfig.getDirString(mDevWidth, mDevHeight, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		String[] resStrings={
		    	HOMEDIRE_LAND+"/launcher_land.bin",
		    	HOMEDIRE_LAND+"/launcher_land.dat",
				HOMEDIRE_LAND+"/text_en.dat",
				HOMEDIRE_LAND+"/xul.xbl",
			};
		return resStrings;
	}
	
	public void loadRes(){
		// Both orientation sets are always copied, so a rotation later needs no new copy.
		mRes=getResStringsPort();
		mRes_land=getResStringsLand();
		
        // mkdir creates one level only. XBL_PATH's parent is the app data folder, and each
        // resolution folder sits directly under XBL_PATH.
        File resDir = new File(XBL_PATH);
        if(!resDir.exists()) {
            resDir.mkdir();  
        }  
        File homeDir = new File(XBL_PATH+"/"+HOMEDIRE);
        if(!homeDir.exists()) {
        	homeDir.mkdir();  
        }     
        File homeDirLand = new File(XBL_PATH+"/"+HOMEDIRE_LAND);
        if(!homeDirLand.exists()) {
        	homeDirLand.mkdir();  
        }   

		// One 1024-byte buffer is shared by all eight copies. This is safe because they run one
		// after another.
		byte[] buf = new byte[1024];
    	ClassLoader cl=HomeActivity.class.getClassLoader();
    	
    	int count=mRes.length;
		for (int i = 0; i < count; i++){// load files from jar package to path data/data/xxxx/res/
			loadRes(cl, mRes[i], buf);
		}
		
		count=mRes_land.length;
		for (int i = 0; i < count; i++){// load files from jar package to path data/data/xxxx/res/
			loadRes(cl, mRes_land[i], buf);
		}
	}
	
	/**
	 * Copies one file from name, relative to XBL_PATH, only if the target does not exist yet, so
	 * an existing file is never refreshed. Paths starting with the current home folder come from
	 * assets. Any other path comes from the given class loader under sleekui_res.
	 */
	public void loadRes(ClassLoader cl, String name, byte[] buf) {
		File output = new File(XBL_PATH+"/"+name);
		if(!output.exists()){
			InputStream in=null;
			
			// The first segment picks the source. For example, HOMEDIRE + "/xul.xbl" opens the
			// asset of that name, while a widget path such as "w/a.dat" is read from the jar's
			// sleekui_res/w/a.dat.
			String[] temp=name.split("/");
			Log.d("loadRes","temp = " + temp[0]);					
       		if(temp[0].equalsIgnoreCase(HOMEDIRE)){
				try {
					in = mLauncher.getResources().getAssets().open(name);
				} catch (IOException e1) {
					e1.printStackTrace();
				}     	        
       		}else if (temp[0].equalsIgnoreCase(HOMEDIRE_LAND)) {
				try {
					in = mLauncher.getResources().getAssets().open(name);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}else{
       			in = cl.getResourceAsStream(INDIRE + "/" + name);
       		}
			
			// A missing source is skipped quietly: no file is created and nothing is reported.
			if (in!=null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(XBL_PATH+"/"+name);
					// Copies until read returns -1, writing only the len bytes each read filled.
					for (int len = in.read(buf); len != -1; len = in.read(buf)){
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is removed, so the next call copies the file again.
					output.delete();
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
			}
		}
	}
	
	/////////////////widget support///////////////////////////////////////////////////////
	public void scanWidget() {
		// Scans once per call. loadWidgetCreator skips creators already in the list, so repeated
		// scans do not add duplicates.
		if (widgetCleared) return;
		
		// The init flag is set even when the list is empty; only a null list (folder not listable)
		// leaves it unset.
		ArrayList<String> widgetPath = getWidgetJarPath();
		if (widgetPath != null) {
			int count = widgetPath.size();
			for (int i = 0; i < count; i++) {
				String jarPath = widgetPath.get(i);
				if (jarPath == null) continue;
				
				loadWidgetCreator(jarPath);
			}
			setSleekUIInitState(true);
		}
	}
	
	/**
	 * A null name counts as already present, so a creator with no name is never loaded.
	 */
	private boolean containCreator(String creatorName) {
		boolean res = false;
		if (creatorName == null || mWidgetCreators == null) return true;
		
		int count = mWidgetCreators.size();
		for (int i = 0; i < count; i++) {
			if (mWidgetCreators.get(i).getCreatorName().equals(creatorName)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Same lookup by the creator's own name. A null creator returns false, while a creator with a
	 * null name returns true.
	 */
	private boolean containCreator(WidgetCreator wc) {
		boolean res = false;
		if (wc == null) return res;
		String name = wc.getCreatorName();
		if (name == null || mWidgetCreators == null) return true;
		
		int count = mWidgetCreators.size();
		for (int i = 0; i < count; i++) {
			if (mWidgetCreators.get(i).getCreatorName().equals(name)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Returns the last path segment without its extension. For example "/flex/app/abc.jar" gives
	 * "abc", which keys the class loader map.
	 */
	private String getWidgetName(String path) {
		String name = null;
		if (path == null || path.equals("")) return name;

		//get the jar's file name without its extension
		int index = path.lastIndexOf("/");
		name = path.substring(index + 1);
		if (name != null && !name.equals("")) {
			index = name.lastIndexOf(".");
			name = name.substring(0, index);
			Log.d(LOG_TAG, "spitWidgetName : tmp = " + name);
		}
		return name;
	}
	
	/**
	 * load one widget jar; marks the init state once the last one is given
	 * @param jarPath
	 * @param lastOne
	 */
	public void loadWidgetCreator(String jarPath, boolean lastOne) {
		// Lets callers feed jars one at a time. Passing lastOne marks the first-run init flag, and
		// a null jarPath with lastOne only sets the flag.
		Log.d(LOG_TAG, "loadwidgetcreator jarpath:" + jarPath + ", lastOne:" + lastOne);
		if (widgetCleared) return;
		
		if (jarPath != null) loadWidgetCreator(jarPath);
		if (lastOne && !hasSleekUIInit()) setSleekUIInitState(true);
	}

	/**
	 * Uses TBTSCANPATH when it exists and otherwise SCANPATH. Only files whose names end in ".jar"
	 * are kept, and the list is in File.listFiles order.
	 */
	public ArrayList<String> getWidgetJarPath() {
		ArrayList<String> path = new ArrayList<String>();
		File scanDir = new File(TBTSCANPATH);
		if (!scanDir.exists()){scanDir = new File(SCANPATH); if (!scanDir.exists())							scanDir.mkdir();}
		
		File[] jarFiles = scanDir.listFiles(new FileFilter(){
			public boolean accept(File filepath){
				return filepath.getName().endsWith(EXPANDNAME);
			}
		});
		// Returns null when listing fails, which tells scanWidget not to set the init flag.
		if (jarFiles == null) return null;
		for (File f : jarFiles) {
			if (f != null ) path.add(f.getPath());
		}
		return path;
	}

	/**
	 * load widget creator from jarpath
	 * @param jarPath
	 * @return null if failed, else new creator
	 */
	private WidgetCreator loadWidgetCreator(String jarPath) {
		// Steps: get or make the jar's class loader, read sleekui_res/widgetinfo.xml for the
		// creator class, skip it if already listed, instantiate it, attach its icon, copy its
		// resources, then add it. Each failure returns null.
		WidgetCreator res = null;
		if (jarPath == null || mWidgetCreators == null) return res;

		String widgetName = getWidgetName(jarPath);
		File jar = new File(jarPath);

		if (!jar.exists()) return res;
		
		ComponentName cn = null;
		String className = null;
		DexClassLoader cl = null;
		if (mClassLoadMap != null && mClassLoadMap.containsKey(widgetName)) {
			cl = mClassLoadMap.get(widgetName);
		} else if (mClassLoadMap != null) {
			// The optimized dex output goes to the app's files folder, and the host's class loader
			// is the parent, so the jar can see the host's classes. The loader is cached before
			// any later check, so it stays even if loading the creator fails.
			cl = new DexClassLoader(jar.toString(), mLauncher.getFilesDir().getAbsolutePath(), null, this.getClass().getClassLoader());
			mClassLoadMap.put(widgetName, cl);
		}
		
		if (cl == null) return res;
		
        InputStream widgetinfo = cl.getResourceAsStream(INDIRE + "/widgetinfo.xml");
        if (widgetinfo != null) {
            cn = new WidgetXMLParser(widgetinfo).parseWidget();
            try {widgetinfo.close();} catch (IOException e) {e.printStackTrace();}

            if(cn!=null) className = cn.getClassName();
        }
        // A jar without widgetinfo.xml, or one whose parsed ComponentName is null, is skipped.
        if (className == null) {return res;}

        if (containCreator(className)) return res;
        
		try {
 			// The class needs a public no-argument constructor and must implement WidgetCreator. A
 			// failed cast throws ClassCastException, which these catches do not handle.
 			Class<?> creatorClass = cl.loadClass(className);
			Log.d("widget", "loadclass success");
			res = (WidgetCreator)creatorClass.newInstance();
			Log.d("widget", "newInstance success");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		} catch (InstantiationException e3) {
			e3.printStackTrace();
		}
		
		if(res != null) {
			String dir = res.getResDir(mLauncher);
			String dir_land = res.getResDir_land(mLauncher);
			File createFile = new File(XBL_PATH + "/" + dir);
			File createFile_land = new File(XBL_PATH + "/" + dir_land);
			// The icon is read from the jar's sleekui_res folder. If it is missing or cannot be
			// decoded, the creator keeps whatever icon it already had.
			InputStream is = cl.getResourceAsStream(INDIRE + "/" + res.getWidgetIconName()); 
			if (is != null) {
				Drawable icon = Drawable.createFromStream(is, res.getWidgetIconName());
				try {is.close();} catch (IOException e) {e.printStackTrace();}
				if(icon != null) 
					res.setWidgetIcon(icon);
			}
			// Resources are copied only when the widget's folder is new. If the folder exists from
			// an earlier run, no file under it is copied again, even a missing one.
			if(!createFile.exists()){
				createFile.mkdir();
				String resFiles[] = res.getRes(mLauncher);
				if(resFiles != null){
					byte[] buf = new byte[1024];
					int count=resFiles.length;
					for (int i = 0; i < count; i++){// load files from jar package to path data/data/xxxx/res/
						loadRes(cl, resFiles[i], buf);
					}
				}
			}
			
			if(!createFile_land.exists()){
				createFile_land.mkdir();
				String resFilesLand[] = res.getRes_land(mLauncher);
				if(resFilesLand != null){
					byte[] buf = new byte[1024];
					int count=resFilesLand.length;
					for (int i = 0; i < count; i++){// load files from jar package to path data/data/xxxx/res/
						loadRes(cl, resFilesLand[i], buf);
					}
				}
			}
			
			// Creators are kept in load order. The index-based getters below use this order.
			mWidgetCreators.add(res);
		}

		return res;
	}

	/**
	 * Linear search by creator name, returning the first match or null. Null entries are skipped.
	 */
	public WidgetCreator getWidgetCreator(String className) {
		WidgetCreator res = null;
		if (className == null || mWidgetCreators == null) return res;

		int count = mWidgetCreators.size();
		for (int i = 0; i < count; i++) {
			WidgetCreator wc = mWidgetCreators.get(i);
			if (wc == null) continue;
			if (wc.getCreatorName().equals(className)) {
				res = wc;
				break;
			}
		}
		return res;
	}

	public int getSupportSleekUIWidgets(){
		return mWidgetCreators.size();
	}

	/**
	 * Builds a new AppWidgetProviderInfo with only provider, label and icon filled in from the
	 * creator. Any other field keeps its default.
	 */
	public AppWidgetProviderInfo getProviderInfo(int index){
		if (mWidgetCreators == null) return null;
		if (index < 0 || index >= mWidgetCreators.size()) return null;
		AppWidgetProviderInfo res = new AppWidgetProviderInfo();
		if (res == null) return null;
		WidgetCreator wc = mWidgetCreators.get(index);
		if (wc != null) {
			res.provider = wc.getPrivider();
			res.label = wc.getLabel(mLauncher);
			res.icon = wc.getWidgetIconId(mLauncher);
		} else {res = null;}
		return res;
	}

	public Drawable getPreviewImg(int index){
		if (mWidgetCreators == null) return null;
		if (index < 0 || index >= mWidgetCreators.size()) return null;
		Drawable res = null;
		WidgetCreator wc = mWidgetCreators.get(index);
		if (wc != null) {
			int num = wc.getPreviewImageId(mLauncher);
			String packageName = null;
			if (wc.getPrivider() != null)
				packageName = wc.getPrivider().getPackageName();
			// The drawable is looked up in the provider's package by the creator's preview id. An
			// id of 0 or below gives null.
			PackageManager pm = mLauncher.getPackageManager();
			if (pm != null && num > 0)
				res = pm.getDrawable(packageName, num, null);
		}		
		return res;
	}

	/**
	 * Matches the localized label, not the creator name, and returns the first index or -1.
	 */
	public int getWidgetIndex(String name) {
		if (mWidgetCreators == null) return -1;
		int size = mWidgetCreators.size();
		for (int i = 0; i < size; i++) {
			WidgetCreator wc = mWidgetCreators.get(i);
			if (wc == null) continue;
			String label = wc.getLabel(mLauncher);
			if (label != null && label.equals(name)) return i;
		}
		return -1;
	}
	
	/**
	 * Looks up by provider package name and returns the label of the first match, or null.
	 */
	public String getWidgetLabel(String packagename) {
		if (mWidgetCreators == null) return null;
		String label = null;
		int size = mWidgetCreators.size();
		for (int i = 0; i < size; i++) {
			WidgetCreator wc = mWidgetCreators.get(i);
			if (wc == null) continue;
			String name = wc.getPrivider().getPackageName();
			if (packagename.equals(name)) {
				label = wc.getLabel(mLauncher);
				break;
			}
		}
		return label;
	}

	/**
	 * The creator name returned here is what findSleekUIWidget and getWidgetCreator match against.
	 */
	public String getWidgetUID(int index) {
		if (mWidgetCreators == null) return null;
		if (index < 0 || index >= mWidgetCreators.size()) return null;
		String res = null;
		WidgetCreator wc = mWidgetCreators.get(index);
		if (wc != null) res = wc.getCreatorName();
		return res;	
	}

	public boolean findSleekUIWidget(String uid) {
		if (mWidgetCreators == null) return false;
		boolean res = false;
		int size = mWidgetCreators.size();
		for (int i = 0; i < size; i++) {
			WidgetCreator wc = mWidgetCreators.get(i);
			if (wc == null) continue;
			if (wc.getCreatorName().equals(uid)) {
				res = true;
				break;
			}
		}
		return res;
	}

	public WidgetAdapter getWidgetAdapter() {
		if (mWidgetCreators == null) return null;
		WidgetAdapter res = null;
		// Rescans the jar folder first, so widgets installed since the last scan appear. Returns
		// null when no creator is loaded.
		scanWidget();
		if (mWidgetCreators.size() > 0 && mLauncher != null) {
			res = new WidgetAdapter(mLauncher, mWidgetCreators);
		}
		return res;
	}
	
	/**
	 * Takes a copy of each creator's label, icon and name when built, so later changes to the
	 * creator list do not show in an open adapter.
	 */
	class WidgetAdapter extends BaseAdapter {
		public class ListItem {
			public final CharSequence text;
			public final Drawable image;
			public final String creator;
			public ListItem(final CharSequence text, final Drawable image, final String creator) {
				this.text = text;
				this.image = image;
				this.creator = creator;
			}
		}
		
		private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();
		private final LayoutInflater mInflater;

		public WidgetAdapter(HomeActivity launcher, ArrayList<WidgetCreator> creators) {
			mInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int count = creators.size();
			for (int i = 0; i < count; i++) {
				WidgetCreator wc = creators.get(i);
				if(wc != null) mItems.add(new ListItem(wc.getLabel(), wc.getWidgetIcon(), wc.getCreatorName()));
			}
		}
		
		/**
		 * Reuses convertView when given. The add_list_item layout root is cast to TextView, and
		 * the ListItem is stored as its tag so a click handler can read the creator name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItem item = (ListItem) getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
			}

			final TextView textView = (TextView) convertView;
			textView.setTag(item);
			textView.setText(item.text);
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
			return convertView;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * The position doubles as the id, so ids are only stable while the item list stays the
		 * same.
		 */
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * The drag callbacks below all forward to HomePanel when it exists. Before the engine starts
	 * they do nothing.
	 */
	public void onDragStart(Bitmap bp, int screenX, int screenY, int touchX, int touchY) {
		if(mSleekUIHome != null) mSleekUIHome.onDragStart(bp, screenX, screenY, touchX, touchY);
	}

	public void onDragMoving(MotionEvent ev) {
		if(mSleekUIHome != null) mSleekUIHome.onDragMoving(ev);
	}

	public void onDragEnd() {
		if(mSleekUIHome != null) mSleekUIHome.onDragEnd();
	}

	/**
	 * Runs one frame on demand outside the timer, under the same suspend and context checks as
	 * onTime.
	 */
	public void doStep() {
		onTime(null);
	}

	public void onDragEnterDeleteZone(Paint trashPaint) {
		if(mSleekUIHome != null) mSleekUIHome.onDragEnterDeleteZone(trashPaint);
	}

	public void onDragExitDeleteZone() {
		if(mSleekUIHome != null) mSleekUIHome.onDragExitDeleteZone();
	}
	
	/**
	 * The init flag persists in the "startup_state" preferences and defaults to false on a fresh
	 * install.
	 */
	public boolean hasSleekUIInit(){
		SharedPreferences sp=mLauncher.getSharedPreferences("startup_state", Activity.MODE_PRIVATE);
	    return sp.getBoolean("has_init", false);
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before the next hasSleekUIInit read.
	 */
	private void setSleekUIInitState(boolean hasInit){
		SharedPreferences sp=mLauncher.getSharedPreferences("startup_state", Activity.MODE_PRIVATE);
		SharedPreferences.Editor spe=sp.edit();
		spe.putBoolean("has_init", hasInit);
		spe.commit();
	}

	/**
	 * Starts the engine directly, without the handler. Like the handler path, it does nothing once
	 * started and fails while there is no surface.
	 */
	public void startBindSleekUIWidgets(){
		if(!mStarted) mStarted=startSleekUI();
	}
	
	/**
	 * True only between surfaceChanged and surfaceDestroyed.
	 */
	public boolean getSurfaceStatus(){
		return mSurface!=null;
	}
}
