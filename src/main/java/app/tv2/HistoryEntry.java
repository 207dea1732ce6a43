/*
 * Immutable record of one watched video in history, with every field normalised in the
 * constructor. Strings are cut to fixed lengths, negative times become 0, language tags are
 * checked against a pattern with a fallback, and track indices and playback speed are clamped.
 * fromJson reads the stored JSON names, fills defaults for missing values and rejects records that
 * lack either key.
 */
package app.tv2;

import org.json.JSONObject;

import history.RecentHistory;

public final class HistoryEntry {
    public final String historyKey;
    public final String playbackMediaKey;
    public final String title;
    public final String uri;
    public final String mimeType;
    public final String origin;
    public final long positionMs;
    public final long durationMs;
    public final long updatedAtMs;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final int audioTrackIndex;
    public final int subtitleTrackIndex;
    public final boolean autoPauseEnabled;
    public final boolean sourceVisible;
    public final boolean translationVisible;
    public final float playbackRate;

    public HistoryEntry(
            String historyKey,
            String playbackMediaKey,
            String title,
            String uri,
            String mimeType,
            String origin,
            long positionMs,
            long durationMs,
            long updatedAtMs,
            String sourceLanguage,
            String targetLanguage,
            int audioTrackIndex,
            int subtitleTrackIndex,
            boolean autoPauseEnabled,
            boolean sourceVisible,
            boolean translationVisible,
            float playbackRate) {
        this.historyKey = RecentHistory.truncate(96, historyKey);
        this.playbackMediaKey = RecentHistory.truncate(96, playbackMediaKey);
        final String safeTitle = RecentHistory.truncate(160, title);
        // A title that is empty after truncation falls back to "Local video".
        this.title = safeTitle.isEmpty() ? "Local video" : safeTitle;
        this.uri = RecentHistory.truncate(2048, uri);
        this.mimeType = RecentHistory.truncate(80, mimeType);
        // Any origin other than exactly "tv", null included, is stored as "mobile".
        this.origin = "tv".equals(origin) ? "tv" : "mobile";
        this.positionMs = Math.max(0L, positionMs);
        this.durationMs = Math.max(0L, durationMs);
        this.updatedAtMs = Math.max(0L, updatedAtMs);
        final String safeSource = RecentHistory.truncate(20, sourceLanguage).toLowerCase()
                .replace('_', '-');
        // Lower-casing and changing underscores to hyphens first lets "pt_BR" pass as "pt-br".
        // Anything that is not two or three letters with an optional hyphen and two-to-four-letter
        // subtag becomes "auto", for example a tag with digits such as "es-419".
        this.sourceLanguage = safeSource.matches("[a-z]{2,3}(?:-[a-z]{2,4})?") ? safeSource : "auto";
        final String safeTarget = RecentHistory.truncate(20, targetLanguage).toLowerCase()
                .replace('_', '-');
        // The target tag uses the same pattern but falls back to "en".
        this.targetLanguage = safeTarget.matches("[a-z]{2,3}(?:-[a-z]{2,4})?") ? safeTarget : "en";
        // Track indices are kept in -1..63, so 100 becomes 63 and -5 becomes -1.
        this.audioTrackIndex = Math.max(-1, Math.min(63, audioTrackIndex));
        this.subtitleTrackIndex = Math.max(-1, Math.min(63, subtitleTrackIndex));
        this.autoPauseEnabled = autoPauseEnabled;
        this.sourceVisible = sourceVisible;
        this.translationVisible = translationVisible;
        // Speed is clamped to 0.25..2.0, so 3.0 is stored as 2.0 and 0.1 as 0.25.
        this.playbackRate = Math.max(0.25f, Math.min(2.0f, playbackRate));
    }

    public static HistoryEntry fromJson(JSONObject json) {
        if (json == null) return null;
        String key = RecentHistory.truncate(96, json.optString("historyKey", ""));
        String mediaKey = RecentHistory.truncate(96, json.optString("playbackMediaKey", ""));
        // Both keys are truncated before the emptiness check. A null object, or a record missing
        // either key, yields null instead of an entry with an empty key.
        if (key.isEmpty() || mediaKey.isEmpty()) return null;
        // Stored names differ from field names for updatedAt and the two track indices. Each
        // missing value falls back to a default the constructor keeps, such as track index -1 and
        // rate 1.0.
        return new HistoryEntry(
                key,
                mediaKey,
                json.optString("title", "Local video"),
                json.optString("uri", ""),
                json.optString("mimeType", "video/mp4"),
                json.optString("origin", "mobile"),
                json.optLong("positionMs", 0L),
                json.optLong("durationMs", 0L),
                json.optLong("updatedAt", 0L),
                json.optString("sourceLanguage", "auto"),
                json.optString("targetLanguage", "en"),
                json.optInt("selectedAudioTrackIndex", -1),
                json.optInt("selectedSubtitleTrackIndex", -1),
                json.optBoolean("autoPauseEnabled", false),
                json.optBoolean("sourceVisible", true),
                json.optBoolean("translationVisible", true),
                (float) json.optDouble("playbackRate", 1.0d));
    }
}
