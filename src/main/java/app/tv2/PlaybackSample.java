/*
 * Immutable snapshot of playback state; position, buffered and duration are floored at zero, so
 * -250 is stored as 0, while the strings are kept as given.
 */
package app.tv2;

public final class PlaybackSample {
  public final String source;
  public final long positionMs;
  public final String language;
  public final long bufferedMs;
  public final long durationMs;

  public PlaybackSample(
      String source,
      long positionMs,
      String language,
      long bufferedMs,
      long durationMs) {
    this.source = source;
    this.positionMs = Math.max(0L, positionMs);
    this.language = language;
    this.bufferedMs = Math.max(0L, bufferedMs);
    this.durationMs = Math.max(0L, durationMs);
  }
}
