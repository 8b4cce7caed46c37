// Stand-in for ExoPlayer's HlsMediaSource.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaSource extends MediaSource {
    private final Factory factory;

    HlsMediaSource(MediaItem mediaItem, Factory factory) {
        super(mediaItem);
        this.factory = factory;
    }

    @Override
    public void load(Loader loader) throws IOException {
        Uri playlistUri = getMediaItem().uri;
        String[] lines = read(loader, playlistUri);
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {      // a master playlist: follow its first variant
                playlistUri = resolve(playlistUri, lines[i + 1]);
                lines = read(loader, playlistUri);
                break;
            }
        }
        List<Uri> segments = new ArrayList<>();
        List<Long> durationsMs = new ArrayList<>();
        boolean endList = false;
        long totalMs = 0;
        // Only EXTINF, ENDLIST and URI lines count; other tags such as EXT-X-KEY are skipped, so
        // segments go to the extractor exactly as read, unlike ExoPlayer, which decrypts them.
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                long durationMs = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
                durationsMs.add(durationMs);
                totalMs += durationMs;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                endList = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(resolve(playlistUri, line));
            }
        }
        // The media playlist is read only once, so a live one is never refreshed, unlike
        // ExoPlayer, which reloads live playlists.
        long startMs = loader.onWindow(totalMs, !endList);
        Extractor extractor = factory.extractorFactory.createExtractor();
        long segmentEndMs = 0;
        for (int i = 0; i < segments.size() && !loader.isStopped(); i++) {
            segmentEndMs += durationsMs.get(i);
            if (segmentEndMs <= startMs) {
                continue;
            }
            byte[] data = loader.readAll(factory.dataSourceFactory, segments.get(i));
            extractor.consume(data, 0, data.length);
            loader.onChunkLoaded(segmentEndMs, data.length);
            loader.onFormats(extractor.getFormats());
            if (!loader.waitToLoad()) {
                return;
            }
        }
    }

    private String[] read(Loader loader, Uri uri) throws IOException {
        return new String(loader.readAll(factory.dataSourceFactory, uri), StandardCharsets.UTF_8).split("\\r?\\n");
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference.trim()).toString());
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private HlsExtractorFactory extractorFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, this);
        }
    }
}
