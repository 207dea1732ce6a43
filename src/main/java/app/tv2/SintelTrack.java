package app.tv2;

/**
 * The demo film's subtitles in one language, and the key of the asset that holds them.
 */
public final class SintelTrack {
    public final String language;
    public final String assetKey;

    public SintelTrack(String language, String assetKey) {
        this.language = language;
        this.assetKey = assetKey;
    }
}
