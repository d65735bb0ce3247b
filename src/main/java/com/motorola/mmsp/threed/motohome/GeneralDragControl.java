/*
 * Turns a stream of touch positions into a tilt animation on an MAnimation, and shifts the panel's
 * drag background element to match. doDrag records each position in sliding windows and picks a
 * direction from the newest movement. It sets the rotate preset once per direction, then starts
 * the animation toward a frame time chosen from the averaged drag speed. While drag is enabled, a
 * Handler loop checks about every 200 ms and runs the animation back to frame 0 when the finger
 * has stayed almost still. doStep, called per frame, slides the shadow along the tilt axis as
 * playback advances. endDrag cancels the loop, clears the windows and returns the animation and
 * shadow to their start.
 */
package com.motorola.mmsp.threed.motohome;

import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;

import java.util.ArrayList;

import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MMatrix;

public class GeneralDragControl
{
	private HomePanel mHomePanelWidget = null;
	
	private static final boolean D = false;
	private static final String TAG = "DragState";
	private static final int DIRECTION_NONE = 0;
	private static final int MINPOINTS = 5;   //the minimum number of points for the check of pause
	private static final int MINPOINT = MINPOINTS*2;   //the minimum number of points for the check of exact move
    
    private static final int MESSAGE_INIT  = 0;
    private static final int MESSAGE_CHECK_PAUSE = 1;
    
	/**
	 * Rotate preset that is reconfigured each time a new drag direction is chosen; doStep reads
	 * its fRotateAxisAngle to aim the shadow shift.
	 */
	private MAnimation.MRotatePresetAnimationParam mRotateInfo = new MAnimation.MRotatePresetAnimationParam();
	
	//////Animation Data
	private MAnimation mDragAnim = null;
	/**
	 * Matrix taken from the drag background element in startDrag; doStep and endDrag measure
	 * shadow offsets from its x and y. It stays null if that element was absent.
	 */
	private MMatrix mShadowMatrix = null;
	
	////drag data
	private boolean mFirstDrag = true;
	/**
	 * Gates the Handler loop: when false, each message removes the other one instead of scheduling
	 * it again.
	 */
	private boolean mEnableDrag = false;
	private int mRefPointX = -1 ;
	private int mRefPointY = -1 ;
	/**
	 * Direction of the current tilt, a GeneralDragUtils constant; DIRECTION_NONE means the next
	 * doDrag made while the animation is stopped chooses a new direction and rotate preset.
	 */
	private int mDragDirection = DIRECTION_NONE;
	/**
	 * Frame the animation was last started toward, 0 meaning at rest; it is the start frame of the
	 * next start call and of the run back to 0.
	 */
	private int mMoveFrame = 0;
	/**
	 * Last averaged speed from getDragSpeed(), compared against 5 in playDragAnimation.
	 */
	private int mDragSpeed = 0;
	
	/**
	 * Position snapshot taken by MESSAGE_INIT; MESSAGE_CHECK_PAUSE compares the latest position
	 * against it 200 ms later.
	 */
	private int mFirstX = -1;
	private int mFirstY = -1;
	/**
	 * Position from the previous doDrag; the next call measures direction and speed against it.
	 */
	private int mLastX = -1;
	private int mLastY = -1;
	
	public GeneralDragControl(HomePanel homePanelWidget, MAnimation dragAnim)
	{
		mHomePanelWidget = homePanelWidget;
		mDragAnim = dragAnim;
	}
	
	public void setDragEnable(boolean enable)
	{
		mEnableDrag = enable;
	}    	

	/**
	 * Up to MINPOINTS recent per-event distances, oldest first, averaged by getDragSpeed().
	 */
	private ArrayList<Integer> mSpeedCache = new ArrayList<Integer>(MINPOINTS);
    private ArrayList<Point> mMovePoints = new ArrayList<Point>(MINPOINT);
    private ArrayList<Point> mDragPoints = new ArrayList<Point>(MINPOINTS);
    
    public class Point {
        public int x;
        public int y;
        
        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
	
    /**
     * Makes the first drag position the reference and clears direction and frame, so
     * playDragAnimation will pick a fresh direction.
     */
    private void initDragState(int curX, int curY) {
    	mRefPointX = curX;
    	mRefPointY = curY;
    	mDragDirection = DIRECTION_NONE;
    	mMoveFrame = 0;
    }
    
	/**
	 * Same reset as initDragState, but -1 marks that there is no reference point; endDrag calls it
	 * after it has used mMoveFrame.
	 */
	private void release()
	{
		mRefPointX = -1 ;
		mRefPointY = -1 ;
		mDragDirection = DIRECTION_NONE;
		mMoveFrame = 0;
	}

