// Stand-in for ExoPlayer's DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    private final List<Pair<Handler, EventListener>> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        listeners.add(Pair.create(eventHandler, eventListener));
    }

    /** Each transfer of the player is a sample for the listeners. */
    public void onTransfer(long bytes, long elapsedMs) {
        // Samples carry this transfer's own rate, not ExoPlayer's sliding-percentile estimate.
        long bitsPerSecond = bytes * 8000 / Math.max(elapsedMs, 1);
        for (Pair<Handler, EventListener> listener : listeners) {
            listener.first.post(() -> listener.second.onBandwidthSample((int) elapsedMs, bytes, bitsPerSecond));
        }
    }

    public static final class Builder {
        /**
         * The context is ignored here.
         */
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
