/*
 * Receives Media3 player callbacks and turns them into updates of the owning TvPlayerActivity: UI
 * state, logs, analytics, saved preferences and recovery. It keeps nothing but the activity
 * reference; every handler reads and writes fields of the activity and of its landingState metrics
 * object. Playback-state changes drive the buffering spinner, rebuffer timing, a slow-buffering
 * watchdog and first-ready work such as track restoration; errors either go to tryRecoverPlayback
 * or end in a paused player and a message; the first rendered frame records startup latency and
 * may queue a thumbnail capture; track changes reapply track choices and log the selected audio
 * formats.
 */
package app.tv2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import androidx.media3.common.C;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.CueGroup;
import androidx.media3.ui.PlayerView;

import format.IntLabelFormatter;
import app.playback.ExternalPlaybackStore;
import thumbnails.ThumbnailCache;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public final class PlayerEventListener implements Player.Listener {
    public final TvPlayerActivity activity;

    public PlayerEventListener(TvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        this.activity.onCueGroup(cueGroup);
    }

    /**
     * Both branches refresh the play/pause button first and call reportRemoteState(true) last.
     */
    @Override
    public final void onIsPlayingChanged(boolean z) {
        TvPlayerActivity tvPlayerActivity = this.activity;
        tvPlayerActivity.updatePlayPauseButton();
        if (z) {
            tvPlayerActivity.mainHandler.removeCallbacks(tvPlayerActivity.idleHintTask);
            tvPlayerActivity.hideWordPopup();
            StringBuilder sb = new StringBuilder("playback_started position_ms=");
            Player player = tvPlayerActivity.player;
            sb.append(player == null ? 0L : player.getCurrentPosition());
            sb.append(tvPlayerActivity.buildActionLogSuffix());
            Log.i("DualSubTvPlayer", sb.toString());
            // Cue memory is reset to its empty markers, Long.MIN_VALUE and empty text, whenever
            // playback starts or resumes.
            tvPlayerActivity.lastCueAtMs = Long.MIN_VALUE;
            tvPlayerActivity.cueText = "";
            tvPlayerActivity.scheduleControlsHide();
            // tv_playback_started is logged only while playbackStarted is false, which this sets;
            // latency comes from loadStartMs, and a subtitleTrackCount of 0 reports
            // has_subtitle_tracks false.
            if (!tvPlayerActivity.playbackStarted) {
                tvPlayerActivity.playbackStarted = true;
                Long elapsedSince = TvPlayerActivity.elapsedSince(tvPlayerActivity.loadStartMs);
                int i = tvPlayerActivity.subtitleTrackCount;
                tvPlayerActivity.analytics.logEvent("tv_playback_started", Analytics.params("event_result", "success", "response_latency_ms", elapsedSince, "has_subtitle_tracks", i > 0, "subtitle_track_count", i));
            }
        } else {
            // When playing stops, a pause check is scheduled instead of the controls hide.
            tvPlayerActivity.schedulePauseCheck();
        }
        tvPlayerActivity.reportRemoteState(true);
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        int i2;
        TvPlayerActivity tvPlayerActivity = this.activity;
        TvPlayerTask tvPlayerTask = tvPlayerActivity.slowBufferingTask;
        Handler handler = tvPlayerActivity.mainHandler;
        // State 2 (buffering) shows the spinner with 0 (View.VISIBLE); every other state hides it
        // with 8 (View.GONE).
        tvPlayerActivity.loadingProgress.setVisibility(i == 2 ? 0 : 8);
        PlaybackMetrics2 playbackMetrics2 = tvPlayerActivity.landingState;
        boolean z = i == 2;
        // contentStarted is read here, before the ready branch below sets it, so the buffering
        // that ends in the first ready state is logged as "startup" and later ones as "rebuffer".
        boolean z2 = tvPlayerActivity.contentStarted;
        Player player = tvPlayerActivity.player;
        long j = player == null ? 0L : player.getCurrentPosition();
        if (z) {
            // Long.MIN_VALUE in rebufferStartedAt means not buffering, so repeated buffering
            // reports count one stall and stamp one start; leaving buffering ends the interval
            // through endRebuffer and logs its duration with a position bucket.
            if (playbackMetrics2.rebufferStartedAt == Long.MIN_VALUE) {
                playbackMetrics2.rebufferStartedAt = SystemClock.elapsedRealtime();
                playbackMetrics2.stallCount++;
                PlayerFailureReporter.tagPlayback(playbackMetrics2.playerType, playbackMetrics2.streamSource, "buffering");
            }
        } else if (playbackMetrics2.rebufferStartedAt != Long.MIN_VALUE) {
            long jEndRebuffer = playbackMetrics2.endRebuffer();
            Boolean bool = Boolean.TRUE;
            String str = !z2 ? "startup" : "rebuffer";
            playbackMetrics2.analytics.logEvent("tv_buffering_completed", playbackMetrics2.buildEventParams("buffering_stage", str, "buffering_kind", !z2 ? "startup" : "rebuffer", "measurement_type", "timed_interval", "is_playback_blocking", bool, "duration_ms", jEndRebuffer, "position_bucket", PlaybackMetrics2.durationBucket(j), "buffering_count", playbackMetrics2.stallCount));
        }
        // The slow-buffering watchdog is always cancelled and re-armed only while buffering: 25 s
        // before content has first become ready, 15 s after.
        handler.removeCallbacks(tvPlayerTask);
        if (i == 2) {
            handler.postDelayed(tvPlayerTask, tvPlayerActivity.contentStarted ? 15000L : 25000L);
        }
        StringBuilder sb = new StringBuilder("playback_state state=");
        // Log labels: 1 idle, 2 buffering, 3 ready, 4 ended; any other value goes through
        // IntLabelFormatter with an "unknown_" prefix.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        sb.append("ended");
                    } else {
                        sb.append(IntLabelFormatter.label(i, "unknown_"));
                    }
                } else {
                    sb.append("ready");
                }
            } else {
                sb.append("buffering");
            }
        } else {
            sb.append("idle");
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(sb);
        sb2.append(" position_ms=");
        Player player2 = tvPlayerActivity.player;
        sb2.append(player2 == null ? 0L : player2.getCurrentPosition());
        sb2.append(tvPlayerActivity.buildActionLogSuffix());
        Log.i("DualSubTvPlayer", sb2.toString());
        if (i == 3) {
            i2 = i;
            // First-ready work needs a live player: it clears playbackFailed, marks content
            // started, finishes a recovery that is in progress but not recoveryStarted, clears
            // slow-source marks and reapplies tracks.
            if (tvPlayerActivity.player != null) {
                tvPlayerActivity.playbackFailed = false;
                tvPlayerActivity.contentStarted = true;
                if (tvPlayerActivity.recoveryInProgress && !tvPlayerActivity.recoveryStarted) {
                    TvPlayerActivity.completeRecovery(tvPlayerActivity, "player_ready");
                }
                // tv_playback_ready is logged only while isTrackSwitching is false, and this sets
                // it, so later ready states skip the event unless the flag is cleared.
                if (!tvPlayerActivity.isTrackSwitching) {
                    tvPlayerActivity.isTrackSwitching = true;
                    Long jElapsedSince = TvPlayerActivity.elapsedSince(tvPlayerActivity.loadStartMs);
                    String strDurationBucket = TvPlayerActivity.durationBucket(tvPlayerActivity.player.getDuration());
                    MediaSource2 mediaSource2 = tvPlayerActivity.currentMedia;
                    String strDescribeSource = mediaSource2 == null ? "unknown" : TvPlayerActivity.describeSource(mediaSource2);
                    tvPlayerActivity.analytics.logEvent("tv_playback_ready", Analytics.params("event_result", "success", "response_latency_ms", jElapsedSince, "duration_bucket", strDurationBucket, "stream_source", strDescribeSource));
                }
                MediaSource2 mediaSource22 = tvPlayerActivity.currentMedia;
                if (mediaSource22 != null) {
                    ExternalPlaybackStore externalPlaybackStore = tvPlayerActivity.settingsStore;
                    String str2 = mediaSource22.cacheKey;
                    SharedPreferences sharedPreferences = (SharedPreferences) externalPlaybackStore.preferences;
                    // Clears the source_slow entry under the normalized cacheKey and, when that
                    // hash is also last_external_media_key, the last_external_source_slow flag, in
                    // one apply(); an empty normalized hash writes nothing.
                    String strNormalizeHash = ExternalPlaybackStore.normalizeHash(str2);
                    if (!strNormalizeHash.isEmpty()) {
                        SharedPreferences.Editor editorPutBoolean = sharedPreferences.edit().putBoolean(ExternalPlaybackStore.externalHistoryKey(strNormalizeHash, "source_slow"), false);
                        if (strNormalizeHash.equals(sharedPreferences.getString("last_external_media_key", ""))) {
                            editorPutBoolean.putBoolean("last_external_source_slow", false);
                        }
                        editorPutBoolean.apply();
                    }
                }
                // Success also cancels hideMessageTask and hides statusText at once instead of
                // waiting for that task.
                if (tvPlayerActivity.sourceSlow) {
                    tvPlayerActivity.sourceSlow = false;
                    handler.removeCallbacks(tvPlayerActivity.hideMessageTask);
                    tvPlayerActivity.statusText.setVisibility(View.GONE);
                }
                Tracks currentTracks = tvPlayerActivity.player.getCurrentTracks();
                // Track choice falls through in order: saved tracks, then automatic audio, and
                // automatic subtitles only when both return false.
                if (!TvPlayerActivity.restoreSavedTracks(tvPlayerActivity, currentTracks) && !TvPlayerActivity.autoSelectAudioTrack(tvPlayerActivity, currentTracks)) {
                    tvPlayerActivity.autoSelectSubtitleTrack(currentTracks);
                }
                TvPlayerActivity.reportTracksReady(tvPlayerActivity, currentTracks);
                // In demo mode the direction hint is shown unless demoStep is 1, and every ready
                // state then offers the "playback_start" remote guide.
                if (tvPlayerActivity.demoMode && tvPlayerActivity.demoStep != 1) {
                    tvPlayerActivity.showDirectionHint(null);
                }
                tvPlayerActivity.showRemoteGuide("playback_start", false);
            }
        } else {
            i2 = i;
        }
        // On ended, playback_seconds is position / 1000 (95400 ms logs 95) and progress is saved;
        // demo mode shows demo_complete and posts clearDemoTask after 6 s, otherwise media with an
        // empty mediaUrl has its cacheKey removed from the word queue; controls are shown in both
        // cases.
        if (i2 == 4) {
            Analytics analytics = tvPlayerActivity.analytics;
            Player player3 = tvPlayerActivity.player;
            analytics.logEvent("tv_playback_ended", Analytics.params("event_result", "completed", "playback_seconds", player3 == null ? 0L : player3.getCurrentPosition() / 1000, "subtitle_track_count", tvPlayerActivity.subtitleTrackCount, "translation_enabled", tvPlayerActivity.subtitleVisibility.lastSecondaryState, "auto_pause_enabled", tvPlayerActivity.autoPauseEnabled));
            tvPlayerActivity.savePlaybackProgress();
            if (tvPlayerActivity.demoMode) {
                tvPlayerActivity.analytics.logEvent("tv_demo_completed", Analytics.params("study_language", tvPlayerActivity.studyLanguage, "target_language", tvPlayerActivity.targetLanguage, "subtitle_seen", tvPlayerActivity.demoFirstSubtitleSent, "auto_pause_used", tvPlayerActivity.demoAutoPauseLogged, "first_value_reached", tvPlayerActivity.demoFirstValueSent, "demo_elapsed_ms", TvPlayerActivity.elapsedSince(tvPlayerActivity.accessCheckStartMs)));
                tvPlayerActivity.showMessage(0L, tvPlayerActivity.getString(R.string.demo_complete));
                handler.postDelayed(tvPlayerActivity.clearDemoTask, 6000L);
            } else if (tvPlayerActivity.currentMedia != null && tvPlayerActivity.mediaUrl.isEmpty()) {
                MediaSource2 mediaSource23 = tvPlayerActivity.currentMedia;
                tvPlayerActivity.removeWordFromQueue(mediaSource23.cacheKey);
            }
            tvPlayerActivity.showControls(true);
        }
        tvPlayerActivity.updatePlayPauseButton();
        tvPlayerActivity.reportRemoteState(true);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        boolean z;
        boolean z2;
        TvPlayerActivity tvPlayerActivity = this.activity;
        Handler handler = tvPlayerActivity.mainHandler;
        TvPlayerTask tvPlayerTask = tvPlayerActivity.slowBufferingTask;
        // The watchdog and spinner are cleared first so neither outlives the failed load, whatever
        // the outcome below.
        handler.removeCallbacks(tvPlayerTask);
        tvPlayerActivity.loadingProgress.setVisibility(View.GONE);
        Log.e("DualSubTvPlayer", "playback_error code=" + error.errorCode + " name=" + error.getErrorCodeName(), error);
        // This name, lower-cased with a "media3_" prefix, serves as the failure reason for
        // recovery, analytics and PlayerFailureReporter.
        String strLowerCase = "media3_" + error.getErrorCodeName().toLowerCase(Locale.ROOT);
        if (tvPlayerActivity.catalogId.isEmpty()) {
            z = false;
        } else {
            // For catalog media, 4xx statuses other than 408, plus 503, count as final: 404 or 429
            // gives true, 408 or 500 gives false. The result is kept in isRightPanelOpen and skips
            // tryRecoverPlayback entirely.
            int iFindHttpStatusCode = HttpErrorCodes.findHttpStatusCode(error);
            z = (iFindHttpStatusCode < 400 || iFindHttpStatusCode >= 500 || iFindHttpStatusCode == 408) ? iFindHttpStatusCode == 503 : true;
        }
        tvPlayerActivity.isRightPanelOpen = z;
        if (!z) {
            z2 = tvPlayerActivity.tryRecoverPlayback(error.errorCode, strLowerCase, false);
        } else {
            z2 = false;
        }
        // The failure path runs when recovery was skipped or tryRecoverPlayback returned false;
        // otherwise the handler ends here.
        if (!z2) {
            tvPlayerActivity.reportRecoveryFailure(strLowerCase);
            tvPlayerActivity.playbackFailed = true;
            if (tvPlayerActivity.demoMode) {
                // failure_stage is "startup" until landingState.isPlaying records a rendered first
                // frame, then "runtime"; tv_playback_failed uses the same rule.
                tvPlayerActivity.analytics.logEvent("tv_demo_failed", Analytics.params("study_language", tvPlayerActivity.studyLanguage, "failure_reason", strLowerCase, "playback_started", tvPlayerActivity.playbackStarted, "first_frame_rendered", tvPlayerActivity.landingState.isPlaying, "failure_stage", tvPlayerActivity.landingState.isPlaying ? "runtime" : "startup", "recovery_attempts", tvPlayerActivity.recoveryAttempt));
            }
            Analytics analytics = tvPlayerActivity.analytics;
            Integer num = error.errorCode;
            String errorCodeName = error.getErrorCodeName();
            Boolean boolValueOf = Boolean.valueOf(tvPlayerActivity.playbackStarted);
            Boolean boolValueOf2 = Boolean.valueOf(tvPlayerActivity.landingState.isPlaying);
            String str = !tvPlayerActivity.landingState.isPlaying ? "startup" : "runtime";
            Integer numValueOf = Integer.valueOf(tvPlayerActivity.recoveryAttempt);
            Long elapsedSince = TvPlayerActivity.elapsedSince(tvPlayerActivity.loadStartMs);
            MediaSource2 mediaSource2 = tvPlayerActivity.currentMedia;
            analytics.logEvent("tv_playback_failed", Analytics.params("event_result", "failed", "failure_reason", strLowerCase, "error_code", num, "error_code_name", errorCodeName, "playback_started", boolValueOf, "first_frame_rendered", boolValueOf2, "failure_stage", str, "recovery_attempts", numValueOf, "response_latency_ms", elapsedSince, "stream_source", mediaSource2 == null ? "unknown" : TvPlayerActivity.describeSource(mediaSource2)));
            PlayerFailureReporter.reportPlayerFailure(tvPlayerActivity.playbackStarted, tvPlayerActivity.currentMedia == null ? "unknown" : TvPlayerActivity.describeSource(tvPlayerActivity.currentMedia), error.errorCode, strLowerCase);
            MediaSource2 mediaSource22 = tvPlayerActivity.currentMedia;
            if (mediaSource22 != null) {
                // These four codes mark the source slow on the activity and in the store; the
                // ready branch of onPlaybackStateChanged later resets sourceSlow and writes
                // source_slow false for the same cacheKey.
                switch (error.errorCode) {
                    case 2001:
                    case 2002:
                    case 2004:
                    case 2005:
                        tvPlayerActivity.sourceSlow = true;
                        tvPlayerActivity.settingsStore.markSourceSlow(mediaSource22.cacheKey);
                        break;
                }
            }
            Player player = tvPlayerActivity.player;
            if (player != null) {
                player.pause();
            }
            int i = error.errorCode;
            // Message by code: 2001, 2002 and 2007 give the network error; 2004, 2005 and 3002 the
            // source error; 3003, 4001, 4004 and 4005 the format error; anything else the generic
            // playback error.
            int i2 = i != 2002 && i != 2001 ? (i == 2005 || i == 2004) ? R.string.playback_source_error : i != 2007 ? i != 3002 ? (i == 3003 || i == 4005 || i == 4004) ? R.string.playback_format_error : i != 4001 ? R.string.playback_error : R.string.playback_format_error : R.string.playback_source_error : R.string.playback_network_error : R.string.playback_network_error;
            // Catalog overrides: HTTP 429 or 503 becomes owned_server_busy, and otherwise a source
            // error becomes owned_source_unavailable.
            if (!tvPlayerActivity.catalogId.isEmpty()) {
                int iFindHttpStatusCode2 = HttpErrorCodes.findHttpStatusCode(error);
                if (iFindHttpStatusCode2 != 429) {
                    if (iFindHttpStatusCode2 != 503) {
                        if (i2 == R.string.playback_source_error) {
                            i2 = R.string.owned_source_unavailable;
                        }
                    } else {
                        i2 = R.string.owned_server_busy;
                    }
                } else {
                    i2 = R.string.owned_server_busy;
                }
            }
            // Without a stream source or catalog id, a source error or code 2006 becomes
            // tv_file_reopen and a format error tv_file_format.
            if (!tvPlayerActivity.hasStreamSource() && tvPlayerActivity.catalogId.isEmpty()) {
                if (i2 == R.string.playback_source_error || error.errorCode == 2006) {
                    i2 = R.string.tv_file_reopen;
                } else if (i2 == R.string.playback_format_error) {
                    i2 = R.string.tv_file_format;
                }
            }
            tvPlayerActivity.showMessage(0L, tvPlayerActivity.getString(i2));
            tvPlayerActivity.showControls(false);
            tvPlayerActivity.updatePlayPauseButton();
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        TvPlayerActivity tvPlayerActivity = this.activity;
        PlaybackMetrics2 playbackMetrics2 = tvPlayerActivity.landingState;
        Player player = tvPlayerActivity.player;
        long j = player == null ? 0L : player.getCurrentPosition();
        // Measured once per landingState: latency is now minus playStartedAt, at least 0, and 0
        // when playStartedAt is still Long.MIN_VALUE; reportTask is cancelled before logging.
        if (!playbackMetrics2.isPlaying) {
            playbackMetrics2.isPlaying = true;
            playbackMetrics2.handler.removeCallbacks(playbackMetrics2.reportTask);
            long jMax = playbackMetrics2.playStartedAt == Long.MIN_VALUE ? 0L : Math.max(0L, SystemClock.elapsedRealtime() - playbackMetrics2.playStartedAt);
            PlayerFailureReporter.tagPlayback(playbackMetrics2.playerType, playbackMetrics2.streamSource, "first_frame_rendered");
            playbackMetrics2.analytics.logEvent("tv_first_frame_rendered", playbackMetrics2.buildEventParams("response_latency_ms", jMax, "request_to_first_frame_ms", jMax, "first_frame_kind", "decoded_video", "position_bucket", PlaybackMetrics2.durationBucket(j)));
        }
        // Unlike the ready-state path, a frame completes recovery without checking
        // recoveryStarted.
        if (tvPlayerActivity.recoveryInProgress) {
            TvPlayerActivity.completeRecovery(tvPlayerActivity, "first_frame");
        }
        if (!tvPlayerActivity.savedStateKey.isEmpty() && !tvPlayerActivity.mediaUrl.isEmpty()) {
            ThumbnailCache thumbnailCache = tvPlayerActivity.thumbnailCache;
            if (thumbnailCache != null) {
                PlayerView playerView = tvPlayerActivity.playerView;
                String historyKey = tvPlayerActivity.mediaUrl;
                String strB;
                if (historyKey == null) {
                    strB = "";
                } else {
                    strB = historyKey.replaceAll("[^A-Za-z0-9_-]", "_");
                }
                String strSubstring = strB.substring(0, Math.min(96, strB.length()));
                // Work is queued only if no file exists and Set.add reports the key as new, so
                // frames arriving while a capture is pending queue nothing more.
                if (!strSubstring.isEmpty() && !thumbnailCache.thumbnailFile(strSubstring).isFile() && ((Set) thumbnailCache.pendingKeys).add(strSubstring)) {
                    ((Handler) thumbnailCache.workHandler).post(new androidx.emoji2.text.m_2(thumbnailCache, playerView, strSubstring, 10));
                }
            }
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        TvPlayerActivity tvPlayerActivity = this.activity;
        // Same precedence as on the ready state, reapplied whenever the available tracks change.
        if (!TvPlayerActivity.restoreSavedTracks(tvPlayerActivity, tracks) && !TvPlayerActivity.autoSelectAudioTrack(tvPlayerActivity, tracks)) {
            tvPlayerActivity.autoSelectSubtitleTrack(tracks);
        }
        ArrayList arrayListBuildTrackList = tvPlayerActivity.listTracks(tracks, C.TRACK_TYPE_AUDIO);
        ArrayList arrayListBuildTrackList2 = tvPlayerActivity.listTracks(tracks, C.TRACK_TYPE_TEXT);
        arrayListBuildTrackList.size();
        // Control visibility depends only on the text-track count; the counts, with the external
        // subtitles of currentMedia, go to the log.
        tvPlayerActivity.updateControlVisibility(arrayListBuildTrackList2.size());
        StringBuilder sb = new StringBuilder("tracks audio=");
        sb.append(arrayListBuildTrackList.size());
        sb.append(" text=");
        sb.append(arrayListBuildTrackList2.size());
        sb.append(" external=");
        MediaSource2 mediaSource2 = tvPlayerActivity.currentMedia;
        sb.append(mediaSource2 == null ? 0 : mediaSource2.subtitles.size());
        Log.i("DualSubTvPlayer", sb.toString());
        // Logs each selected track in audio groups (type 1); mime and codecs print the first of
        // the format value and "unknown" that TextPredicate(1) accepts.
        Iterator it = tracks.getGroups().listIterator(0);
        boolean anyAudioSelected = false;
        while (it.hasNext()) {
            Tracks.Group group = (Tracks.Group) it.next();
            if (group.getType() == 1) {
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSelected(i)) {
                        Format trackFormat = group.getTrackFormat(i);
                        Log.i("DualSubTvPlayer", "audio_track_selected mime=" + ((String) Arrays.stream(new String[]{trackFormat.sampleMimeType, "unknown"}).filter(new TextPredicate(1)).findFirst().orElse("")) + " codecs=" + ((String) Arrays.stream(new String[]{trackFormat.codecs, "unknown"}).filter(new TextPredicate(1)).findFirst().orElse("")) + " language=" + TvPlayerActivity.normalizeLanguage(trackFormat.language, "") + " channels=" + trackFormat.channelCount + " sample_rate=" + trackFormat.sampleRate + " supported=" + group.isTrackSupported(i));
                        anyAudioSelected = true;
                    }
                }
            }
        }
        // A warning is logged when no audio track is selected, including when there is no audio
        // group.
        if (!anyAudioSelected) {
            Log.w("DualSubTvPlayer", "audio_track_selected none");
        }
        TvPlayerActivity.reportTracksReady(tvPlayerActivity, tracks);
        // A TvPlayerTask follows 100 ms later on the main handler, after the selections above.
        tvPlayerActivity.mainHandler.postDelayed(new TvPlayerTask(tvPlayerActivity, 14), 100L);
    }
}