	private void setRefPointXY(int x, int y)
	{
		mRefPointX = x ;
		mRefPointY = y ;
	}
	
	private int getRefPointX()
	{
		return mRefPointX;
	}
	
	private int getRefPointY()
	{
		return mRefPointY;
	}
	
	/**
	 * Euclidean distance between the two points; for example, (0,0) and (3,4) give 5.
	 */
	private float getDragDistance(int x1, int y1, int x2, int y2)
	{
		float dist = 0;
		
		float dx = x1 - x2;
		float dy = y1 - y2;
		dist = FloatMath.sqrt(dx*dx + dy*dy);
		
		return dist;
	}
	
	/**
	 * Computes the same distance as getDragDistance; playDragAnimation takes its speed samples
	 * with getDragDistance.
	 */
	private float getDragSpeed(int x1, int y1, int x2, int y2)
	{
		float speed = 0;
		
		float dx = x1 - x2;
		float dy = y1 - y2;
		speed = FloatMath.sqrt(dx*dx + dy*dy);
		
		return speed;
	}
	
    /**
     * Returns the bearing in degrees of the move from (x,y) to (curX,curY): 0 is up, it grows
     * clockwise, and it lies in [0, 360). Negating atan2 undoes the downward screen y, giving a
     * counterclockwise angle from +x in (-180, 180]. Example: a move of (10,0) gives 0, then 90;
     * (0,-10) gives 90, then 0; (-10,-10) gives 135, then 450-135 = 315.
     */
    public static double getDirectionAngle(int x, int y, int curX, int curY) {
        double angle = 0;
        
        int dy = curY - y;    //y is down direction
        int dx = curX - x;
        
        angle = -Math.atan2(dy, dx);
        
        angle = angle * 180 / Math.PI;
        Log.d(TAG, "ANGLE BY X: " + angle);
        
        angle = (angle > 90) ? 450-angle : 90-angle;  //y is up direction, adjust
        
        return angle;
    }
    
    ////////////Drag points//////////////////
    private void clearDragPoint()
    {
    	if(mDragPoints != null){
    		mDragPoints.clear();
    	}
    }
    
    private void clearMovePoint()
    {
    	if (mMovePoints != null) {
    		mMovePoints.clear();
    	}
    }
    
    /**
     * Keeps at most MINPOINTS samples by dropping the oldest before adding, so the average follows
     * the last five events.
     */
    private void trackDragSpeed(int dragSpeed)
    {
    	if (mSpeedCache.size() >= MINPOINTS) {
    		mSpeedCache.remove(0);
    	}
    	mSpeedCache.add(dragSpeed);
    }
    
	/**
	 * Averages the cached samples, scales by 1.6 and truncates to int. Example: samples 4, 6 and 5
	 * give 15/3 = 5, then 8. An empty cache gives 0 instead of dividing by zero.
	 */
	private int getDragSpeed() {
		float average = 0 ;
		int total = 0; 
		for(int i=0; i < mSpeedCache.size(); i++) {
			 total += mSpeedCache.get(i);
		}
		
		int cachedNum = mSpeedCache.size();
		average = (cachedNum == 0) ? 0 : total /(float) cachedNum;
		average *= 1.6f;  ///加速度系数
		
		return (int) average;
	}
    
    
    private void trackDragPoint(int curX, int curY) {
    	if (mDragPoints.size() >= MINPOINTS) {
    		mDragPoints.remove(0);
    	}
    	mDragPoints.add(new Point(curX, curY));
    }
    
    /**
     * Same drop-oldest window as trackDragPoint, but capped at MINPOINT (10) entries.
     */
    private void trackMovePoint(int curX, int curY) {
    	if (mMovePoints.size() >= MINPOINT) {
            mMovePoints.remove(0);
        }
    	mMovePoints.add(new Point(curX, curY));
    }
    
    /**
     * Reports DIRECTION_NONE until the window holds MINPOINT points, then the direction from the
     * oldest to the newest point. Passing the newest point first makes
     * GeneralDragUtils.getDirection name the finger's actual motion.
     */
    private int getDragDirection() {
    	int direction = DIRECTION_NONE;
    	int size = mMovePoints.size();
    	int count = size;
		if (count < MINPOINT) {
			direction = DIRECTION_NONE;
		} else {
			if (count > 0) {  ////average check
				int handleX = 0;
				int handleY = 0;
				Point p1 = mMovePoints.get(0);
				Point p2 = mMovePoints.get(size -1);
				handleX = p2.x;
				handleY = p2.y;
				
				direction = GeneralDragUtils.getDirection(handleX, handleY, p1.x, p1.y);
			} 
		}
		
		return direction;
    }
    
