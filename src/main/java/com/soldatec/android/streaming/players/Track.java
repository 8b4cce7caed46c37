/*
 * Describes one track as an immutable value: its id, kind, whether it was selected when reported,
 * its language code and name, and its codec. A new selection comes as a new list of tracks, and
 * the language code may be null.
 */
package com.soldatec.android.streaming.players;

/** An audio, subtitle or video track that a player offers. */
public class Track {
    public enum Type {
        Audio,
        AudioForBlind,
        Subtitle,
        SubtitleForHearingImpaired,
        Video,
        Unknown
    }

    public final String id;
    public final Type type;
    /**
     * Frozen at report time; read the newer list for the current choice.
     */
    public final boolean selected;
    public final String languageCode;
    public final String languageName;
    public final String codec;

    public Track(String id, Type type, boolean selected, String languageCode, String languageName, String codec) {
        this.id = id;
        this.type = type;
        this.selected = selected;
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.codec = codec;
    }

    @Override
    public String toString() {
        return "Track{id=" + id + ", type=" + type + ", selected=" + selected + ", languageCode=" + languageCode
                + ", languageName=" + languageName + ", codec=" + codec + "}";
    }
}
