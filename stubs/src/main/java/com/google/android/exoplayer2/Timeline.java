// Stand-in for ExoPlayer's Timeline.
package com.google.android.exoplayer2;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline(null);

    private final Window window;

    public Timeline(Window window) {
        this.window = window;
    }

    public boolean isEmpty() {
        return window == null;
    }

    /**
     * Ignores windowIndex and copies the single window, unlike ExoPlayer, which picks the window
     * by index.
     */
    public Window getWindow(int windowIndex, Window out) {
        out.durationMs = window.durationMs;
        out.defaultPositionMs = window.defaultPositionMs;
        out.liveConfiguration = window.liveConfiguration;
        return out;
    }

    public static final class Window {
        public long durationMs = C.TIME_UNSET;
        public long defaultPositionMs;
        /** Set while the window is live. */
        public MediaItem.LiveConfiguration liveConfiguration;
    }
}