    /**
     * True only when the window is full (MINPOINTS points) and its oldest and newest points are
     * less than 1 pixel apart; with fewer points it reports no pause.
     */
    private boolean isDragPause() {
    	int size = mDragPoints.size();
    	
    	boolean pause = false;
    	int count = size;
		if (count < MINPOINTS) {
			pause = false;
		} else {
			if (size > 0) {  ////average check
				int handleX = 0;
				int handleY = 0;
				Point p1 = mDragPoints.get(0);
				Point p2 = mDragPoints.get(size -1);
				handleX = p2.x;
				handleY = p2.y;
				
				pause = getDragDistance(handleX, handleY, p1.x, p1.y) < 1;
			} else {
				pause = true;
			}
		}
		
		return pause;
    }
    
//-------------------start drag animation--------------//
    /**
     * Start drag animation
     */
    public void startDrag()
    {
    	// Captures the shadow's matrix as the base for the offsets in doStep and endDrag.
    	MElement shadowElement = mHomePanelWidget.getDragBGElement();
		if(shadowElement != null)
			mShadowMatrix = shadowElement.getCurrentMatrix();
		
    	mFirstDrag = true;
    	mEnableDrag = true;
    	// Puts the animation at frame 0, which matches mMoveFrame after release().
    	mDragAnim.seek(0);
    }
    
    /**
     * Pause drag animation
     */
    public void pauseDrag()
    {
    }

    /**
     * Stop drag animation
     */
    public void endDrag()
    {
		Log.e(TAG, "endDrag");
		mFirstDrag = true;
		mEnableDrag = false;
		
		// Cancels both pending messages so the pause check cannot fire after the drag ends.
		mHandler.removeMessages(MESSAGE_INIT);
        mHandler.removeMessages(MESSAGE_CHECK_PAUSE);
        
		clearDragPoint();
    	clearMovePoint();
    	mSpeedCache.clear();
    	
    	// A paused animation is acted on directly; a running one is paused first, so the following
    	// seek or start begins from where it stands.
    	if (mDragAnim.getStatus() == MAnimation.PAUSED) {
    		// Integer division makes this true only when mMoveFrame is a multiple of 500, such as
    		// 0, and then seeking to 0 is enough. Otherwise the animation runs from mMoveFrame
    		// back to frame 0; for example, 182/500*500 = 0, which is not 182.
    		if (mMoveFrame == mMoveFrame/500*500) {
    			//Dont need any effects
    			mDragAnim.seek(0);
    		} else {
    			Log.e(TAG, "endDrag mMoveFrame =" + mMoveFrame);
    			mDragAnim.start(mMoveFrame, 0);
    		}
    	} else {
    		mDragAnim.pause();
    		if (mMoveFrame == mMoveFrame/500*500) {
    			//Dont need any effects
    			mDragAnim.seek(0);
    		} else {
    			Log.e(TAG, "endDrag mMoveFrame =" + mMoveFrame);
    			mDragAnim.start(mMoveFrame, 0);
    		}
    	}

    	
    	release();
    	   
    	///reset pos
    	if(mShadowMatrix != null)
		{
    		MElement shadowElement = mHomePanelWidget.getDragBGElement();
    		if(shadowElement != null)
    		{
    			float distX = mShadowMatrix.x - shadowElement.getCurrentMatrix().x;
    			float distY = mShadowMatrix.y - shadowElement.getCurrentMatrix().y;
				MMatrix offsetMatrix = new MMatrix();
				offsetMatrix.x = distX;
				offsetMatrix.y = distY;
				offsetMatrix.z = 0.0f;
				offsetMatrix.rx = 0.0f;
				offsetMatrix.ry = 0.0f;
				offsetMatrix.rz = 0.0f;
				offsetMatrix.sx = 1.0f;
				offsetMatrix.sy = 1.0f;
				offsetMatrix.sz = 1.0f;
				shadowElement.offSetMatrix(offsetMatrix);
    		}
		}
    }
    
