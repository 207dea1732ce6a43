package app.tv2;

import java.util.List;
import java.util.Map;

/**
 * One demo clip of the demo catalog: its source language, video, title, clip range (ms), cues
 * and the cues' translations by target language.
 */
public final class TvItem {
    public final String language;
    public final String videoId;
    public final String title;
    public final long clipStartMs;
    public final long clipEndMs;
    public final List<SubtitleCue> cues;
    public final Map<String, List<String>> translations;

    public TvItem(String language, String videoId, String title, long clipStartMs, long clipEndMs,
                  List<SubtitleCue> cues, Map<String, List<String>> translations) {
        this.language = language;
        this.videoId = videoId;
        this.title = title;
        this.clipStartMs = clipStartMs;
        this.clipEndMs = clipEndMs;
        this.cues = cues;
        this.translations = translations;
    }
}
