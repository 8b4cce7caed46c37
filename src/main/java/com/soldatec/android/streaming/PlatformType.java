/*
 * The two device kinds that getPlatformType tells apart by UI mode.
 */
package com.soldatec.android.streaming;

public enum PlatformType {
    MOBILE,
    TV
}
