/*
 * Motion event with only getters. A new instance reports ACTION_DOWN at 0,0 with zero speed, and
 * no method here changes those fields.
 */
package evmetia.sleekui;

public final class MMotionEvent {
	
	/**
	 * Action codes returned by getAction.
	 */
	public static final int ACTION_DOWN 			= 0x0;
	public static final int ACTION_UP 				= 0x1;
	public static final int ACTION_MOVE 			= 0x2;
	public static final int ACTION_FLICK 			= 0x3;
	public static final int ACTION_LONGPRESS 		= 0x5;
	public static final int ACTION_LONGPRESSRELEASE = 0x6;
	public static final int ACTION_DROP 			= 0x7;
	public static final int ACTION_DRAGBEGIN 		= 0x8;
	public static final int ACTION_CANCEL           = 0xf;
	
	private int mActionState = ACTION_DOWN;
	private int mX = 0; 
	private int mY = 0; 
	private int mXSpeed = 0;
	private int mYSpeed = 0;
	
	public int getAction()
	{
		return mActionState;
	}
	
	public int getX()
	{
		return mX;
	}
	
	public int getY()
	{
		return mY;
	}
	
	public int getXSpeed()
	{		
		return mXSpeed;
	}
	
	public int getYSpeed()
	{
		return mYSpeed;
	}
}
