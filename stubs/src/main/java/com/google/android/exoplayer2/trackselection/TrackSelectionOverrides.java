// Stand-in for ExoPlayer's TrackSelectionOverrides.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.HashMap;
import java.util.Map;

public final class TrackSelectionOverrides {
    public static final TrackSelectionOverrides EMPTY = new TrackSelectionOverrides(new HashMap<>());

    private final Map<Integer, TrackSelectionOverride> overrides;

    private TrackSelectionOverrides(Map<Integer, TrackSelectionOverride> overrides) {
        this.overrides = overrides;
    }

    public TrackGroup getGroup(int trackType) {
        TrackSelectionOverride override = overrides.get(trackType);
        return override == null ? null : override.trackGroup;
    }

    public static final class Builder {
        private final Map<Integer, TrackSelectionOverride> overrides = new HashMap<>();

        public Builder setOverrideForType(TrackSelectionOverride override) {
            overrides.put(override.trackGroup.type, override);
            return this;
        }

        public TrackSelectionOverrides build() {
            return new TrackSelectionOverrides(new HashMap<>(overrides));
        }
    }

    /**
     * Holds only the group, unlike ExoPlayer's, which also keeps the chosen track indices.
     */
    public static final class TrackSelectionOverride {
        public final TrackGroup trackGroup;

        public TrackSelectionOverride(TrackGroup trackGroup) {
            this.trackGroup = trackGroup;
        }
    }
}
