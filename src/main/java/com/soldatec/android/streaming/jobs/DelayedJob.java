package com.soldatec.android.streaming.jobs;

import android.os.SystemClock;
import android.util.Log;

/** Runs execDelayed() once after its delay, unless it is cancelled first. */
public abstract class DelayedJob extends Job {
    private static final String TAG = DelayedJob.class.getSimpleName();

    private final boolean warnIfSlow;
    private final long slowMs;

    /** With warnIfSlow, a run that takes longer than slowMs is logged as a warning. */
    public DelayedJob(Priority priority, String name, long delayMs, boolean warnIfSlow, long slowMs) {
        super(priority, name, delayMs);
        this.warnIfSlow = warnIfSlow;
        this.slowMs = slowMs;
    }

    protected abstract void execDelayed() throws InterruptedException;

    @Override
    final void exec() {
        long start = SystemClock.uptimeMillis();
        try {
            execDelayed();
        } catch (InterruptedException e) {
            Log.w(TAG, "Job '" + name + "' was interrupted");
        }
        long tookMs = SystemClock.uptimeMillis() - start;
        if (warnIfSlow && tookMs > slowMs) {
            Log.w(TAG, "Job '" + name + "' took " + tookMs + " ms");
        }
    }
}
