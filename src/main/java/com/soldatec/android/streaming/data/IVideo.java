package com.soldatec.android.streaming.data;

import java.io.Serializable;

/** A playable video; T is the type of its content type. */
public interface IVideo<T> extends Serializable {
    String getUrl();

    String getName();

    T getContentType();
}
