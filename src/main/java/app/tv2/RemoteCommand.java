/*
 * Holds one phone command as thirty-one public final fields, each set once by the constructor, so
 * a command does not change after it is built, apart from the contents of its items array.
 */
package app.tv2;

import org.json.JSONArray;

/**
 * A command from the phone (long poll or LAN), as ApiClient.parseCommand reads it: the command's
 * id and name, the session it belongs to, and its payload fields.
 */
public final class RemoteCommand {
    public final String commandId;
    public final String command;
    public final String sessionId;
    /**
     * Both are longs kept as given; the class does no unit conversion or range check, so zero or a
     * negative value passes through unchanged.
     */
    public final long offsetMs;
    public final long positionMs;
    /**
     * Stored as given and not bounded here; a negative or too-large index reaches whichever code
     * reads it.
     */
    public final int trackIndex;
    public final String language;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final String contentType;
    public final String metaId;
    public final String videoId;
    public final String title;
    public final String playbackReferenceId;
    public final String mediaUrl;
    public final String mimeType;
    public final String query;
    public final boolean allowSlowSource;
    public final String sourceSubtitleUrl;
    public final String translationSubtitleUrl;
    public final String mediaKey;
    /**
     * Both indexes are ints taken as given, with no bounds check in this class.
     */
    public final int selectedAudioTrackIndex;
    public final int selectedSubtitleTrackIndex;
    public final boolean autoPauseEnabled;
    public final boolean sourceVisible;
    public final boolean translationVisible;
    /**
     * A float kept as given; no range is enforced, so zero or a negative rate is stored unchanged.
     */
    public final float playbackRate;
    /**
     * The same JSONArray object the constructor received, not a copy; JSONArray is mutable, so
     * changes made through another reference show here even though the field is final.
     */
    public final JSONArray items;
    public final String word;
    public final String translation;
    public final String definition;

    /**
     * Arguments bind by position only, and eleven String parameters run in a row from language to
     * query, with more pairs of the same type elsewhere, so two swapped arguments still compile.
     * Every caller must follow this exact order. No argument is checked, so a null String or items
     * stays null.
     */
    public RemoteCommand(String commandId,
                         String command,
                         String sessionId,
                         long offsetMs,
                         long positionMs,
                         int trackIndex,
                         String language,
                         String sourceLanguage,
                         String targetLanguage,
                         String contentType,
                         String metaId,
                         String videoId,
                         String title,
                         String playbackReferenceId,
                         String mediaUrl,
                         String mimeType,
                         String query,
                         boolean allowSlowSource,
                         String sourceSubtitleUrl,
                         String translationSubtitleUrl,
                         String mediaKey,
                         int selectedAudioTrackIndex,
                         int selectedSubtitleTrackIndex,
                         boolean autoPauseEnabled,
                         boolean sourceVisible,
                         boolean translationVisible,
                         float playbackRate,
                         JSONArray items,
                         String word,
                         String translation,
                         String definition) {
        // Plain assignment in parameter order; because every field is final, this is the only
        // place each one is set.
        this.commandId = commandId;
        this.command = command;
        this.sessionId = sessionId;
        this.offsetMs = offsetMs;
        this.positionMs = positionMs;
        this.trackIndex = trackIndex;
        this.language = language;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.contentType = contentType;
        this.metaId = metaId;
        this.videoId = videoId;
        this.title = title;
        this.playbackReferenceId = playbackReferenceId;
        this.mediaUrl = mediaUrl;
        this.mimeType = mimeType;
        this.query = query;
        this.allowSlowSource = allowSlowSource;
        this.sourceSubtitleUrl = sourceSubtitleUrl;
        this.translationSubtitleUrl = translationSubtitleUrl;
        this.mediaKey = mediaKey;
        this.selectedAudioTrackIndex = selectedAudioTrackIndex;
        this.selectedSubtitleTrackIndex = selectedSubtitleTrackIndex;
        this.autoPauseEnabled = autoPauseEnabled;
        this.sourceVisible = sourceVisible;
        this.translationVisible = translationVisible;
        this.playbackRate = playbackRate;
        this.items = items;
        this.word = word;
        this.translation = translation;
        this.definition = definition;
    }
}
