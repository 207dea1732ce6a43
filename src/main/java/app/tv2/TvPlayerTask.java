/*
 * A Runnable that performs one deferred TvPlayerActivity job, picked by the action code given at
 * construction. The jobs are polling for remote commands, timing out a phone media request,
 * restarting playback for recovery, and ending a recovery that runs too long. Others fade or show
 * guide overlays, flag slow buffering, poll pairing status, restore focus, refresh settings, and
 * select a subtitle track automatically. Code 2 reposts the activity's recoveryWatchdogTask 12 s
 * ahead on the main handler. Code 5's fade runs a new code-15 task when it ends. Code 11 sends
 * each poll's result to a TvRequestCallback. Most codes first check activity state and do nothing
 * when it does not fit.
 */
package app.tv2;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.tv2.ApiClient;
import app.translate.holder.SwitchableHolder;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

/** Delayed and posted TV player tasks, selected by action code. */
public final class TvPlayerTask implements Runnable {
    public final int action;
    public final TvPlayerActivity activity;

    public TvPlayerTask(TvPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void run() {
        switch (action) {
            case 0:
                // Long-polls the next remote command with the stored account token, after the last
                // command id received (remoteSessionKey), only while started, linked and with a
                // session id; otherwise the task does nothing.
                if (activity.activityStarted
                        && activity.hasStoredToken
                        && activity.apiClient != null
                        && activity.languageSettings != null
                        && !activity.sessionId.isEmpty()) {
                    // When the settings give a null token, no poll starts and this run does
                    // nothing.
                    String token = activity.languageSettings.z();
                    if (token != null) {
                        ApiClient poller = activity.apiClient;
                        String sessionKey = activity.remoteSessionKey;
                        TvPlayerHandler handler = new TvPlayerHandler(activity, 0);
                        // The poll runs on the poller's executor rather than in this task, and its
                        // result comes back through a TvPlayerHandler with code 0.
                        poller.requestExecutor.execute(new androidx.media3.exoplayer.audio.i_2(poller, sessionKey, token, handler, 5));
                    }
                }
                return;
            case 1: {
                // This job acts only while a request id is still set. Clearing the id, episodeUrl
                // and lastMediaKey makes a later run find it empty and do nothing.
                String pendingMode = activity.localMediaRequestId;
                if (!pendingMode.isEmpty()) {
                    String requestMode = activity.episodeUrl;
                    activity.localMediaRequestId = "";
                    activity.episodeUrl = "";
                    activity.lastMediaKey = "";
                    // An episodeUrl of "recent" shows the recent-pending message. Any other value,
                    // including empty, shows the general pending message. The same value is logged
                    // as request_mode.
                    activity.landingLocalStatus.setText("recent".equals(requestMode) ? R.string.local_phone_recent_pending : R.string.local_phone_request_pending);
                    activity.landingLocalStatus.setVisibility(View.VISIBLE);
                    activity.reportRemoteState(true);
                    activity.analytics.logEvent("tv_local_mobile_request", Analytics.params("request_mode", requestMode, "event_result", "timeout"));
                }
                return;
            }
            case 2: {
                TvPlayerTask failed = activity.recoveryWatchdogTask;
                Handler retry = activity.mainHandler;
                // Recovery is skipped unless it is in progress, a player and media exist, and the
                // activity is started and not finishing.
                if (!activity.recoveryInProgress || activity.player == null || activity.currentMedia == null || !activity.activityStarted || activity.isFinishing()) return;
                // Seconds of the position saved when recovery began (lastCueEndMs), floored at 0. For
                // example, 95_000 ms gives 95 s and bucket "30_119s"; a negative value gives "lt_30s".
                long sec = Math.max(0L, activity.lastCueEndMs) / 1000L;
                String bucket = sec < 30 ? "lt_30s" : sec < 120 ? "30_119s" : sec < 600 ? "2_9m" : sec < 1800 ? "10_29m" : "ge_30m";
                activity.analytics.logEvent("tv_playback_recovery_applied", Analytics.params("event_result", "started", "recovery_reason", activity.recoveryReason, "recovery_attempt", activity.recoveryAttempt, "position_bucket", bucket, "stream_source", activity.describeSource(activity.currentMedia)));
                // Removing the callback before posting leaves a single pending watchdog, timed 12
                // s from this run.
                retry.removeCallbacks(failed);
                retry.postDelayed(failed, 12_000L);
                // Playback restarts at that saved position; the seek comes before prepare so
                // the reload starts at that position.
                activity.player.seekTo(activity.lastCueEndMs);
                activity.player.prepare();
                activity.resumePlayer();
                return;
            }
            // This job does nothing once recoveryInProgress is false.
            case 3: if (activity.recoveryInProgress) {
                activity.reportRecoveryFailure("automatic_recovery_timeout");
                // The failure is recorded, the spinner is hidden, and the same reason and stage
                // are then sent to analytics and to PlayerFailureReporter.
                activity.playbackFailed = true;
                activity.loadingProgress.setVisibility(View.GONE);
                // landingState.isPlaying is also logged as first_frame_rendered: true gives stage
                // "runtime", false gives "startup".
                boolean runtime = activity.landingState.isPlaying;
                String failureStage = runtime ? "runtime" : "startup";
                // In demo mode a separate tv_demo_failed event is logged before the general
                // tv_playback_failed event.
                if (activity.demoMode) activity.analytics.logEvent("tv_demo_failed", Analytics.params("study_language", activity.studyLanguage, "failure_reason", "automatic_recovery_timeout", "playback_started", activity.playbackStarted, "first_frame_rendered", activity.landingState.isPlaying, "failure_stage", failureStage, "recovery_attempts", activity.recoveryAttempt));
                // response_latency_ms is measured from loadStartMs by elapsedSince.
                activity.analytics.logEvent("tv_playback_failed", Analytics.params("event_result", "failed", "failure_reason", "automatic_recovery_timeout", "error_code", PlaybackException.ERROR_CODE_TIMEOUT, "error_code_name", "ERROR_CODE_TIMEOUT", "playback_started", activity.playbackStarted, "first_frame_rendered", activity.landingState.isPlaying, "failure_stage", failureStage, "recovery_attempts", activity.recoveryAttempt, "response_latency_ms", TvPlayerActivity.elapsedSince(activity.loadStartMs), "stream_source", activity.currentMedia == null ? "unknown" : activity.describeSource(activity.currentMedia)));
                PlayerFailureReporter.reportPlayerFailure(activity.playbackStarted, activity.currentMedia != null ? activity.describeSource(activity.currentMedia) : "unknown", PlaybackException.ERROR_CODE_TIMEOUT, "automatic_recovery_timeout");
                MediaSource2 current = activity.currentMedia;
                // The source is marked slow both on the activity and in settingsStore under the
                // media's cache key.
                if (current != null) {
                    activity.sourceSlow = true;
                    activity.settingsStore.markSourceSlow(current.cacheKey);
                }
                // Playback pauses, the playback error message is shown, controls are shown, and
                // the play/pause button is updated to match the paused player.
                if (activity.player != null) activity.player.pause();
                activity.showMessage(0, activity.getString(R.string.playback_error));
                activity.showControls(false);
                activity.updatePlayPauseButton();
            }
            return;
            case 4: {
                long[] step = TvPlayerActivity.retryDelaysMs;
                activity.showPlayerView();
                return;
            }
            case 5: {
                Handler calls = activity.mainHandler;
                // The pending hideGuideRunnable is removed so it cannot start a second hide.
                calls.removeCallbacks(activity.hideGuideRunnable);
                View overlay = activity.automaticRemoteGuide;
                // The fade runs only while the guide is visible. Any running animation is
                // cancelled, the guide fades to 0 over 220 ms, and a code-15 task runs at the end.
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    overlay.animate().cancel();
                    overlay.animate().alpha(0f).setDuration(220L).withEndAction(new TvPlayerTask(activity, 15)).start();
                }
                return;
            }
            // The hint appears only when the activity is started, not in demo mode, has a player
            // and media, and the player is READY but paused. The menu must also be closed and
            // wordMode must equal 1.
            case 6: if (activity.activityStarted && !activity.demoMode && activity.player != null && activity.currentMedia != null && activity.player.getPlaybackState() == Player.STATE_READY && !activity.player.getPlayWhenReady() && !activity.menuOpen && activity.wordMode == 1) {
                View guide = activity.demoDpadGuide;
                if (guide != null) {
                    guide.animate().cancel();
                    guide.setAlpha(0f);
                    guide.setVisibility(View.VISIBLE);
                    // The guide starts at alpha 0 and fades to 0.88 over 180 ms. Cancelling first
                    // keeps an older animation from overriding it. pause_seconds is always logged
                    // as 30.
                    guide.animate().alpha(0.88f).setDuration(180L).start();
                    activity.analytics.logEvent("tv_idle_remote_hint_shown", Analytics.params("player_type", activity.describeSource(activity.currentMedia), "pause_seconds", 30L, "auto_pause_hold", activity.autoPauseHold.locked));
                }
            }
            return;
            // In demo mode, the wait guide is shown only while the auto-pause hold is locked and
            // the player is not playing.
            case 7: if (activity.demoMode && activity.player != null && activity.autoPauseHold.locked && !activity.player.isPlaying()) activity.showRemoteGuide("demo_auto_pause_wait", true);
            return;
            case 8: activity.statusText.setVisibility(View.GONE); return;
            case 9: {
                long[] step2 = TvPlayerActivity.retryDelaysMs;
                activity.endDemo();
                return;
            }
            // The job acts only if the player is still BUFFERING when it runs.
            case 10: if (activity.player != null && activity.player.getPlaybackState() == Player.STATE_BUFFERING) {
                activity.sourceSlow = true;
                MediaSource2 current = activity.currentMedia;
                if (current != null) activity.settingsStore.markSourceSlow(current.cacheKey);
                activity.showMessage(0, activity.getString(activity.hasStreamSource() ? R.string.stremio_source_slow : R.string.tv_file_slow));
                activity.showControls(false);
                // Removing controlsHideTask keeps the controls and the slow-source message on
                // screen. The log's initial flag is true when content has not started.
                activity.mainHandler.removeCallbacks(activity.controlsHideTask);
                Log.w("DualSubTvPlayer", "sustained_buffering_slow initial=" + !activity.contentStarted + " position_ms=" + activity.player.getCurrentPosition() + activity.buildActionLogSuffix());
                activity.reportRemoteState(true);
            }
            return;
            case 11: {
                PairingPollConfig demo = activity.pairingSession;
                // Polling is skipped when there is no pairing session or repository, or when
                // isInForeground is set, as it is when the purchase screen opens.
                if (demo != null && activity.accessRepository != null && !activity.isInForeground) {
                    // Once the wall clock reaches pairingExpiresAtMs, the pairing is refreshed
                    // instead of polled.
                    if (System.currentTimeMillis() >= activity.pairingExpiresAtMs) {
                        activity.refreshExpiredPairing();
                    } else {
                        // Long.MIN_VALUE marks that no poll has started yet. The first poll
                        // records the start time and logs the start event once with the session's
                        // poll interval.
                        if (activity.loadStartMs == Long.MIN_VALUE) {
                            activity.loadStartMs = SystemClock.elapsedRealtime();
                            activity.analytics.logEvent("tv_pairing_poll_started", Analytics.params("poll_interval_seconds", demo.pollIntervalSeconds));
                        }
                        // lastCenterIndex is incremented before use, so each poll gets a new key.
                        // For example, 4 becomes 5. The key and start time go to the callback
                        // together with the session.
                        int commandKey = ++activity.lastCenterIndex;
                        long startedAt = SystemClock.elapsedRealtime();
                        SwitchableHolder pairingClient = activity.accessRepository;
                        String pairingToken = demo.pairingToken;
                        TvRequestCallback callback = new TvRequestCallback(activity, demo, commandKey, startedAt);
                        pairingClient.invoke(callback, new RemoteDataLoader(pairingClient, pairingToken, 2));
                    }
                }
                return;
            }
            // Scales the coach view back to full size over 120 ms.
            case 12: activity.demoGuidedCoach.animate().scaleX(1f).scaleY(1f).setDuration(120L).start(); return;
            case 13: {
                // Section 1 and section 2 each have their own restore method. Any other section
                // value moves focus to the open-local button.
                int section = activity.landingSection;
                if (section == 1) activity.restoreFocus();
                else if (section == 2) activity.restoreFocus2();
                else activity.openLocalButton.requestFocus();
                return;
            }
            case 14:
                // The refresh and the scroll to settingsFocusIndex happen only while the settings
                // dialog exists and is showing.
                if (activity.settingsDialog != null && activity.settingsDialog.isShowing()) {
                    activity.refreshSettingsDialog();
                    activity.scrollToChild(activity.settingsFocusIndex);
                }
                return;
            case 15:
                if (activity.automaticRemoteGuide != null) {
                    // Alpha is reset to 1 after hiding, so the next time the guide is shown it
                    // starts opaque.
                    activity.automaticRemoteGuide.setVisibility(View.GONE);
                    activity.automaticRemoteGuide.setAlpha(1f);
                }
                return;
            default:
                // Any code above 15 lands here and auto-selects a subtitle track from the player's
                // current tracks when a player exists.
                Player player = activity.player;
                if (player != null) activity.autoSelectSubtitleTrack(player.getCurrentTracks());
        }
    }
}
