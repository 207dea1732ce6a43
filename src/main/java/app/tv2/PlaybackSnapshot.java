/*
 * Immutable pair of a text label and a duration in milliseconds.
 */
package app.tv2;

public final class PlaybackSnapshot {
    public final String label; public final long durationMs;

    public PlaybackSnapshot(String label, long durationMs) {
        this.label = label;
        this.durationMs = durationMs;
    }

}
