/*
 * Immutable subtitle line whose start is clamped to zero, end kept at least 80 ms later, text
 * trimmed.
 */
package app.tv2;

public final class SubtitleCue {
    public final long startMs;
    public final long endMs;
    public final String text;

    public SubtitleCue(long startMs, long endMs, String text) {
        long max = Math.max(0L, startMs);
        this.startMs = max;
        this.endMs = Math.max(max + 80L, endMs);
        this.text = text.trim();
    }
}
