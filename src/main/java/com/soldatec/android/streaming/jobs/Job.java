package com.soldatec.android.streaming.jobs;

import android.util.Log;

/** Work that ThreadCenter runs as its priority says, until it is cancelled. */
public abstract class Job implements Runnable {
    private static final String TAG = Job.class.getSimpleName();

    final Priority priority;
    final String name;
    final long initialDelayMs;
    private volatile boolean cancelled;

    Job(Priority priority, String name, long initialDelayMs) {
        this.priority = priority;
        this.name = name;
        this.initialDelayMs = initialDelayMs;
    }

    /** The job runs no more; a run in progress ends as it is. */
    public void cancel(String reason) {
        cancelled = true;
        Log.d(TAG, "Cancelled job '" + name + "': " + reason);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void run() {
        if (!cancelled) {
            exec();
        }
    }

    abstract void exec();
}
