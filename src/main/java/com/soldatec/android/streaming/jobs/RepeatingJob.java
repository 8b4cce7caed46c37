package com.soldatec.android.streaming.jobs;

/** Runs execRepeated() after its initial delay and then every interval until it is cancelled. */
public abstract class RepeatingJob extends Job {
    private final long intervalMs;

    /** The first run comes after one interval. */
    public RepeatingJob(Priority priority, String name, RepeatMode repeatMode, long intervalMs) {
        this(priority, name, intervalMs, repeatMode, intervalMs);
    }

    public RepeatingJob(Priority priority, String name, long initialDelayMs, RepeatMode repeatMode, long intervalMs) {
        super(priority, name, initialDelayMs);
        this.intervalMs = intervalMs;
    }

    protected abstract void execRepeated();

    @Override
    final void exec() {
        execRepeated();
        if (!isCancelled()) {
            ThreadCenter.schedule(this, intervalMs);
        }
    }
}
