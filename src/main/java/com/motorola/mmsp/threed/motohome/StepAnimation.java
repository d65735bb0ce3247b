/*
 * Moves one float from its current value toward a target over a set time, measured with
 * SystemClock.uptimeMillis. setValue with a positive duration records the delta and the end time,
 * after which callers poll animate each frame and read getValue. setValue with only a value jumps
 * at once and stops any running animation. interpolate shapes the progress with one of six curve
 * types.
 */
package com.motorola.mmsp.threed.motohome;

import android.os.SystemClock;

public class StepAnimation {
	public static final int LINEAR   = 0;
	public static final int EASE_OUT = 1;
	public static final int EASE_IN  = 2;
	public static final int EASE_IN_OUT = 3;
	public static final int OVERSHOOT = 4;
	public static final int BOUNCE    = 5;
	
	private float mCurrentValue = 0.0f;
	private float mTargetValue = 0.0f;
	private float mValueDelta = 0.0f;
	long mDuration = 0;
	long mAnimationEndTime = 0 ;
	private int mInterpolator = EASE_IN_OUT;
	
	public StepAnimation()
	{
		
	}
	
	public StepAnimation( float initial_value )
	{
		setValue(initial_value);
	}
	
	public StepAnimation( float initial_value , int interpolator)
	{
		setValue(initial_value);
		mInterpolator = interpolator;
	}
	
	protected float interpolate( float f )
	{
		// Interpolator values not listed here fall through to LINEAR.
		switch ( mInterpolator )
		{
			case EASE_IN_OUT:
				if (f < 0.5)
					return 4 * f * f * f ;
				else
				    return 1 - 4*(1-f)*(1-f)*(1-f);
			case EASE_OUT:
				return 1 - (1-f)*(1-f)*(1-f);
			case EASE_IN:
				return f*f*f;
			case OVERSHOOT:
				return (f*f*f - f*(float)Math.sin(8*(1-f)*(1-f)));
			case BOUNCE:
				return Math.abs((float)Math.cos(10*(1-f)*(1-f))) * f;
			case LINEAR:
			default:
				return f;
		}
	}
	public void setInterpolator( int interpolator )
	{
		mInterpolator = interpolator;
	}
	public float getValue(){
		return mCurrentValue;
	}
	
	public void setValue( float value )
	{
		mCurrentValue = value;
		mTargetValue  = value;
		mDuration = 0;
	}
	
	public void setValue( float target_value , int duration_in_millis, int interpolator)
	{
		mInterpolator = interpolator;
		setValue(target_value, duration_in_millis);
	}
	
	public void setValue( float target_value , int duration_in_millis)
	{   
		// A zero or negative duration jumps straight to the target.
		if( duration_in_millis <= 0 )
		{
			setValue(target_value);
		}
		else
		{
			mDuration = duration_in_millis;
			mTargetValue = target_value;
			// The delta is taken from the current value at call time, so a new target given
			// mid-animation starts from wherever the value is.
			mValueDelta  = target_value - mCurrentValue;
			mAnimationEndTime = SystemClock.uptimeMillis() + mDuration;
		}
	}
	
	public boolean animate()
	{
		long time_remaining = 0;
		float step = 0;
		
		if( mDuration > 0 )
		{
			time_remaining = mAnimationEndTime - SystemClock.uptimeMillis();
			if( time_remaining > 0 )
			{
				// The fraction is the time remaining, which runs from 1 down to 0, and the value
				// is the target minus delta times the curve. For LINEAR from 0 to 100 with 250 of
				// 1000 ms left, this gives 100 - 100 * 0.25 = 75.
				step = interpolate((float)time_remaining / mDuration);
				mCurrentValue = mTargetValue - mValueDelta*step;
				return true;
			}
			else
			{
				// At or after the end time the value snaps to the target and animate still returns
				// true. The call after that is the first to return false.
				mDuration = 0;
				mCurrentValue = mTargetValue;
				return true;
			}
		}
		else
			return false;
	}
	
}
