// Stand-in for ExoPlayer's DefaultDataSource: only http(s) is played here, so its factory hands all to the wrapped one.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSource {
    public static final class Factory implements DataSource.Factory {
        private final DataSource.Factory baseDataSourceFactory;

        public Factory(Context context, DataSource.Factory baseDataSourceFactory) {
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public DataSource createDataSource() {
            return baseDataSourceFactory.createDataSource();
        }
    }
}
