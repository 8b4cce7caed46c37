// Stand-in for the maker's DVB-C data source factory.
package com.soldatec.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

public class PanUmDvbCDataSourceFactory implements DataSource.Factory {
    private int bufferSize = 2000;
    private int[] tuning = new int[4];

    public PanUmDvbCDataSourceFactory(Context context, String userAgent) {
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setTuningParameter(int frequency, int symbolRate, int modulation, int serviceId) {
        tuning = new int[] {frequency, symbolRate, modulation, serviceId};
    }

    public String buildURL(int netId, int tsId, String data) {
        return "dvbc://" + netId + "." + tsId + "/" + data;
    }

    @Override
    public DataSource createDataSource() {
        return new PanUmDvbCTuner.Tuning(tuning, bufferSize);
    }
}
