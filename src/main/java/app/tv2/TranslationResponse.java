package app.tv2;

/**
 * The translation backend's answer to one cue: the HTTP status (0 when no response was read) and
 * the translation, or null.
 */
public final class TranslationResponse {
    public final int status;
    public final String translation;

    public TranslationResponse(int status, String translation) {
        this.status = status;
        this.translation = translation;
    }
}
