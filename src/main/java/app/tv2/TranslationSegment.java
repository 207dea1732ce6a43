/*
 * Holds one immutable translated subtitle segment with its timing, finality, source and origin.
 * Negative times are clamped to zero, and the origin is reduced to "mobile" or "tv".
 */
package app.tv2;

public final class TranslationSegment {
    public final String key;
    public final String text;
    public final String source;
    public final StremioItemId timing;
    public final long startMs;
    public final long endMs;
    public final long durationMs;
    public final boolean isFinal;
    public final String origin;

    public TranslationSegment(String key,
                       String text,
                       long startMs,
                       long endMs,
                       long durationMs,
                       boolean isFinal,
                       String source,
                       String origin,
                       StremioItemId timing) {
        this.key = key;
        this.text = text;
        // All three times are clamped independently, so endMs is not checked against startMs; for
        // example, -20 becomes 0.
        this.startMs = Math.max(0L, startMs);
        this.endMs = Math.max(0L, endMs);
        this.durationMs = Math.max(0L, durationMs);
        this.isFinal = isFinal;
        this.source = source;
        // Anything other than exactly "mobile", including null or "Mobile", becomes "tv".
        this.origin = !"mobile".equals(origin) ? "tv" : "mobile";
        this.timing = timing;
    }

}
