package sync;

import java.util.Locale;

/**
 * The three subtitle timing offsets in milliseconds: source subtitle, translation and auto-pause.
 * A value object: a change builds a new one.
 */
public final class SyncOffsets {
    // One press of a sync button moves an offset by this much, within +/- LIMIT_MS.
    public static final int STEP_MS = 50;
    public static final int LIMIT_MS = 2000;

    public final int subtitleOffsetMs;
    public final int translationOffsetMs;
    public final int autoPauseOffsetMs;

    public SyncOffsets(int subtitleOffsetMs, int translationOffsetMs, int autoPauseOffsetMs) {
        this.subtitleOffsetMs = subtitleOffsetMs;
        this.translationOffsetMs = translationOffsetMs;
        this.autoPauseOffsetMs = autoPauseOffsetMs;
    }

    /** Moves value one step in direction (-1 or +1), e.g. step(1980, 1) = 2000 and step(2000, 1) = 2000. */
    public static int step(int valueMs, int direction) {
        return Math.max(-LIMIT_MS, Math.min(LIMIT_MS, valueMs + direction * STEP_MS));
    }

    /** Signed milliseconds, e.g. "+250 ms", "-100 ms", "0 ms". */
    public static String formatOffset(int valueMs) {
        return String.format(Locale.US, valueMs > 0 ? "+%d ms" : "%d ms", valueMs);
    }
}
