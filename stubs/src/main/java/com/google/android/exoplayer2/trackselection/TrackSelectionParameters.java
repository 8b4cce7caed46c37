// Stand-in for ExoPlayer's TrackSelectionParameters.
package com.google.android.exoplayer2.trackselection;

import com.google.common.collect.ImmutableSet;

/**
 * Fields are public and mutable here, unlike ExoPlayer's, where they are final and change only
 * through a Builder.
 */
public class TrackSelectionParameters implements Cloneable {
    public TrackSelectionOverrides trackSelectionOverrides = TrackSelectionOverrides.EMPTY;
    public String preferredAudioLanguage;
    public String preferredTextLanguage;
    public boolean selectUndeterminedTextLanguage;
    public ImmutableSet<Integer> disabledTrackTypes = ImmutableSet.of();

    public Builder buildUpon() {
        return new Builder(this);
    }

    TrackSelectionParameters copy() {
        try {
            return (TrackSelectionParameters) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static class Builder {
        final TrackSelectionParameters parameters;

        Builder(TrackSelectionParameters parameters) {
            this.parameters = parameters.copy();
        }

        public Builder setTrackSelectionOverrides(TrackSelectionOverrides overrides) {
            parameters.trackSelectionOverrides = overrides;
            return this;
        }

        public Builder setPreferredAudioLanguage(String language) {
            parameters.preferredAudioLanguage = language;
            return this;
        }

        public Builder setPreferredTextLanguage(String language) {
            parameters.preferredTextLanguage = language;
            return this;
        }

        public Builder setSelectUndeterminedTextLanguage(boolean select) {
            parameters.selectUndeterminedTextLanguage = select;
            return this;
        }

        public Builder setDisabledTrackTypes(ImmutableSet<Integer> trackTypes) {
            parameters.disabledTrackTypes = trackTypes;
            return this;
        }

        public TrackSelectionParameters build() {
            return parameters.copy();
        }
    }
}
