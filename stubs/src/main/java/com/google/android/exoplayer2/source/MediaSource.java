// Stand-in for ExoPlayer's MediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;

public abstract class MediaSource {
    private final MediaItem mediaItem;

    protected MediaSource(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** Loads until the end of the media or until the player stops loading. */
    public abstract void load(Loader loader) throws IOException;

    public interface Loader {
        boolean isStopped();

        /** The player closes the data source when it stops loading. */
        DataSource open(DataSource.Factory factory, Uri uri) throws IOException;

        byte[] readAll(DataSource.Factory factory, Uri uri) throws IOException;

        void onTransfer(long bytes, long elapsedMs);

        /** Returns the playback position to load from. */
        long onWindow(long durationMs, boolean live);

        /** The formats that the extractor has found so far, or null. */
        void onFormats(List<Format> formats);

        void onReady();

        void onChunkLoaded(long endPositionMs, long bytes);

        /** Returns false once stopped. */
        boolean waitToLoad();

        void onEnded();
    }
}
