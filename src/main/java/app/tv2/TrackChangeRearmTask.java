/*
 * Delayed task that rearms auto-pause after an audio or subtitle track change, at most once per
 * generation. It quits if the player is gone, if the generation no longer matches the activity's
 * lastErrorCode, or if that generation was already rearmed. It goes ahead only when a cue is on
 * screen or on the last attempt, then resets playback state, holds for at least 180 ms from now,
 * replays the current cue if it differs from the shown translation, clears the last seek and logs
 * the rearm.
 */
package app.tv2;

import android.os.SystemClock;
import android.util.Log;
import androidx.media3.common.C;

import androidx.media3.common.Player;

import com.zenritor.tv.TvPlayerActivity;

public final class TrackChangeRearmTask implements Runnable {
  public final TvPlayerActivity activity;
  public final int generation;
  public final int trackType;
  public final int attempt;

  public TrackChangeRearmTask(TvPlayerActivity tvPlayerActivity, int i, int i2, int i3) {
    this.activity = tvPlayerActivity;
    this.generation = i;
    this.trackType = i2;
    this.attempt = i3;
  }

  @Override
  public final void run() {
    final TvPlayerActivity tvPlayerActivity = this.activity;
    final Player player = tvPlayerActivity.player;
    if (player == null) {
      return;
    }
    if (this.generation != tvPlayerActivity.lastErrorCode) {
      return;
    }
    if (tvPlayerActivity.rearmedGeneration == this.generation) {
      return;
    }
    final String s = TvPlayerActivity.cueText(player.getCurrentCues());
    // The third attempt rearms even without a cue on screen.
    final boolean z = this.attempt == 2;
    if (s.isEmpty() && !z) {
      return;
    }
    // Marked before the work below so any later attempt for the same generation returns early.
    tvPlayerActivity.rearmedGeneration = this.generation;
    tvPlayerActivity.resetPlaybackState();
    tvPlayerActivity.lastBufferedMs = C.TIME_UNSET;
    // Math.max keeps a longer hold already in place; only a shorter one is extended to now plus
    // 180 ms.
    tvPlayerActivity.holdUntilMillis = Math.max(tvPlayerActivity.holdUntilMillis, SystemClock.elapsedRealtime() + 180L);
    if (!s.isEmpty()) {
      tvPlayerActivity.activeCueText = s;
      if (!s.equals(tvPlayerActivity.activeCueTranslation)) {
        tvPlayerActivity.onSubtitleCue(Math.max(0L, tvPlayerActivity.player.getCurrentPosition()), s);
      }
    }
    tvPlayerActivity.lastSeekMs = Long.MIN_VALUE;
    // attempt is zero-based, so it is logged plus one; track type 1 is reported as audio and any
    // other type as subtitle.
    Log.i("DualSubTvPlayer", "track_change_auto_pause_rearmed generation=" + this.generation
        + " type=" + (this.trackType == 1 ? "audio" : "subtitle") + " attempt=" + (this.attempt + 1)
        + " cue_available=" + (!s.isEmpty()) + " auto_pause=" + tvPlayerActivity.autoPauseEnabled
        + " position_ms=" + tvPlayerActivity.player.getCurrentPosition());
    tvPlayerActivity.analytics.logEvent("tv_auto_pause_rearmed_after_track_change",
        Analytics.params("track_type", this.trackType == 1 ? "audio" : "subtitle", "attempt", this.attempt + 1,
            "cue_available", !s.isEmpty(), "auto_pause_enabled", tvPlayerActivity.autoPauseEnabled));
  }
}
