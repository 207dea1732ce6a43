/*
 * A self-rescheduling task on the player activity's main handler, with two behaviours chosen by
 * mode. Mode 0 runs every 250 ms: it refreshes the time labels and seek bar, logs one-time demo
 * and playback milestone events, saves progress at most every 10 s and reports remote state. While
 * the player is ready it also switches away from a subtitle track that stays silent and reconciles
 * the shown cues with the player's own. Any other mode retries device relinking every two minutes
 * while the activity is started and a token is stored, and otherwise stops rescheduling itself.
 */
package app.tv2;

import android.os.SystemClock;
import android.util.Log;
import androidx.media3.common.C;

import androidx.media3.common.Player;
import androidx.media3.common.text.CueGroup;

import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class PlaybackWatchdogTask implements Runnable {
    public final int mode;
    public final TvPlayerActivity activity;

    public PlaybackWatchdogTask(TvPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                TvPlayerActivity tvPlayer = this.activity;
                Set playbackMilestones = tvPlayer.savedWords;
                Set demoMilestones = tvPlayer.shownCueKeys;
                // Skipped while a seek-bar drag is in progress, since SeekBarListener raises this
                // flag on touch start, so the labels and bar don't overwrite the user's thumb
                // position.
                if (tvPlayer.player != null && !tvPlayer.externalResumeInProgress) {
                    // Clamped at zero because Media3 reports C.TIME_UNSET, a negative value, while
                    // the duration is still unknown.
                    long position = Math.max(0L, tvPlayer.player.getCurrentPosition());
                    long duration = Math.max(0L, tvPlayer.player.getDuration());
                    tvPlayer.currentTimeText.setText(TvPlayerActivity.formatTime(position));
                    tvPlayer.durationText.setText(TvPlayerActivity.formatTime(duration));
                    // Progress is in thousandths of the duration: position 90 000 ms of 3 600 000
                    // ms gives 90 000 000 / 3 600 000 = 25. The cap at 1000 covers a position past
                    // the duration, and zero duration maps to 0 to avoid dividing by zero.
                    tvPlayer.seekBar.setProgress(duration > 0 ? (int) Math.min(1000L, (position * 1000) / duration) : 0);
                    int seconds = (int) (position / 1000);
                    if (tvPlayer.demoMode) {
                        // Each milestone is added to the set when first passed, so each event
                        // fires at most once while the set holds it; a jump straight to 40 s logs
                        // all three in one tick.
                        for (int milestone : new int[]{5, 15, 30}) {
                            if (seconds >= milestone && !demoMilestones.contains(Integer.valueOf(milestone))) {
                                demoMilestones.add(Integer.valueOf(milestone));
                                tvPlayer.analytics.logEvent("tv_demo_milestone", Analytics.params("milestone_seconds", milestone, "subtitle_seen", tvPlayer.demoFirstSubtitleSent, "first_value_reached", tvPlayer.demoFirstValueSent, "auto_pause_used", tvPlayer.demoAutoPauseLogged));
                            }
                        }
                    }
                    // The same once-only scheme for 30 s and 5, 15 and 30 minutes; it tests
                    // playback position, not watch time, so seeking forward also triggers these
                    // events.
                    for (int milestone : new int[]{30, 300, 900, 1800}) {
                        if (seconds >= milestone && !playbackMilestones.contains(Integer.valueOf(milestone))) {
                            playbackMilestones.add(Integer.valueOf(milestone));
                            tvPlayer.analytics.logEvent("tv_playback_milestone", Analytics.params("milestone_seconds", milestone, "subtitle_track_count", tvPlayer.subtitleTrackCount, "translation_enabled", tvPlayer.subtitleVisibility.lastSecondaryState, "auto_pause_enabled", tvPlayer.autoPauseEnabled, "source_visible", tvPlayer.subtitleVisibility.lastPrimaryState, "translation_visible", tvPlayer.subtitleVisibility.lastSecondaryState));
                        }
                    }
                    long now = SystemClock.elapsedRealtime();
                    // The field holds the elapsed-realtime stamp of the last save, giving at most
                    // one save per 10 s; elapsedRealtime does not jump when the wall clock
                    // changes.
                    if (now - tvPlayer.lastSeekPositionMs >= 10000) {
                        tvPlayer.savePlaybackProgress();
                        tvPlayer.lastSeekPositionMs = now;
                    }
                    tvPlayer.reportRemoteState(false);
                }
                Player player = tvPlayer.player;
                if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                    Player playingPlayer = tvPlayer.player;
                    // Playing for 15 s without subtitle text: switch to the best-scoring untried matching track.
                    if (playingPlayer != null && tvPlayer.cuesLoaded && !tvPlayer.trackHasShownCue && playingPlayer.isPlaying() && tvPlayer.cueOffsetMs != C.TIME_UNSET && tvPlayer.player.getCurrentPosition() - tvPlayer.cueOffsetMs >= 15000) {
                        // Track types 3 and 1 are Media3's text and audio types: candidates are
                        // text tracks, scored against the language of the selected audio track.
                        ArrayList trackList = tvPlayer.listTracks(tvPlayer.player.getCurrentTracks(), 3);
                        String audioLanguage = TvPlayerActivity.selectedTrackLanguage(tvPlayer.player.getCurrentTracks(), 1);
                        Iterator it = trackList.iterator();
                        SubtitleTrack2 bestOption = null;
                        // Starting at Integer.MIN_VALUE lets any eligible candidate win; on equal
                        // scores the earlier track in the list is kept because the test is strict.
                        int bestScore = Integer.MIN_VALUE;
                        while (it.hasNext()) {
                            SubtitleTrack2 candidate = (SubtitleTrack2) it.next();
                            // A candidate is eligible only if its key is absent from selectedWords
                            // and its language matches either the study language or the source
                            // language.
                            if (!tvPlayer.selectedWords.contains(TvPlayerActivity.candidateKey(candidate)) && (TvYouTubeSupport.languagesMatch(candidate.languageCode, tvPlayer.studyLanguage) || TvYouTubeSupport.languagesMatch(candidate.languageCode, tvPlayer.sourceLanguage))) {
                                int score = candidate.score(audioLanguage, tvPlayer.studyLanguage);
                                if (score > bestScore) {
                                    bestScore = score;
                                    bestOption = candidate;
                                }
                            }
                        }
                        if (bestOption == null) {
                            // Clearing cuesLoaded makes the recovery condition false until
                            // something sets it again, so an exhausted search is logged once
                            // rather than every 250 ms.
                            tvPlayer.cuesLoaded = false;
                            Log.w("DualSubTvPlayer", "subtitle_auto_recovery_exhausted selected=" + tvPlayer.cueText + " position_ms=" + tvPlayer.player.getCurrentPosition());
                        } else {
                            // Silent playback is logged as position minus cueOffsetMs, the same
                            // quantity tested against the 15 000 ms threshold.
                            Log.w("DualSubTvPlayer", "subtitle_auto_recovery from=" + tvPlayer.cueText + " to=" + bestOption.displayLabel + " language=" + bestOption.languageCode + " position_ms=" + tvPlayer.player.getCurrentPosition() + " silent_playback_ms=" + (tvPlayer.player.getCurrentPosition() - tvPlayer.cueOffsetMs));
                            tvPlayer.selectTrack(bestOption, 3, true);
                        }
                    }
                    // Periodically reconcile the shown cues with the player's current cues.
                    if (!tvPlayer.autoPauseHold.locked) {
                        long now = SystemClock.elapsedRealtime();
                        long lastCueAt = tvPlayer.lastCueAtMs;
                        // A check runs only when no cue event has arrived yet (Long.MIN_VALUE) or
                        // the last one is at least 1250 ms old, and at most once per second, so it
                        // never fires right after a cue event.
                        if (lastCueAt == Long.MIN_VALUE || now - lastCueAt >= 1250) {
                            long lastCheckAt = tvPlayer.lastSubtitleEndMs;
                            if (lastCheckAt == Long.MIN_VALUE || now - lastCheckAt >= 1000) {
                                // Stamped before comparing, so the one-second throttle holds even
                                // when the texts match.
                                tvPlayer.lastSubtitleEndMs = now;
                                CueGroup currentCues = tvPlayer.player.getCurrentCues();
                                String actualCueText = TvPlayerActivity.cueText(currentCues);
                                // Compares flattened cue text, not cue objects; on a mismatch the
                                // player's current group is passed to onCueGroup, and only hash
                                // codes are logged, keeping subtitle text out of the log.
                                if (!actualCueText.equals(tvPlayer.activeCueText)) {
                                    Log.i("DualSubTvPlayer", "subtitle_watchdog_reconcile position_ms=" + tvPlayer.player.getCurrentPosition() + " actual_hash=" + actualCueText.hashCode() + " expected_hash=" + tvPlayer.activeCueText.hashCode());
                                    tvPlayer.onCueGroup(currentCues);
                                }
                            }
                        }
                    }
                }
                // Reposted on every pass, including when the player is null, so the loop continues
                // until its callbacks are removed from the handler.
                tvPlayer.mainHandler.postDelayed(this, 250L);
                return;
            }
            default: {
                TvPlayerActivity tvPlayer = this.activity;
                // Once the activity stops or no token is stored, the task simply isn't reposted,
                // ending the loop until it is posted again.
                if (tvPlayer.activityStarted && tvPlayer.hasStoredToken) {
                    tvPlayer.tryRelinkDevice();
                    tvPlayer.mainHandler.postDelayed(this, 120000L);
                    return;
                }
                return;
            }
        }
    }
}
