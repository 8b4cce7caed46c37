// Stand-in for ExoPlayer's DataSource.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    /** Returns the length, or -1. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the bytes read, or C.RESULT_END_OF_INPUT. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
