/*
 * Controls one animation on a widget by forwarding operation codes to native code, which
 * identifies the target by the owner's handle and the animation id. The constructor or attach
 * binds the pair, and detach clears it. Each control method returns false without any native call
 * while no owner is bound. Otherwise it returns true only when the native call returns 0. Seek and
 * ranged start pass extra values; the other operations pass null.
 */
package evmetia.sleekui;

public class MCompoundAnimation {

	/**
	 * Reset by detach to 0 and null; a null owner makes every control method fail fast.
	 */
	private int mID = 0;
	private MWidget mOwner = null;
	
	/**
	 * Operation codes passed as the op argument of the native calls.
	 */
	public static final int AMUI_COMANIM_START = 0;
	public static final int AMUI_COMANIM_PAUSE = 1;
	public static final int AMUI_COMANIM_STOP = 2;
	public static final int AMUI_COMANIM_RESUME = 3;
	public static final int AMUI_COMANIM_CANCEL = 4;
	public static final int AMUI_COMANIM_SEEK = 5;
	
	public MCompoundAnimation(int id, MWidget owner)
	{
		mID = id;
		mOwner = owner;
	}
	
	/**
	 * Overwrites both fields in place, so one instance can be pointed at another animation.
	 */
	public void attach(int id, MWidget owner)
	{
		mID = id;
		mOwner = owner;
	}
	
	public void detach()
	{
		mID = 0;
		mOwner = null;
	}
	
	public final int getID()
	{
		return mID;
	}
	
	public final MWidget getOwner()
	{
		return mOwner;
	}

	/**
	 * start interface
	 * 
	 * @return success
	 */
	public final boolean start()
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			int ret = _operate(mOwner.getHandle(), mID, AMUI_COMANIM_START,	null);
			ok = (ret == 0);
		}
		
		return ok;
	}	
	
	/**
	 * start interface
	 * 
	 * @Parameters startTime, play from this time, unit: ms.
	 * @Parameters endTime, play to this time, unit: ms.
	 * 
	 * @return success
	 */
	public final boolean start(int startTime, int endTime)
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			// Ranged playback uses a separate native entry that takes both times as ints rather
			// than a boxed parameter.
			int ret = _start(mOwner.getHandle(), mID, AMUI_COMANIM_START, startTime, endTime);
			ok = (ret == 0);
		}
		
		return ok;
	}	
	
	public final boolean stop()
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			int ret = _operate(mOwner.getHandle(), mID, AMUI_COMANIM_STOP,	null);
			ok = (ret == 0);
		}
		
		return ok;
	}
	
	public final boolean pause()
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			int ret = _operate(mOwner.getHandle(), mID, AMUI_COMANIM_PAUSE,	null);
			ok = (ret == 0);
		}
		
		return ok;
	}
	
	public final boolean resume()
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			int ret = _operate(mOwner.getHandle(), mID, AMUI_COMANIM_RESUME, null);
			ok = (ret == 0);
		}
		
		return ok;
	}
	
	public final boolean cancel()
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			int ret = _operate(mOwner.getHandle(), mID, AMUI_COMANIM_CANCEL, null);
			ok = (ret == 0);
		}
		
		return ok;
	}	
		
	public final boolean seek(int time)
	{
		boolean ok = true;
		
		if (mOwner == null) {
			ok = false;
		} else {
			// The time travels boxed as an Integer in the generic param slot.
			int ret = _operate(mOwner.getHandle(), mID, AMUI_COMANIM_SEEK, new Integer(time));
			ok = (ret == 0);
		}
		
		return ok;
	}	
	
	private native int _operate(int owner, int id, int op, Object param);
	private native int _start(int owner, int id, int op, int startTime, int endTime);
}
