/*
 * Mutable holder for playback start, last and total times, plus a finished flag.
 */
package app.tv2;

public final class PlaybackTiming {
    public long startTimeMs;
    public long lastTimeMs;
    public long totalMs;
    public boolean finished;
}
