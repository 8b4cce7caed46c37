// Stand-in for ExoPlayer's Extractor.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;

import java.util.List;

public interface Extractor {
    void consume(byte[] data, int offset, int length);

    /** The formats of the streams, or null while they are not known yet. */
    List<Format> getFormats();
}
