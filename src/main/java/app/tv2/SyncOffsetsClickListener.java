/*
 * Click handler that applies the subtitle, translation and auto-pause offsets held in
 * offsetsHolder to the activity, saves them to preferences, redraws the current cues with the new
 * timing, logs the change and refreshes the settings dialog.
 */
package app.tv2;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.Player;

import app.translate.holder.SwitchableHolder;
import sync.SyncOffsets;

import com.zenritor.tv.TvPlayerActivity;

/**
 * 应用并保存字幕同步偏移量的点击监听器。
 */
public final class SyncOffsetsClickListener implements View.OnClickListener {
    public final Runnable beforeSave;
    public final androidx.media3.exoplayer.audio.i_2 audioRefresher;
    public final TvPlayerHandler activityHolder;
    public final SwitchableHolder offsetsHolder;

    public SyncOffsetsClickListener(
            Runnable beforeSave,
            androidx.media3.exoplayer.audio.i_2 audioRefresher,
            TvPlayerHandler activityHolder,
            SwitchableHolder offsetsHolder) {
        this.beforeSave = beforeSave;
        this.audioRefresher = audioRefresher;
        this.activityHolder = activityHolder;
        this.offsetsHolder = offsetsHolder;
    }

    @Override
    public final void onClick(View view) {
        // Both runnables run before offsetsHolder.second is read, so any change they make to it is
        // what gets applied and saved.
        beforeSave.run();
        audioRefresher.run();
        SyncOffsets syncOffsets = (SyncOffsets) offsetsHolder.second;
        TvPlayerActivity activity = activityHolder.activity;
        activity.cueTiming = syncOffsets;
        // The three offsets share one editor and a single apply(), which writes them to disk
        // asynchronously.
        SharedPreferences.Editor editor = ((SharedPreferences) activity.settingsStore.preferences).edit().putInt("media_subtitle_offset_ms", syncOffsets.subtitleOffsetMs);
        int translationOffsetMs = syncOffsets.translationOffsetMs;
        SharedPreferences.Editor editor1 = editor.putInt("media_translation_offset_ms", translationOffsetMs);
        int autoPauseOffsetMs = syncOffsets.autoPauseOffsetMs;
        editor1.putInt("media_auto_pause_offset_ms", autoPauseOffsetMs).apply();
        activity.applyCueTiming();
        // After applyCueTiming, both sequence counters advance, holdUntilMillis is set 350 ms
        // ahead on the elapsed-realtime clock (10000 gives 10350) and the active text is cleared;
        // the player's current cues are then fed back through onCueGroup so subtitles reflect the
        // new offsets without waiting for the next cue change.
        activity.cueSequence++;
        activity.cueSequence2++;
        activity.holdUntilMillis = SystemClock.elapsedRealtime() + 350L;
        activity.activeCueText = "";
        Player player = activity.player;
        if (player != null) {
            activity.onCueGroup(player.getCurrentCues());
        }
        Analytics analytics = activity.analytics;
        MediaSource2 mediaSource2 = activity.currentMedia;
        analytics.logEvent("tv_media_sync_changed", Analytics.params("player_type", mediaSource2 == null ? "unknown" : TvPlayerActivity.describeSource(mediaSource2), "subtitle_offset_ms", syncOffsets.subtitleOffsetMs, "translation_offset_ms", translationOffsetMs, "auto_pause_offset_ms", autoPauseOffsetMs));
        activity.refreshSettingsDialog();
    }
}
