package com.soldatec.android.streaming.data;

/** A video that is broadcast live. */
public interface ILiveVideo<T> extends IVideo<T> {
}
