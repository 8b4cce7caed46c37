// Stand-in for ExoPlayer's DefaultHttpDataSource.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSource implements DataSource {
    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream stream;

    DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        int responseCode = connection.getResponseCode();
        // Only codes of 400 and up fail, where ExoPlayer's rejects codes outside 200 to 299.
        if (responseCode >= 400) {
            throw new IOException("Response code: " + responseCode + " for " + dataSpec.uri);
        }
        stream = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = stream.read(buffer, offset, length);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() {
        // Disconnects without closing the stream, which ExoPlayer's closes first.
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static final class Factory implements DataSource.Factory {
        private String userAgent;

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultHttpDataSource(userAgent);
        }
    }
}
