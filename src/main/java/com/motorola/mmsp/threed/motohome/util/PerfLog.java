/*
 * Times one session from begin() to end(), plus any number of eventBegin()/eventEnd() intervals
 * inside it. end() logs the elapsed time, the summed event time in milliseconds, the event count
 * and the average. Calls made outside a begun session do nothing, and calling begin() again while
 * a session is running keeps the first start time and events.
 */
package com.motorola.mmsp.threed.motohome.util;

import com.motorola.mmsp.threed.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PerfLog
{
	static final String TAG = "PERF";
	
	private boolean mBegun = false;
	private String  mTag = "NONE";

	private long mBeginNS = 0;
	private long mEndNS = 0;
	
	private long mEventBeginNS = 0;
	private List<Long> mEvents = new ArrayList<Long>();
	
	public PerfLog(String tag)
	{
		mTag = tag;
	}
	
	public void begin()
	{
		if (!mBegun) {
			mBegun = true;
			mBeginNS = System.nanoTime();
			mEndNS = 0;
			mEvents.clear();
		}
	}
	
	public void end ()
	{
		if (mBegun) {
			mBegun = false;
			mEndNS = System.nanoTime();
			
			long total = sumEvents();	
			// With no recorded events the average is 0.0/0.0, which logs NaN instead of throwing.
			Logger.d(TAG, mTag,": Ended: time:", mEndNS, " elapsedNS: ", (mEndNS - mBeginNS) , " totalMS=,", total/1.0e6, ", N=,",mEvents.size(), ", avgMS:,",  ((double)total/(double)mEvents.size())/1.0e6 );
		}
	}
	
	public boolean isBegun() {
		return mBegun;
	}
		
	// generate a log entry
	public void log(String msg)
	{
		if (mBegun)
			Logger.d(TAG ,  mTag +": "+msg + ": time: " + System.nanoTime());
	}
	
	public void eventBegin() {
		if (mBegun)
			mEventBeginNS = System.nanoTime();
	}
	
	public void eventEnd() {
		if (mBegun)
			mEvents.add(System.nanoTime() - mEventBeginNS);
	}

	protected long sumEvents()
	{
		long total = 0;
		for (Long val : mEvents)
			total += val;
		
		return total;
	}
	
}
