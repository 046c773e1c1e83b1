/*
 * Keeps one Runnable that runs on the main looper, measures the time left to an absolute deadline,
 * and either finishes or reposts itself. start resets the remaining time to the full span and
 * calls resume, which turns the remaining time into a deadline; pause turns the deadline back into
 * remaining time. mCancelled blocks only resume.
 */
package com.lantavel.template.db.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down that can be paused and resumed. onTick runs every interval on the main thread and
 * onFinish once the time is up. After cancel, resume does nothing until start is called again.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Deadline on the elapsedRealtime clock, which keeps counting in deep sleep and is not moved
     * by wall-clock changes.
     */
    private long mStopTimeInFuture;
    private long mMillisLeft;
    private boolean mCancelled;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts the count from the full time.
     */
    public CountDownTimer start() {
        mCancelled = false;
        mMillisLeft = mMillisInFuture;
        resume();
        return this;
    }

    public void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops the count and keeps the time left for resume.
     */
    public void pause() {
        mHandler.removeCallbacks(mTick);
        // Example: start with 10000 at elapsed 1000 gives deadline 11000; pause at 4000 leaves
        // 7000, and resume at 20000 sets the deadline to 27000.
        mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
    }

    public void resume() {
        if (mCancelled) {
            return;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        // Removing first keeps a single tick chain even when resume is called twice in a row.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                // The wait never passes the deadline. With 2400 ms left and a 1000 ms interval,
                // ticks come at 2400, 1400 and 400 left, and the final 400 ms wait lands on the
                // deadline, where onFinish runs.
                mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };
}