     /**
     * Update data
     */
    public void doStep()
    {
    	// The shadow follows the tilt only while the animation plays.
    	if(mDragAnim != null && mDragAnim.getStatus() == MAnimation.PLAYING){
    		if(mRotateInfo != null)
    		{
    			float angle = mRotateInfo.fRotateAxisAngle;
    			
                if(mHomePanelWidget != null){
    				mHomePanelWidget.getOrientation();
                }
    			
    			// The cosine and sine of the negated axis angle, scaled by 0.15 and reversed.
    			// Example: a rightward drag sets fRotateAxisAngle to 0, which gives tempX -0.15
    			// and tempY 0.
    			float tempX = -(float)(0.15f * Math.cos(Math.toRadians(-angle)));
    			float tempY = -(float)(0.15f * Math.sin(Math.toRadians(-angle)));
    			
    			float dstX = 0.0f;
    			float dstY = 0.0f;
    			if(mShadowMatrix != null)
    			{
    				int playTime = mDragAnim.getPlayTime();
    				int duration = mDragAnim.getDuration();
    				// Fraction of the animation played, so the target slides from the base toward
    				// base plus (tempX, tempY); halfway through the rightward example it is base x
    				// - 0.075.
    				float factor = (playTime/(float)duration);
    				dstX = mShadowMatrix.x + factor * tempX;
    				dstY = mShadowMatrix.y + factor * tempY;
    				MElement shadowElement = mHomePanelWidget.getDragBGElement();
    	    		if(shadowElement != null)
    	    		{
    	    			// The offset is the remaining gap from the current position to the target,
    	    			// not the full displacement from the base.
    	    			float distX = dstX - shadowElement.getCurrentMatrix().x;
    	    			float distY = dstY - shadowElement.getCurrentMatrix().y;
    					MMatrix offsetMatrix = new MMatrix();
    					offsetMatrix.x = distX;
    					offsetMatrix.y = distY;
    					offsetMatrix.z = 0.0f;
    					offsetMatrix.rx = 0.0f;
    					offsetMatrix.ry = 0.0f;
    					offsetMatrix.rz = 0.0f;
    					offsetMatrix.sx = 1.0f;
    					offsetMatrix.sy = 1.0f;
    					offsetMatrix.sz = 1.0f;
    					shadowElement.offSetMatrix(offsetMatrix);
    	    		}
    			}
    		}
    	}
    }

    /**
     * Update data
     */
    public void doDrag(int curX, int curY)
    {
    	// First event after startDrag or endDrag: this position becomes the reference, and the
    	// pause-check loop starts at once.
    	if(mFirstDrag)
    	{
    		initDragState(curX, curY);
    		mLastX = curX;
            mLastY = curY;
            mHandler.sendEmptyMessageDelayed(MESSAGE_INIT, 0);
    		mFirstDrag = false;
    	}
    	
    	// Both windows are fed on every event, including while the animation is playing.
    	trackDragPoint(curX, curY);
        trackMovePoint(curX, curY);
		///////// Drag Animation change/////////////////
		if(mDragAnim.getStatus() == MAnimation.PLAYING)
		{
			Log.e(TAG, "mDragAnim.PLAYING");
			setRefPointXY(curX, curY);
			mLastX = curX;
		    mLastY = curY;
		}
		else
		{
			playDragAnimation(curX, curY);
		    mLastX = curX;
            mLastY = curY;
		}
    }
	
    
    /**
     * When a direction is already set, it compares it with the window's direction. The same
     * direction carries on; the opposite runs back to 0 and clears it; any other real direction
     * also runs back; too few points change nothing. With no direction set, it takes one from the
     * last step and sets the rotate preset. It then picks a frame time from the averaged speed and
     * restarts the animation toward it.
     */
    private void playDragAnimation(int curX, int curY)
    {
    	if (mDragDirection != DIRECTION_NONE)
    	{
    		int curDir = getDragDirection();
    		if (mDragDirection != curDir)
    		{
    			// Opposite constants are negatives of each other, for example UP 1 and DOWN -1.
    			if (mDragDirection == -curDir)
    			{
    				Log.e(TAG, "The Opposition direction");
    			    mDragDirection = DIRECTION_NONE;
    			    playBackDragAnimation(curX, curY);
                    mDragAnim.seek(0);
                	setRefPointXY(curX, curY);
                	mMoveFrame = 0;
                	return;
     			}
    			else
    			{
    			    // DIRECTION_NONE here means the window is not full yet or the move is too
    			    // short, so nothing changes.
    			    if (curDir != DIRECTION_NONE)
    			    {
    				    Log.e(TAG, "The Other direction mDirection = "+mDragDirection+", direction ="+curDir);
    				    mDragDirection = DIRECTION_NONE;
    				    playBackDragAnimation(curX, curY);
                    	setRefPointXY(curX, curY);
                    	mMoveFrame = 0;
    			    }
                	return;
    			}
    		}
    		else
    		{
    			Log.e(TAG, "The Same direction");
    		}
    	}
    	else
    	{
            // Arguments go newest first, so the label is the finger's motion since the last event;
            // less than 5 pixels on both axes gives NONE, and nothing starts.
            mDragDirection = GeneralDragUtils.getDirection(curX, curY, mLastX, mLastY);
        	
        	if (mDragDirection == DIRECTION_NONE) return;
        	
        	//为启动拖动动画配置相关参数
        	mRotateInfo.dwRefPointType = 2;
        	mRotateInfo.fRefPointX = 0.5f;	//参考点的坐标
        	mRotateInfo.fRefPointY = 0.5f;
        	mRotateInfo.dwRotateAxis = 2;
        	mRotateInfo.fRotateAngle = 30.0f; //定义旋转动画的打角度数			
        	// The axis angle is the bearing minus 90: a rightward step (bearing 90) gives 0, and
        	// an upward step gives -90.
        	mRotateInfo.fRotateAxisAngle = (float)getDirectionAngle(mLastX, mLastY, curX, curY) - 90.0f;
        	mDragAnim.setRotatePresetAnimProp(mRotateInfo);
    	}
        
        // Distance since the last event is the speed sample.
        int dragSpeed = (int) getDragDistance(curX, curY, mLastX, mLastY);
        trackDragSpeed(dragSpeed);
        
        dragSpeed = mDragSpeed = getDragSpeed();  ////advanced check
        Log.e(TAG, "dragSpeed =" + dragSpeed);
 
        // adjust the frame time for drag animation effect
        int frameTime = 0;
        if (dragSpeed > -1 && dragSpeed < 7) {
        	frameTime = 150;
        } else if (dragSpeed > 6 && dragSpeed < 12) {
        	frameTime = 150 + dragSpeed * 4;
        	frameTime = Math.min(400, Math.max(0, frameTime));
        } else if (dragSpeed > 11) {
        	frameTime = 200 + dragSpeed * 3;
        	frameTime = Math.min(400, Math.max(0, frameTime));
        } else {
        	frameTime = 400;
        }
        
        Log.e(TAG, "mMoveFrame =" + mMoveFrame);
        // Restarts only when the target changes. If the animation is already past a new, lower
        // target and the averaged speed is at least 5, it keeps its frame instead of tilting back.
        if (mMoveFrame != frameTime) {
        	if ((mMoveFrame > frameTime) && (mDragSpeed >= 5)) {
        		////do nothing
        	} else {
        		mDragAnim.start(mMoveFrame, frameTime);
        		mMoveFrame = frameTime;
        		Log.e(TAG, "mMoveFrame1 =" + mMoveFrame);
        	}
        }
    }
    
