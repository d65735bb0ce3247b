package com.motorola.mmsp.threed.motohome;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its listener every period on the UI thread, starting one period after it is built.
 * pause() stops the calls until resume().
 */
public class Timer {
    public interface OnTimeListener {
        void onTime(Timer timer);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mPeriod;
    private final boolean mRepeat;
    private final OnTimeListener mListener;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        public void run() {
            if (!mRunning) return;
            if (mRepeat) {
                // The next tick is queued before the listener runs, so a listener that pauses
                // the timer removes it again.
                mHandler.postAtTime(this, SystemClock.uptimeMillis() + mPeriod);
            } else {
                mRunning = false;
            }
            mListener.onTime(Timer.this);
        }
    };

    /**
     * @param ms     period in milliseconds
     * @param repeat true to fire every period, false to fire once
     */
    public Timer(int ms, boolean repeat, OnTimeListener listener) {
        mPeriod = ms;
        mRepeat = repeat;
        mListener = listener;
        resume();
    }

    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void resume() {
        if (mRunning) return;
        mRunning = true;
        mHandler.postDelayed(mTick, mPeriod);
    }
}
