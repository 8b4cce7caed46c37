// Stand-in for ExoPlayer's TracksInfo.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.List;
import java.util.stream.IntStream;

public final class TracksInfo {
    private final List<TrackGroupInfo> trackGroupInfos;

    public TracksInfo(List<TrackGroupInfo> trackGroupInfos) {
        this.trackGroupInfos = trackGroupInfos;
    }

    public List<TrackGroupInfo> getTrackGroupInfos() {
        return trackGroupInfos;
    }

    public static final class TrackGroupInfo {
        private final TrackGroup trackGroup;
        private final boolean selected;

        public TrackGroupInfo(TrackGroup trackGroup, boolean selected) {
            this.trackGroup = trackGroup;
            this.selected = selected;
        }

        public TrackGroup getTrackGroup() {
            return trackGroup;
        }

        public int getTrackType() {
            return trackGroup.type;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isSupported() {
            return IntStream.range(0, trackGroup.length).anyMatch(this::isTrackSupported);
        }

        /** A format with a sample MIME type is supported. */
        public boolean isTrackSupported(int trackIndex) {
            // The stub decides support from the format alone, unlike ExoPlayer, which takes each
            // track's support from what the renderers report for it.
            return trackGroup.getFormat(trackIndex).sampleMimeType != null;
        }
    }
}
