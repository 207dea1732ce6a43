package app.tv2;

import com.zenritor.tv.TvPlayerActivity;

/**
 * Applies one subtitle text at a captured position, but only if no newer subtitle generation was
 * issued after this task was created.
 */
public final class SubtitleApplyTask implements Runnable {
  public final TvPlayerActivity activity;
  public final int generation;
  public final String text;
  public final long positionMs;

  public SubtitleApplyTask(TvPlayerActivity tvPlayerActivity, int i, String str, long j) {
    this.activity = tvPlayerActivity;
    this.generation = i;
    this.text = str;
    this.positionMs = j;
  }

  @Override
  public final void run() {
    TvPlayerActivity tvPlayerActivity = this.activity;
    // A newer subtitle update has superseded this one.
    if (generation != tvPlayerActivity.cueSequence) {
      return;
    }
    CaptionController hold = tvPlayerActivity.autoPauseHold;
    // The hold gets the raw position; only the direct path below adds the subtitle timing
    // offset.
    if (hold.locked) {
      hold.select(
          tvPlayerActivity.activeCueTranslation, text, positionMs, tvPlayerActivity.autoPauseEnabled, false, false);
      return;
    }
    tvPlayerActivity.onSubtitleCue(positionMs + tvPlayerActivity.cueTiming.subtitleOffsetMs, text);
  }
}
