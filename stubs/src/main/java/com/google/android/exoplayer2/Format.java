// Stand-in for ExoPlayer's Format.
package com.google.android.exoplayer2;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String containerMimeType;
    public final String language;
    /**
     * Always 0 here, unlike ExoPlayer, where it comes from the media's role flags.
     */
    public final int roleFlags = 0;
    public final Object metadata = null;
    public final int accessibilityChannel = -1;

    public Format(String id, String sampleMimeType, String containerMimeType, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.containerMimeType = containerMimeType;
        this.language = language;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + containerMimeType + ", " + language + ")";
    }
}