    /**
     * Runs the animation from mMoveFrame back to frame 0 and records 0; it does nothing when
     * already at 0. The coordinates are not read.
     */
    private void playBackDragAnimation(int curX, int curY)
    {
    	if(mMoveFrame != 0)
    	{
    		mDragAnim.start(mMoveFrame, 0);
    		mMoveFrame = 0;
    	}
    }
    
    ////////Drag handler
    private Handler mHandler = new Handler(){
		// Runs on the looper of the thread that created this object. MESSAGE_INIT takes a position
		// snapshot and schedules MESSAGE_CHECK_PAUSE 200 ms later; that message compares positions
		// and posts MESSAGE_INIT again for as long as mEnableDrag stays true.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INIT: {
			    	mFirstX = mLastX;
	                mFirstY = mLastY;
	                if (mEnableDrag){
	                    mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_PAUSE, 200);
	                }else{
	                    mHandler.removeMessages(MESSAGE_CHECK_PAUSE);
	                }
	                break;
				}
			case MESSAGE_CHECK_PAUSE: {
                    float distMove = getDragDistance(mFirstX, mFirstY, mLastX, mLastY);
                    Log.e(TAG, "Handler, distance = "+distMove);
                    // Less than 3 pixels in about 200 ms counts as a pause: the windows are
                    // cleared and the tilt runs back to 0, so the next move picks a fresh
                    // direction.
                    if (distMove < 3)
                    {
                        clearDragPoint();
                        clearMovePoint();
                        playBackDragAnimation(mLastX, mLastY);
                        setRefPointXY(mLastX, mLastY);
                        mDragDirection = DIRECTION_NONE;
                        mMoveFrame = 0;
                    }
                    if (mEnableDrag){
                        mHandler.sendEmptyMessageDelayed(MESSAGE_INIT, 0);
                    }
                    else{
                        mHandler.removeMessages(MESSAGE_INIT);
                    }
                    break;
			    }
			default: {
				break;
			}
			}
		}
	};

}
