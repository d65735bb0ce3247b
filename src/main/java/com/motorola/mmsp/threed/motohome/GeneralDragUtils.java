/*
 * Direction helpers for the drag animation: getDirection sorts a movement into eight 45° sectors,
 * getDirectionAngle turns a movement into a bearing, and getPositionFrameTime maps a direction to
 * a frame time. Each pair of opposite direction constants are negatives of one another, which
 * GeneralDragControl tests with a negation to detect reversals.
 */
package com.motorola.mmsp.threed.motohome;

import android.util.Log;

public class GeneralDragUtils
{
	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = DIRECTION_UP*-1;
	public static final int DIRECTION_LEFT = DIRECTION_UP*2;
	public static final int DIRECTION_RIGHT = DIRECTION_LEFT*-1;
	public static final int DIRECTION_UP_LEFT = DIRECTION_UP*3;
	public static final int DIRECTION_UP_RIGHT = DIRECTION_UP*4;
	public static final int DIRECTION_DOWN_LEFT = DIRECTION_UP*-4;
	public static final int DIRECTION_DOWN_RIGHT = DIRECTION_UP*-3;
	
	/**
	 * Minimum move, on either axis, for getDirection to report anything other than DIRECTION_NONE.
	 */
	public static final float MIN_MOVE_DISTANCE = 5.0f;
	
	public static final int LEFT_MOVE_ANIM_FRAME = 0;
	public static final int RIGHT_MOVE_ANIM_FRAME = LEFT_MOVE_ANIM_FRAME + 10;
	public static final int UP_MOVE_ANIM_FRAME = LEFT_MOVE_ANIM_FRAME + 20;
	public static final int DOWN_MOVE_ANIM_FRAME = LEFT_MOVE_ANIM_FRAME + 30;
	public static final int UP_LEFT_MOVE_ANIM_FRAME = LEFT_MOVE_ANIM_FRAME + 40;
	public static final int UP_RIGHT_MOVE_ANIM_FRAME = LEFT_MOVE_ANIM_FRAME + 50;
	public static final int DOWN_LEFT_MOVE_ANIM_FRAME = LEFT_MOVE_ANIM_FRAME + 60;
	public static final int DOWN_RIGHT_MOVE_ANIM_FRAME =  LEFT_MOVE_ANIM_FRAME + 70;
	
	
	public static final float MOVE_TIME_PER_FRAME = 50.0f;
	
	/**
	 * Each direction gets its own 500-unit slot, from 0 for LEFT to 3500 for DOWN_RIGHT; any other
	 * value, DIRECTION_NONE included, gives 0, the same as LEFT.
	 */
	public static int getPositionFrameTime(int direction)
	{
		int frameTime = 0;
		switch (direction)
		{
			case DIRECTION_UP:
				frameTime = 1000;
				break;
			case DIRECTION_DOWN:
				frameTime = 1500;
				break;
			case DIRECTION_LEFT:
				frameTime = 0;
				break;
			case DIRECTION_RIGHT:
				frameTime = 500;
				break;
			case DIRECTION_UP_LEFT:
				frameTime = 2000;
				break;
			case DIRECTION_UP_RIGHT:
				frameTime = 2500;
				break;
			case DIRECTION_DOWN_LEFT:
				frameTime = 3000;
				break;
			case DIRECTION_DOWN_RIGHT:
				frameTime = 3500;
				break;				
			default:
				break;
		}
		
		return frameTime;
	}

	/**
	 * Labels the move from (currentX, currentY) to (initX, initY); GeneralDragControl passes the
	 * newer point first, so the label is the finger's motion. Example: init (100,100) and current
	 * (90,100) give dx -10, dy 0 and angle π, so RIGHT.
	 */
	public static int getDirection(int initX, int initY, int currentX, int currentY)
	{
		int direction = DIRECTION_NONE;
		
		// Flipping dy makes positive angles point up on the screen.
		int dy = -(currentY - initY);//y is down direction
		int dx = currentX - initX;
		
		if((Math.abs(dy) >= MIN_MOVE_DISTANCE) ||(Math.abs(dx) >= MIN_MOVE_DISTANCE))
		{
			double angle = Math.atan2(dy, dx);
			
			// Sectors are 45° wide and centred on multiples of 45°, each including its upper
			// bound; π and -π both fall to RIGHT.
			if((angle > -Math.PI / 8) && (angle <= Math.PI / 8))
			{
				direction = DIRECTION_LEFT;
				return direction;
			}
			if((angle > Math.PI / 8) && (angle <= 3 * Math.PI / 8))
			{
				direction = DIRECTION_DOWN_LEFT;
				return direction;
			}
			if((angle > 3 * Math.PI / 8) && (angle <= 5 * Math.PI / 8))
			{
				direction = DIRECTION_DOWN;
				return direction;
			}
			if((angle > 5 * Math.PI / 8 ) && (angle <= 7 * Math.PI / 8))
			{
				direction = DIRECTION_DOWN_RIGHT;
				return direction;
			}
			if((angle > 7 * Math.PI / 8) && (angle <= Math.PI))
			{
				direction = DIRECTION_RIGHT;
				return direction;
			}
			if((angle >= -Math.PI ) && (angle <= -7 * Math.PI / 8))
			{
				direction = DIRECTION_RIGHT;
				return direction;
			}
			if((angle > -7 * Math.PI / 8) && (angle <= -5 * Math.PI / 8))
			{
				direction = DIRECTION_UP_RIGHT;
				return direction;
			}
			if((angle > -5 * Math.PI / 8) && (angle <= -3 * Math.PI / 8))
			{
				direction = DIRECTION_UP;
				return direction;
			}
			if((angle > -3 * Math.PI / 8) && (angle <= -Math.PI / 8))
			{
				direction = DIRECTION_UP_LEFT;
				return direction;
			}			
		}

		return direction;
	}
	
	 /**
	  * Same bearing as GeneralDragControl.getDirectionAngle: 0 for up, growing clockwise, in [0,
	  * 360).
	  */
	 public static double getDirectionAngle(int x, int y,int curX, int curY) {
	        double angle = 0;
	        
	        int dy = curY - y;    //y is down direction
	        int dx = curX - x;
	        
	        angle = -Math.atan2(dy, dx);
	        angle = angle * 180 / Math.PI;
	        Log.d("DragState", "ANGLE BY X: " + angle);
	        angle = (angle > 90) ? 450-angle : 90-angle;  //y is up direction, adjust
	        
	        return angle;
	    }

}
