/*
 * Shows the picture being dragged on the home screen, with a blurred shadow under it, in a
 * full-screen drag layer, and records which wallpaper was chosen. onInit finds the screen
 * orientation and the ratio of UI units to device pixels, then looks up the background widget and
 * the nested drag widgets and elements by resource ID. It also wires a rotate animation into a
 * GeneralDragControl. onDragStart draws the dragged bitmap and its shadow into a shared scratch
 * bitmap, uploads both as textures and binds them. onDragMoving redraws the image when the
 * delete-zone state has changed and moves the layer under the finger, and onDragEnd hides the
 * layer and frees its resources. setLauncher and setSleekUIManager must be called before onInit,
 * which reads from both objects.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;

import evmetia.nature.widget.ThreeDWidget;
import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MComDef;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MTextureMgr;
import evmetia.sleekui.MWidget;
import evmetia.utils.MBitmap;
import evmetia.utils.MBitmapFactory;
import evmetia.utils.MPoint;
import evmetia.utils.MRect;

public class HomePanel extends MWidget 
		implements ThreeDWidget.OnSetWallpaperListener, MWidget.OnAnimationListener {

    public static final boolean DEBUG = false;
    
    public static final String PREFS_DATA = "prefs_data";
    
    /**
     * Shared scratch bitmap, as large as the canvas, that both drag methods draw into; it is
     * rebuilt whenever it is null or recycled, and onPause recycles it.
     */
    private static Bitmap mTextureCanvasBmp = null;
	private int mTextureID = 0;
    private static LauncherImageRes sImageRes = new LauncherImageRes();
	/**
	 * Every texture load and unload goes through this manager; onInit creates it, replacing any
	 * earlier one.
	 */
	private static MTextureMgr sMTextureMgr = null;
	/**
	 * Full copy of the dragged bitmap, kept so onDragMoving can redraw it with or without the
	 * trash paint; onDragEnd recycles it.
	 */
	private static Bitmap mDragSourceBmp = null;
	
	/**
	 * These defaults are overwritten in onInit with the configured UI size for the current display
	 * and orientation.
	 */
	private static int UIWIDTH = 480;
	private static int UIHEIGHT = 854;

	/**
	 * Size of the scratch bitmap; onInit sets it with the same calls as the UI size, so the two
	 * match.
	 */
	private static int CANVASWIDTH = 480;
    private static int CANVASHEIGHT = 854;
    
    /**
     * The half-turn PI is divided by this into eighths, which set the sector edges in
     * getDirection.
     */
    private static final int PIECE = 8;
    /**
     * A move whose horizontal and vertical deltas are both below this many pixels counts as no
     * direction.
     */
    private static final float MIN_MOVE_DISTANCE = 10.0F;
    private static final float MAX_MOVE_DISTANCE = 50.0F;
    private boolean mIsFile = false;
    private String mFileNameLand = null;
    private String mFileNamePort = null;
    private MComDef.GUID mUID = new MComDef.GUID();
    private int mResIDLand = 0;
    private int mResIDPort = 0;
    


    private boolean mIsInited = false;
    
    private int mOffsetX = Integer.MIN_VALUE;
    private int mOffsetY = Integer.MIN_VALUE;
    
    private WallpaperInfo mWallpaperInfo = new WallpaperInfo();
    
	private SleekUIHost mSleekUIManager = null;
	private HomeActivity mLauncher = null;
	private MElement mBackground = null;       // Launcher background
    private MWidget mBGWidget = null;     // BG Widget
    
    public static final String TAG_LOG = "drag move";
    
    private MWidget mDragWidgetP = null;

    private MWidget mDragWidget = null;
    
    private MElement mDragElement = null;
    private MElement mDragBGElement = null;
    
    private MAnimation mDragAni = null;
    private MAnimation mDragAniSwitch = null;
    private MAnimation mDragAnim = null;

    /**
     * Built in onInit around the rotate animation; it receives startDrag, doDrag, doStep and
     * endDrag in turn during a drag.
     */
    private GeneralDragControl mDragControlG;

    private int mDuration = 1;
    private int mDurationSwitch = 1;
    private int mPDuration = 1;

    /**
     * Short-lived CPU copy of the image; once loaded as a texture it is recycled and set to null.
     */
    private MBitmap mDragBitmap = null;
    /**
     * Texture ID of the drag image, where 0 means none is loaded; unloadDragTexture resets it to
     * 0.
     */
    private int mDragTexture = 0;

    private MBitmap mDragShadowBitmap = null;
    private Bitmap mDragShadow = null;
    private int mDragShadowTexture = 0;

    private boolean mIsDragStart = false;
    private Paint mTrashPaint = null;
    /**
     * Set when the drag enters or leaves the delete zone; the next onDragMoving rebuilds the image
     * texture and clears it.
     */
    private boolean mTextureNeedUpdate = false;
    private boolean mIsInDeleteZone = false;

    /**
     * Starts as the UI width and becomes the ratio of UI units to device pixels in onInit; for
     * example 480 / 720 gives about 0.667.
     */
    private float mScaleX = UIWIDTH;
    private float mScaleY = UIHEIGHT;
    private float[] mScales = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    private float mScaleGeneral = 0.0F;

    float mDeciX = 0.0F;
    float mDeciY = 0.0F;

	public HomePanel() {
		super();
	}

	@Override
	protected void onInit() {
		super.onInit();

		WindowManager windowManager = mLauncher.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int devWidth = display.getWidth();
		@SuppressWarnings("deprecation")
		int devHeight = display.getHeight();
		
		//Landscape or portrait
		mOrientation = mLauncher.getRequestedOrientation();
		if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			//Only portrait and landscape is currently supported
			if (devWidth > devHeight) {
				// For example, a 1280 x 720 display resolves to landscape.
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
    	
    	UIWIDTH = SleekUIHomeResConfig.getSleekUIHomeWidth(devWidth, devHeight, mOrientation);
        UIHEIGHT = SleekUIHomeResConfig.getSleekUIHomeHeight(devWidth, devHeight, mOrientation);
		mScaleX = UIWIDTH;     // scale to uiwidth
		mScaleY = UIHEIGHT;    // scale to uiheight
		
		CANVASWIDTH = SleekUIHomeResConfig.getSleekUIHomeWidth(devWidth, devHeight, mOrientation);
        CANVASHEIGHT = SleekUIHomeResConfig.getSleekUIHomeHeight(devWidth, devHeight, mOrientation);
        
		final int resID_P_BACKGROUND;
		final int resID_ME_P_BACKGROUND;
        final int resID_P_DRAGP;
        final int resID_P_DRAG;
        final int resID_WIDGET;
        final int resID_W01;
        final int resID_W02;
        final int resID_ANM_ROTATE;
		
		// Chooses the resource-ID table for the resolved orientation; returning from the final
		// branch would leave mIsInited false and no widgets found.
		if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// SCREEN_ORIENTATION_PORTRAIT
            resID_P_BACKGROUND = LauncherWidgetRes.P_BACKGROUND;
            resID_ME_P_BACKGROUND = LauncherWidgetRes.ME_P_BACKGROUND;
            resID_P_DRAGP = LauncherWidgetRes.P_DRAGP;
            resID_P_DRAG  = LauncherWidgetRes.P_DRAG;
            resID_WIDGET  = LauncherWidgetRes.WIDGET;
            resID_W01     = LauncherWidgetRes.W01;
            resID_W02     = LauncherWidgetRes.W02;
            resID_ANM_ROTATE = LauncherWidgetRes.ANM_ROTATE;  
        } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// SCREEN_ORIENTATION_LANDSCAPE
            resID_P_BACKGROUND = LauncherWidgetRes_land.P_BACKGROUND;
            resID_ME_P_BACKGROUND = LauncherWidgetRes_land.ME_P_BACKGROUND;
            resID_P_DRAGP = LauncherWidgetRes_land.P_DRAGP;
            resID_P_DRAG  = LauncherWidgetRes_land.P_DRAG;
            resID_WIDGET  = LauncherWidgetRes_land.WIDGET;
            resID_W01     = LauncherWidgetRes_land.W01;
            resID_W02     = LauncherWidgetRes_land.W02;
            resID_ANM_ROTATE = LauncherWidgetRes_land.ANM_ROTATE;
        }else {// SCREEN_ORIENTATION_NONE
            return ;
        }

		// Set the scale according to the project and device
		mScaleX = mScaleX / mSleekUIManager.mDevWidth;
		mScaleY = mScaleY / mSleekUIManager.mDevHeight;
		mScaleGeneral = Math.min(mSleekUIManager.mDevWidth, mSleekUIManager.mDevHeight) / 2;
		
		sMTextureMgr = new MTextureMgr(getContext());

        //get the background image
		ArrayList<MWidget> widgetList = getSubWidget(resID_P_BACKGROUND);
        Log.d(TAG_LOG, "dev : widgetList resID_P_BACKGROUND =" + widgetList);
        if (widgetList != null && widgetList.size() > 0) {
			mBGWidget = widgetList.get(0);
			if (mBGWidget != null) {
			    mBackground = MElement.getElement(mBGWidget, resID_ME_P_BACKGROUND);
			    mBackground.setVisible(false);
			    mBGWidget.setVisible(false);
			}
		}

        // The drag layer is nested: P_DRAGP holds P_DRAG, which holds WIDGET; WIDGET's elements
        // W01 and W02 carry the image and the shadow.
        widgetList = this.getSubWidget(resID_P_DRAGP);
        Log.d(TAG_LOG, "dev : widgetList resID_P_DRAGP =" + widgetList);
        if (widgetList != null && widgetList.size() > 0) {
			mDragWidgetP = widgetList.get(0);
			Log.d(TAG_LOG, "dev : mDragWidgetP=" + mDragWidgetP);
			if (mDragWidgetP != null) {
			    mDragWidgetP.setVisible(true);
			}
			widgetList = mDragWidgetP.getSubWidget(resID_P_DRAG);
            Log.d(TAG_LOG, "dev : widgetList resID_P_DRAG =" + widgetList);
            if (widgetList != null && widgetList.size() > 0) {
				mDragWidget = widgetList.get(0);

				if (mDragWidget != null) {
			        widgetList = mDragWidget.getSubWidget(resID_WIDGET);
			        Log.d(TAG_LOG, "dev : widgetList resID_WIDGET =" + widgetList);
			        if (widgetList != null && widgetList.size() > 0) {
			            mDragElement = MElement.getElement(widgetList.get(0), resID_W01);
			            mDragBGElement = MElement.getElement(widgetList.get(0), resID_W02);
			        }
					
					// The animation is cancelled and cleared of its default bindings, so that only
					// the two drag elements are bound to it.
					mDragAnim = new MAnimation(resID_ANM_ROTATE,mDragWidget);
					mDragWidget.addAnimationToList(mDragAnim);
					mDragAnim.cancel();
					mDragAnim.unbindAll();
					mDragControlG = new GeneralDragControl(this,mDragAnim);
					
					mDragAnim.bindElement(0, mDragWidget, mDragElement.getResID(), 0);
					mDragAnim.bindElement(0, mDragWidget, mDragBGElement.getResID(), 0);
				}
			}
		}
		// Set once resource lookup has finished, even if some sub-widgets were not found; the drag
		// methods null-check them.
		mIsInited = true;
	}
	
    @Override
    protected void onDestroy() {
        Log.d(HomePanel.TAG_LOG, "dev: onDestroy");
        // Drag control is switched off before the launcher and host references are dropped.
        if (mDragControlG != null) {
            mDragControlG.setDragEnable(false);
        }
        
        if (mLauncher != null)
        	mLauncher = null;
        
    	if (mSleekUIManager != null)
    		mSleekUIManager = null;
    	
    	super.onDestroy();
    }
    
	public MElement getDragBGElement() {
		return mDragBGElement;
	}

	public boolean onResume() {
		return true;
	}

	/**
	 * Releases the scratch bitmap and any leftover CPU bitmaps; loaded textures and mDragSourceBmp
	 * are left alone here and are released in unloadDragTexture and onDragEnd.
	 */
	public boolean onPause() {
	    if ( mTextureCanvasBmp != null) {
	        mTextureCanvasBmp.recycle();	
	        mTextureCanvasBmp = null;
	    }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
        }
        mDragBitmap = null;
        if (mDragShadowBitmap != null) {
            mDragShadowBitmap.recycle();
        }
        mDragShadowBitmap = null;
		return true;
	}
	
	public void setWallpaperOffsets(int x, int y) {

	}

	public void setSleekUIManager(SleekUIHost mgr) {
		mSleekUIManager = mgr;
	}
	
	public void setLauncher(HomeActivity mgr) {
		mLauncher = mgr;
	}

	@Override
	public void onSetWallpaper(MComDef.GUID uid, int wallpaperLand, int wallpaperPort) {
		mIsFile = false;
		mUID.mData1 = uid.mData1;
        mUID.mData2 = uid.mData2;
        mUID.mData3 = uid.mData3;
        mUID.mData4 = uid.mData4;
        mResIDLand = wallpaperLand;
        mResIDPort = wallpaperPort;
	}

	@Override
	public void onSetWallpaper(String wallpaperLand, String wallpaperPort) {
		if (wallpaperLand == null || wallpaperLand.equals("") || wallpaperPort == null || wallpaperPort.equals("")) {
			return;
		}
		
		mIsFile = true;
		mFileNameLand = new String(wallpaperLand);
		mFileNamePort = new String(wallpaperPort);
		mWallpaperInfo.land 	= new String(mFileNameLand);
		mWallpaperInfo.port 	= new String(mFileNamePort);
	}

    private int  mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private Matrix mDragTextureMatrix = null;
    private int mDragOffsetY = 0;
    private int mDragOffsetX = 0;

    private static int MINPOINTS = 15;
    /**
     * MINPOINTS is only the starting capacity of the list of drag points.
     */
    private ArrayList<Point> mDragPoints = new ArrayList<Point>(MINPOINTS);
    private Point mPointStart = new Point(0, 0);
    private float mMAXFrameScale = 0.6f;

    /**
     * Binding IDs held in the switch animation, where 0 means nothing is bound; unBindElement
     * resets them.
     */
    private int mBindId = 0;
    private int mBindIdShadow = 0;

    /**
     * x and y give the bitmap's top-left corner and touchx and touchy the touch point, all in
     * device pixels; the method builds both drag textures and places the canvas-sized layer so the
     * centered bitmap lands at x, y.
     */
    public void onDragStart(Bitmap bp, int x, int y, int touchx, int touchy) {
        mDragSourceBmp = Bitmap.createBitmap(bp);
        mIsDragStart = true;
        mDragOffsetX = touchx - x;
        mDragOffsetY = touchy - y;

        if (mDragWidget != null && bp != null) {
            // The layer is a full canvas with the bitmap in its center, so the origin moves back
            // by half the spare space; with a canvas of 720 device pixels and a bitmap 100 wide,
            // ex = x - 310.
            int ex = (int) (x - (CANVASWIDTH / mScaleX - bp.getWidth()) / 2);
            int ey = (int) (y - (CANVASHEIGHT / mScaleY - bp.getHeight()) / 2);
            // Offset from the layer origin to the finger, kept so onDragMoving can put the origin
            // at touch minus offset.
            mDragOffsetX = (int) ((float)touchx - ex);
            mDragOffsetY = (int) ((float)touchy - ey);
            moveWidgetTo(mDragWidgetP, (int) (ex * mScaleX), (int) (ey * mScaleY));
            if (!mDragWidgetP.isVisible()) {
                mDragWidgetP.setVisible(true);
            }
            // Any textures from an earlier drag are unbound and unloaded before new ones are made.
            unloadDragTexture();
            if (mDragBitmap != null) {
                mDragBitmap.recycle();
            }
            mDragBitmap = null;
            if (mDragShadowBitmap != null) {
                mDragShadowBitmap.recycle();
            }
            mDragShadowBitmap = null;

            // Bitmap size in UI units, the same scale the layer is drawn at.
            float uibitmapWidth = bp.getWidth() * mScaleX;
            float uibitmapHeight = bp.getHeight() * mScaleY;
            
            if (mTextureCanvasBmp == null) {
                mTextureCanvasBmp = Bitmap.createBitmap(CANVASWIDTH, CANVASHEIGHT, Bitmap.Config.ARGB_8888);
            } else if (mTextureCanvasBmp.isRecycled()) {
                mTextureCanvasBmp = null;
                mTextureCanvasBmp = Bitmap.createBitmap(CANVASWIDTH, CANVASHEIGHT, Bitmap.Config.ARGB_8888);
            }
            
            mTextureCanvasBmp.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(mTextureCanvasBmp);
            Matrix matrix = new Matrix();
            matrix.setScale(mScaleX, mScaleY);
            // Scales the bitmap into UI units and centers it in the canvas; the matrix is kept so
            // onDragMoving can redraw in the same place.
            matrix.postTranslate((CANVASWIDTH - uibitmapWidth) / 2,(CANVASHEIGHT - uibitmapHeight) / 2);//center
            mDragTextureMatrix = matrix;
            canvas.drawBitmap(bp, matrix, null);
            // The image is copied out before the canvas is erased and reused for the shadow.
            mDragBitmap = MBitmapFactory.createMBitmapFromBitmap(mTextureCanvasBmp, false);

            mTextureCanvasBmp.eraseColor(Color.TRANSPARENT);
            // The shadow is the bitmap's alpha mask, at the same size and center as the image,
            // blurred by 8 and painted black at half opacity.
            mDragShadow = bp.extractAlpha();
            float shadoworigwidth = mDragShadow.getWidth();
            float shadoworigheight = mDragShadow.getHeight();
            Matrix shadowMatrix = new Matrix();
            shadowMatrix.setScale(uibitmapWidth / shadoworigwidth, uibitmapHeight / shadoworigheight);
            shadowMatrix.postTranslate((CANVASWIDTH - uibitmapWidth) / 2, (CANVASHEIGHT - uibitmapHeight) / 2);//center
            BlurMaskFilter blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
            Paint shadowPaint = new Paint();
            shadowPaint.setMaskFilter(blur); 
            shadowPaint.setColor(0x7f000000);
            canvas.drawBitmap(mDragShadow, shadowMatrix, shadowPaint);
            mDragShadowBitmap = MBitmapFactory.createMBitmapFromBitmap(mTextureCanvasBmp, false);

            // After upload the CPU copies are recycled at once; without a texture manager they
            // stay until the next release.
            if (sMTextureMgr != null) {
                mDragTexture = sMTextureMgr.load(mDragBitmap, false);
                mDragBitmap.recycle();
                mDragBitmap = null;

                mDragShadowTexture = sMTextureMgr.load(mDragShadowBitmap, false);
                mDragShadowBitmap.recycle();
                mDragShadowBitmap = null;
            }
            // Textures are bound and the animation is cancelled before drag control starts, so it
            // begins from a known state.
            bindDragTexture();
            if (mDragAnim != null) {
                mDragAnim.cancel();
            }
            if (mDragControlG != null) {
                mDragControlG.startDrag();
            }
        }
    }

    public void onDragMoving(MotionEvent event) {
        // Only the image texture is rebuilt, with the trash paint inside the delete zone; the
        // shadow texture stays bound to its element.
        if (mTextureNeedUpdate) {
            if (mDragSourceBmp != null && mDragTextureMatrix != null && mTrashPaint != null) {
                if (mTextureCanvasBmp == null) {
                    mTextureCanvasBmp = Bitmap.createBitmap(CANVASWIDTH, CANVASHEIGHT, Bitmap.Config.ARGB_8888);
                } else if (mTextureCanvasBmp.isRecycled()) {
                    mTextureCanvasBmp = null;
                    mTextureCanvasBmp = Bitmap.createBitmap(CANVASWIDTH, CANVASHEIGHT, Bitmap.Config.ARGB_8888);
                }
                mTextureCanvasBmp.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(mTextureCanvasBmp);
                if (mIsInDeleteZone) {
                    canvas.drawBitmap(mDragSourceBmp, mDragTextureMatrix, mTrashPaint);
                } else {
                    canvas.drawBitmap(mDragSourceBmp, mDragTextureMatrix, null);
                }
                mDragBitmap = MBitmapFactory.createMBitmapFromBitmap(mTextureCanvasBmp, false);
    
                mTextureCanvasBmp.eraseColor(Color.TRANSPARENT);
                if (mDragElement != null) {
                    mDragElement.unbindTexture(0);
                    mDragElement.unbindTexture(1);
                }
    
                if (sMTextureMgr != null) {
                    sMTextureMgr.unload(mDragTexture);
                    mDragTexture = sMTextureMgr.load(mDragBitmap, false);
                    mDragBitmap.recycle();
                    mDragBitmap = null;
                    if (mDragTexture != 0 && mDragElement != null) {
                        mDragElement.bindTexture(mDragTexture, 0);
                    }
                }
            }
            // Cleared even when a prerequisite was missing, so no retry happens until the next
            // enter or exit.
            mTextureNeedUpdate = false;
        }

        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        if (mDragControlG != null) {
            mDragControlG.doDrag(x, y);
        }
        // The layer origin is the raw touch minus the stored offset, scaled to UI units; raw x 400
        // with offset 360 gives 40 pixels, about 26 units at a scale of 0.667.
        moveWidgetTo(mDragWidgetP, (int)((x - mDragOffsetX) * mScaleX), (int)((y - mDragOffsetY) * mScaleY));
    }

    public void onDragEnd() {
        // Clearing this first stops doStep from forwarding steps; the rest runs only when the drag
        // layer exists.
        mIsDragStart = false;
        if (mDragWidgetP != null) {
            mDragWidgetP.setVisible(false);
            unloadDragTexture();
            if (mDragBitmap != null) {
                mDragBitmap.recycle();
            }
            mDragBitmap = null;
            if (mDragShadowBitmap != null) {
                mDragShadowBitmap.recycle();
            }
            mDragShadowBitmap = null;
            if (mDragSourceBmp != null) {
                mDragSourceBmp.recycle();
            }
            mDragSourceBmp = null;
            if (mDragControlG != null) {
                mDragControlG.endDrag();
            }
        }
    }

    private void unbindDragTexture() {
        if (mDragElement != null) {
            mDragElement.unbindTexture(0);
            mDragElement.unbindTexture(1);
        }
        if (mDragBGElement != null) {
            mDragBGElement.unbindTexture(0);
            mDragBGElement.unbindTexture(1);
        }
    }

    /**
     * Unbinds before unloading so that no element points at a freed texture; the IDs reset to 0,
     * so a second call does nothing.
     */
    private void unloadDragTexture() {
        unbindDragTexture();
        if (mDragTexture != 0 && sMTextureMgr != null) {
            sMTextureMgr.unload(mDragTexture);
            mDragTexture = 0;
        }
        if (mDragShadowTexture != 0 && sMTextureMgr != null) {
            sMTextureMgr.unload(mDragShadowTexture);
            mDragShadowTexture = 0;
        }

    }

    /**
     * The image goes to the drag element and the shadow to the background element, both in slot 0.
     */
    private void bindDragTexture() {
        if (mDragTexture != 0 && mDragElement != null) {
            mDragElement.bindTexture(mDragTexture, 0);
        }
        if (mDragShadowTexture != 0 && mDragBGElement != null) {
            mDragBGElement.bindTexture(mDragShadowTexture, 0);
        }
    }

    /**
     * Finds where the widget now sits by converting its rect's top-left with screenToClient, then
     * shifts the viewport by the difference; from 10, 20 to a target of 40, 50 it shifts by 30,
     * 30.
     */
    private void moveWidgetTo(MWidget widget, int x, int y) {
        if (widget != null) {
            MRect rc = widget.getRect();
            if (rc != null) {
                MPoint pt = new MPoint();
                pt.x = rc.left;
                pt.y = rc.top;
                widget.screenToClient(pt);

                int xOffset = x - pt.x;
                int yOffset = y - pt.y;

                widget.offSetViewPort(xOffset, yOffset);
            }
        }
    }

    /**
     * Straight-line distance from mPointStart to the newest drag point, cut to an int; 0, 0 to 30,
     * 40 gives 50, and an empty list gives 0.
     */
    private int getLength() {
        int res = 0;

        int count = mDragPoints.size();
        if (count > 0) {
            Point pStart;
            Point pEnd;

            pStart = mPointStart;
            pEnd = mDragPoints.get(count - 1);
            res = (int)FloatMath.sqrt((pStart.x - pEnd.x) * (pStart.x - pEnd.x) + (pStart.y - pEnd.y) * (pStart.y - pEnd.y));
        }
        Log.d(HomePanel.TAG_LOG, "length = " + res);

        return res;
    }

    /**
     * Direction codes 1 to 8, with 0 meaning no direction; directionStartframe maps them to
     * frames.
     */
    private static final int DIRECTION_NONE        = 0;
    private static final int DIRECTION_LEFT        = DIRECTION_NONE + 1/*1*/;
    private static final int DIRECTION_RIGHT       = DIRECTION_NONE + 2/*2*/;
    private static final int DIRECTION_UP          = DIRECTION_NONE + 3/*3*/;
    private static final int DIRECTION_DOWN        = DIRECTION_NONE + 4/*4*/;
    private static final int DIRECTION_UP_LEFT     = DIRECTION_NONE + 5/*5*/;
    private static final int DIRECTION_UP_RIGHT    = DIRECTION_NONE + 6/*6*/;
    private static final int DIRECTION_DOWN_LEFT   = DIRECTION_NONE + 7/*7*/;
    private static final int DIRECTION_DOWN_RIGHT  = DIRECTION_NONE + 8/*8*/;

    /**
     * Uses the first and newest recorded points, not mPointStart.
     */
    private int getDirection() {
        int direction = DIRECTION_NONE;

        int count = mDragPoints.size();
        if (count > 0) {
            Point pStart;
            Point pEnd;

            pStart = mDragPoints.get(0);
            pEnd = mDragPoints.get(count - 1);
            direction = getDirection(pStart.x, pStart.y, pEnd.x, pEnd.y);
        }
        return direction;
    }
    
    public int getOrientation() {
        return mOrientation;
    }

    private int getDirection(int x, int y, int x1, int y1) {
        int direction = DIRECTION_NONE;

        // The y difference is negated so that an upward move on screen gives a positive angle.
        int dy = -(y1 - y);// UP DOWN
        int dx = x1 - x; // LEFT RIGHT
        if (Math.abs(dy) < MIN_MOVE_DISTANCE && Math.abs(dx) < MIN_MOVE_DISTANCE) {
            return direction;
        }

        // atan2 returns a value in the range from -PI to PI, so left is matched at both ends; a
        // move 30 right and 30 down gives dy -30, about -0.785 radians, which is DOWN_RIGHT.
        double radians = Math.atan2(dy, dx);
        double PI = Math.PI;

        // The circle is split into eight sectors of PI/4, each centered on one direction
        if (radians <= PI / PIECE && radians > -PI / PIECE) {
            direction = DIRECTION_RIGHT;
        } else if (radians <= PI / PIECE * 3 && radians > PI / PIECE) {
            direction = DIRECTION_UP_RIGHT;
        } else if (radians <= PI / PIECE * 5 && radians > PI / PIECE * 3){
            direction = DIRECTION_UP;
        } else if (radians <= PI / PIECE * 7 && radians > PI / PIECE * 5) {
            direction = DIRECTION_UP_LEFT;
        } else if (radians <= PI / PIECE * 8 && radians > PI / PIECE * 7) {
            direction = DIRECTION_LEFT;
        } else if (radians <= -PI / PIECE * 7 && radians >= -PI / PIECE * 8) {
            direction = DIRECTION_LEFT;
        } else if (radians <= -PI / PIECE * 5 && radians > -PI / PIECE * 7) {
            direction = DIRECTION_DOWN_LEFT;
        } else if (radians <= -PI / PIECE * 3 && radians > -PI / PIECE * 5) {
            direction = DIRECTION_DOWN;
        } else if (radians <= -PI / PIECE * 1 && radians > -PI / PIECE * 3) {
            direction = DIRECTION_DOWN_RIGHT;
        }

        return direction;
    }

    /**
     * The same angle getDirection uses, without the minimum-distance check; an empty list gives 0.
     */
    private double getDirectionPI() {
        double res = 0;

        int count = mDragPoints.size();
        if (count > 0) {
            Point pStart;
            Point pEnd;

            pStart = mDragPoints.get(0);
            pEnd = mDragPoints.get(count - 1);
            res = Math.atan2(pStart.y - pEnd.y, pEnd.x - pStart.x);
        }

        return res;
    }

    private void printDirection(int direction) {
        String title;

        if (direction == DIRECTION_UP) {
            title = "DIRECTION_UP";
        } else if (direction == DIRECTION_DOWN) {
            title = "DIRECTION_DOWN";
        } else if (direction == DIRECTION_LEFT) {
            title = "DIRECTION_LEFT";
        } else if (direction == DIRECTION_RIGHT) {
            title = "DIRECTION_RIGHT";
        } else if (direction == DIRECTION_UP_LEFT) {
            title = "DIRECTION_UP_LEFT";
        } else if (direction == DIRECTION_DOWN_LEFT) {
            title = "DIRECTION_DOWN_LEFT";
        } else if (direction == DIRECTION_UP_RIGHT) {
            title = "DIRECTION_UP_RIGHT";
        } else if (direction == DIRECTION_DOWN_RIGHT) {
            title = "DIRECTION_DOWN_RIGHT";
        } else {
            title = "DIRECTION_NONE";
        }

        Log.d(HomePanel.TAG_LOG, title);
    }

    /**
     * Maps codes 1 to 8 onto frames 0 to 7; DIRECTION_NONE gives -1.
     */
    private int directionStartframe(int direction) {
        return direction - 1;
    }

    @Override
    public void OnStart(MAnimation animation) {
    }

    @Override
    public void OnPause(MAnimation animation) {
    }

    @Override
    public void OnResume(MAnimation animation) {
    }

    @Override
    public void OnCancel(MAnimation animation) {
    }

    @Override
    public void OnEnd(MAnimation animation) {
    }

    @Override
    public void OnKeyFrame(MAnimation animation, int nKeyframeID) {
    }

    /**
     * Removes each nonzero binding from the switch animation and sets both IDs to 0, so calling
     * again does nothing.
     */
    public void unBindElement() {
        if (mBindId != 0) {
            mDragAniSwitch.unbindElement(mBindId);
        }
        mBindId = 0;
        if (mBindIdShadow != 0) {
            mDragAniSwitch.unbindElement(mBindIdShadow);
        }
        mBindIdShadow = 0;
    }

    /** drag move operator machine */
    public void doStep() {
        // Steps reach drag control only between onDragStart and onDragEnd.
        if (mDragControlG!= null && mIsDragStart) {
            mDragControlG.doStep();
        }
    }

    /**
     * Wallpaper record whose fields map to database column names; NO_ID matches the default id of
     * -1.
     */
    private static class WallpaperInfo {
		static final int NO_ID = -1;
		long id = -1;
		CharSequence path = null;
		CharSequence land = null;
		CharSequence port = null;
		
		static final String PATH = "path";
		static final String LAND = "land";
		static final String PORT = "port";
		static final String OFFSET_X = "offsetx";
		static final String OFFSET_Y = "offsety";

		int offsetX = 0;
		int offsetY = 0;

		/**
		 * Null text fields are written as empty strings, and both offsets are always written.
		 */
		void onAddToDatabase(ContentValues values) {
			if (path != null) {
				values.put(PATH, path.toString());
			} else {
				values.put(PATH, "");
			}
			if (land != null) {
				values.put(LAND, land.toString());
			} else {
				values.put(LAND, "");
			}
			if (port != null) {
				values.put(PORT, port.toString());
			} else {
				values.put(PORT, "");
			}
			values.put(OFFSET_X, offsetX);
			values.put(OFFSET_Y, offsetY);
		}
	}
    
    /**
     * Keeps the paint and marks the texture as changed; the redraw waits for the next
     * onDragMoving.
     */
    public void onDragEnterDeleteZone(Paint trashpaint) {
        mTrashPaint = trashpaint;
        mTextureNeedUpdate = true;
        mIsInDeleteZone = true;
    }
    
    /**
     * The stored trash paint is kept, but the next redraw is drawn without it.
     */
    public void onDragExitDeleteZone() {
        mTextureNeedUpdate = true;
        mIsInDeleteZone = false;
    }
}
