/*
 * Holds a video's final name and URL, and reports HLS as its content type unless a subclass
 * overrides getContentType. Being Serializable through IVideo, it can travel as an intent extra.
 */
package com.soldatec.android.streaming.data;

/** An HLS stream, and the name and URL of any video. */
public class Video implements IVideo<String> {
    private final String name;
    private final String url;

    public Video(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getContentType() {
        return "HLS";
    }

    @Override
    public String toString() {
        return getContentType() + " " + name + " (" + url + ")";
    }
}
