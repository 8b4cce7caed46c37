// Stand-in for ExoPlayer's ProgressiveMediaSource.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ProgressiveMediaSource extends MediaSource {
    private final Factory factory;

    ProgressiveMediaSource(MediaItem mediaItem, Factory factory) {
        super(mediaItem);
        this.factory = factory;
    }

    @Override
    public void load(Loader loader) throws IOException {
        // Opens the URI once and reads it through to the end, unlike ExoPlayer, whose loader
        // retries a failed load.
        DataSource dataSource = loader.open(factory.dataSourceFactory, getMediaItem().uri);
        Extractor extractor = factory.extractorsFactory.createExtractor();
        byte[] buffer = new byte[64 * 1024];
        long bytes = 0;
        long start = System.nanoTime();
        int read;
        while (!loader.isStopped() && (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            extractor.consume(buffer, 0, read);
            bytes += read;
            if (extractor.getFormats() != null) {
                loader.onFormats(extractor.getFormats());
                loader.onReady();
            }
            long elapsed = (System.nanoTime() - start) / 1000000;
            if (elapsed >= 1000) {
                loader.onTransfer(bytes, elapsed);
                bytes = 0;
                start = System.nanoTime();
            }
        }
        loader.onTransfer(bytes, (System.nanoTime() - start) / 1000000);
        dataSource.close();
        if (!loader.isStopped()) {
            loader.onEnded();
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private final ExtractorsFactory extractorsFactory;

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, this);
        }
    }
}
