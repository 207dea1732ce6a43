package model;

/**
 * The translation backend's answer to a batch (kind 4): the HTTP status (0 when no response was
 * read) and the translations by cue index.
 */
public final class JsonParser {
    public final int status;
    public final Object translations;
    public final int kind;

    public JsonParser(int status, Object translations, int kind) {
        this.status = status;
        this.translations = translations;
        this.kind = kind;
    }
}
