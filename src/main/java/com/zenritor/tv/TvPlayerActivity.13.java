package com.zenritor.tv;

import action.DialogAction;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import cache.ThumbnailCache;
import clock.ClockUpdater;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenritor.R;
import app.translate.holder.SwitchableHolder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.tv2.Analytics;
import app.tv2.ArtworkLoader;
import playback.ControlState;
import app.tv2.DialogShowListener;
import playback.EpisodeRepository;
import playback.LanCommandHandler;
import playback.LanEndpoint;
import app.tv2.LanRemoteServer;
import app.tv2.PairingPollConfig;
import app.tv2.PlaybackExitDismissListener;
import playback.PlaybackMedia;
import app.tv2.PlaybackSample;
import app.tv2.PlaybackWatchdogTask;
import playback.ScreenTracker;
import app.tv2.SourceChangeDetector;
import app.tv2.SubtitleApplyTask;
import app.tv2.TitleParser;
import app.tv2.TvMenuAction;
import app.tv2.TvPlayerHandler;
import app.tv2.TvPlayerTask;
import app.tv2.UiTask;

import sync.SyncOffsets;
import app.util.CommonHelpers;

public final class TvPlayerActivity extends ComponentActivity {
    private static final String KEY_LANDING_SECTION = "tv_landing_section";
    private static final String KEY_YOUTUBE_FILTERED = "tv_youtube_filtered";
    private static final String KEY_YOUTUBE_CHANNEL_ID = "tv_youtube_channel_id";
    private static final String KEY_YOUTUBE_CHANNEL_TITLE = "tv_youtube_channel_title";
    private static final String KEY_YOUTUBE_CHANNEL_THUMBNAIL = "tv_youtube_channel_thumbnail";
    private static final String KEY_YOUTUBE_SEARCH_QUERY = "tv_youtube_search_query";
    private static final String KEY_YOUTUBE_RECOMMENDATION_FILTER = "tv_youtube_recommendation_filter";

    public ImageView pairingIcon;
    public boolean awaitingResume;
    public ProgressBar loadingProgress;
    public boolean demoMode;
    public Button pairButton;
    public ImageButton searchButton;
    public Button retryPairingButton;
    public boolean hasSavedPairing;
    public boolean playbackStarted;
    public ExoPlayer player;
    public Intent launchIntent;
    public PlaybackMedia currentMedia;
    public PairingPollConfig demoCallback;
    public ThumbnailCache playlistController;
    public AlertDialog confirmDialog;
    public TvPlayerHandler subtitleTask;
    public SwitchableHolder tvEventQueue;
    public androidx.emoji2.text.q_2 emojiCompat;
    public EpisodeRepository episodeRepository;
    public LanRemoteServer controlsView;
    public boolean youtubeFiltered;
    public LinearLayout topBar;
    public ArtworkLoader artworkLoader;
    public View focusView;
    public TitleParser titleParser;
    public long holdUntilMillis;
    public Analytics analytics;
    public ScreenTracker landingState;
    public ImageView channelIcon;
    public TvMenuAction bufferedCueTask;
    public PlayerView playerView;
    public SubtitleView subtitleView;
    public ObjectAnimator fadeAnimator;
    public boolean isLeftPanelOpen;
    public View overlayView;
    public boolean hasSubtitleText;
    public SourceChangeDetector subtitleVisibility;
    public boolean autoPauseEnabled;
    public LinearLayout centerRow;
    public TextView translationText;
    public LinearLayout cardContainer;
    public int focusedButtonIndex;
    public LinearLayout emptyPanel;
    public TextView definitionText;
    public LinearLayout historyRow;
    public TextView durationText;
    public boolean elapsedLogged;
    public LinearLayout filterBar;
    public TextView channelTitleText;
    public boolean isRightPanelOpen;
    public LinearLayout captionRow;
    public TextView sectionTitle;
    public boolean pairingShown;
    public int landingPageIndex;
    public LinearLayout channelBar;
    public int lastCenterIndex;
    public int lastFooterIndex;
    public int cueSequence;
    public TextView pairingStatusText;
    public TextView pairingCodeText;
    public boolean hasCues;
    public boolean abandonedLogged;
    public LinearLayout searchBar;
    public TextView timeText;
    public boolean imageSubsNotified;
    public boolean externalResumePending;
    public String sessionId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService loadAnalysisExecutor = Executors.newSingleThreadExecutor();
    public final ControlState controlState = new ControlState();
    public final DialogAction cueBuffer = new DialogAction(19, false);
    public boolean autoPlay = true;
    public SyncOffsets cueTiming = new SyncOffsets(0, 0, 0);
    public long cueStartMs = C.TIME_UNSET;
    public String activeCueText = "";
    public String activeCueTranslation = "";
    public String deviceToken = "";
    public String catalogId = "";
    public boolean hasStoredToken = false;
    public long lastBufferedMs = C.TIME_UNSET;
    public long lastCueAtMs = Long.MIN_VALUE;
    public long lastSeekMs = Long.MIN_VALUE;
    public long lastRenderMs = Long.MIN_VALUE;
    public long firstCueLatencyStart = Long.MIN_VALUE;
    public ArrayList recentPlaybacks = new ArrayList<>();
    public int landingSection;
    public String youtubeChannelId;
    public String youtubeChannelTitle;
    public String channelThumbnail;
    public String youtubeSearchQuery;
    public int youtubeFilter;
    public final TvPlayerTask controlsHideTask;
    public final ClockUpdater clockSource;
    public final PlaybackWatchdogTask watchdogTask;
    public final TvPlayerTask pairingTimeoutRunnable;

    @Override
    public final void onDestroy() {
        // Abandonment is logged at most once, only while the pairing flow is active and the
        // activity is really finishing, not being recreated for a configuration change.
        if (!abandonedLogged && demoCallback != null && isFinishing() && !isChangingConfigurations()) {
            abandonedLogged = true;
            analytics.logEvent("tv_pairing_abandoned", Analytics.params(
                    "pairing_elapsed_ms", elapsedSince(lastRenderMs),
                    "poll_attempt_count", lastCenterIndex, "poll_error_count", lastFooterIndex,
                    "code_was_shown", pairingCodeText != null && pairingCodeText.getVisibility() == View.VISIBLE));
        }
        if (analytics != null) {
            analytics.logEvent("tv_app_closed", Analytics.params(
                    "player_active", currentMedia != null, "playback_started", playbackStarted));
        }
        // Passing null removes every pending runnable and message, including the watchdog, clock
        // and controls-hide tasks.
        mainHandler.removeCallbacksAndMessages(null);
        networkExecutor.shutdownNow();
        loadAnalysisExecutor.shutdownNow();
        if (subtitleTask != null) subtitleTask.shutdown();
        if (tvEventQueue != null) ((ExecutorService) tvEventQueue.executor).shutdownNow();
        EpisodeRepository repository = episodeRepository;
        if (repository != null) {
            // The pending request and callback are cleared under the repository lock before its
            // executors stop. Work still running then has nothing to deliver to this activity.
            synchronized (repository.lock) {
                repository.currentRequest = null;
                repository.currentCallback = null;
                repository.requestActive = false;
            }
            repository.fetchExecutor.shutdownNow();
            repository.parseExecutor.shutdownNow();
            repository.saveExecutor.shutdownNow();
        }
        // The field is nulled before stopping, so later calls see no server. stop runs under the
        // server's own lock.
        LanRemoteServer lan = controlsView; controlsView = null;
        if (lan != null) {
            synchronized (lan.lock) {
                lan.stop();
            }
        }
        if (artworkLoader != null) {
            artworkLoader.executor.shutdownNow();
            artworkLoader.cache.evictAll();
        }
        if (titleParser != null) titleParser.executor.shutdownNow();
        if (playlistController != null) {
            ((Set) playlistController.listeners).clear();
            ((Handler) playlistController.handler).removeCallbacksAndMessages(null);
            ((ExecutorService) playlistController.executor).shutdownNow();
        }
        // The superclass call comes last, after all owned executors and listeners are released.
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        analytics.logEvent("tv_intent_received", Analytics.params("launch_source", describeLaunchSource(intent),
                "player_active", currentMedia != null));
        // A plain launcher intent during playback only restores immersive mode. The playing media
        // is kept and the stored intent is not replaced.
        boolean dockLaunch = Intent.ACTION_MAIN.equals(intent.getAction());
        if (currentMedia != null && dockLaunch) {
            enterImmersiveMode();
            return;
        }
        setIntent(intent);
        androidx.emoji2.text.q_2 store = emojiCompat;
        if (store != null && ((SharedPreferences) store.n_3).getBoolean("relink_required", false)) {
            // A stored token that needs relinking revokes access and ends handling of this intent.
            if (hasStoredToken) {
                revokePremiumAccess("stored_token_requires_relink");
                return;
            }
            emojiCompat.L();
        }
        if (isExternalVideoIntent(intent)) {
            handleIntent(intent);
            return;
        }
        // Section 2 is not kept across a new launch intent; it falls back to section 1.
        if (landingSection == 2) landingSection = 1;
        handleLaunchIntent(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_LANDING_SECTION, CommonHelpers.landingSectionName(landingSection));
        outState.putBoolean(KEY_YOUTUBE_FILTERED, youtubeFiltered);
        outState.putString(KEY_YOUTUBE_CHANNEL_ID, youtubeChannelId);
        outState.putString(KEY_YOUTUBE_CHANNEL_TITLE, youtubeChannelTitle);
        outState.putString(KEY_YOUTUBE_CHANNEL_THUMBNAIL, channelThumbnail);
        outState.putString(KEY_YOUTUBE_SEARCH_QUERY, youtubeSearchQuery);
        String filterName;
        // youtubeFilter must be 1 to 6 when state is saved. Any other value throws a
        // NullPointerException from throw null.
        switch (youtubeFilter) {
            case 1:
                filterName = "ALL";
                break;
            case 2:
                filterName = "SERIES";
                break;
            case 3:
                filterName = "CREATORS";
                break;
            case 4:
                filterName = "TRAILERS";
                break;
            case 5:
                filterName = "DOCUMENTARIES";
                break;
            case 6:
                filterName = "TALKS";
                break;
            default:
                throw null;
        }
        outState.putString(KEY_YOUTUBE_RECOMMENDATION_FILTER, filterName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // True from onStart until onStop sets it back to false.
        hasSavedPairing = true;
        ScreenTracker tracker = landingState;
        String screen = currentMedia == null ? "landing" : "player";
        // Long.MIN_VALUE marks an unset start, so an existing start time is kept.
        if (tracker.foregroundStartMs == Long.MIN_VALUE) {
            tracker.foregroundStartMs = SystemClock.elapsedRealtime();
        }
        tracker.analytics.logEvent("tv_screen_viewed", tracker.params("screen", screen));
        enterImmersiveMode();
        // In demo mode with media loaded, playback resumes at once and skips the token, relink and
        // watchdog steps below.
        boolean resumeExternalPlayback = demoMode && currentMedia != null;
        if (resumeExternalPlayback) {
            showPlayer();
            if (player == null) openMedia(currentMedia);
            return;
        }
        getIntent();
        if (hasStoredToken) {
            androidx.emoji2.text.q_2 store = emojiCompat;
            if (store != null && ((SharedPreferences) store.n_3).getBoolean("relink_required", false)) {
                revokePremiumAccess("stored_token_requires_relink");
                return;
            }
        }
        // The resume branches are checked in order. Only the first match runs, and each one
        // returns before the watchdog is scheduled.
        if (externalResumePending && hasStoredToken && currentMedia != null) {
            showPlayer();
            loadingProgress.setVisibility(View.VISIBLE);
            showTimedMessage(0L, getString(R.string.stremio_resume_reconnecting));
            tryStartPlayback();
            return;
        }
        if (awaitingResume && hasStoredToken && currentMedia != null) {
            // Cleared here so the failed-resume message appears only once.
            awaitingResume = false;
            isRightPanelOpen = true;
            showPlayer();
            loadingProgress.setVisibility(View.GONE);
            showTimedMessage(0L, getString(R.string.stremio_resume_failed));
            tryStartPlayback();
            return;
        }
        if (hasStoredToken && currentMedia != null) {
            if (player == null) {
                openMedia(currentMedia);
            } else {
                reportRemoteState(true);
                scheduleWordLookup(0L);
            }
        } else if (hasStoredToken) {
            tryStartPlayback();
        }
        if (hasStoredToken) {
            relinkStoredDevice();
            Handler handler = mainHandler;
            // Removing first keeps a single watchdog pending, due 120 s after this start.
            handler.removeCallbacks(watchdogTask);
            handler.postDelayed(watchdogTask, 120000);
        }
    }

    @Override
    public final void onStop() {
        Handler handler = mainHandler; ScreenTracker tracker = landingState; String screen = currentMedia == null ? "landing" : "player"; Player currentPlayer = player;
        boolean playerActive = currentPlayer != null; long position = currentPlayer == null ? 0 : currentPlayer.getCurrentPosition();
        tracker.updateForegroundTime();
        tracker.analytics.logEvent("tv_app_backgrounded", tracker.params("screen", screen, "player_active", playerActive,
                "position_bucket", ScreenTracker.positionBucket(position), "foreground_seconds", tracker.foregroundMs / 1000L));
        hasSavedPairing = false;
        handler.removeCallbacks(clockSource);
        handler.removeCallbacks(watchdogTask);
        // Not logged when the stop comes from a configuration change.
        if (demoCallback != null && !isChangingConfigurations()) {
            analytics.logEvent("tv_pairing_flow_backgrounded", Analytics.params(
                    "pairing_elapsed_ms", elapsedSince(lastRenderMs),
                    "poll_attempt_count", lastCenterIndex, "poll_error_count", lastFooterIndex,
                    "demo_in_progress", demoMode));
        }
        LanRemoteServer lan = controlsView; controlsView = null;
        if (lan != null) {
            synchronized (lan.lock) {
                lan.stop();
            }
        }
        // Progress is saved before releasePlayback. The position reported above was read before
        // either call.
        savePlaybackProgress();
        releasePlayback();
        super.onStop();
    }

    /**
     * Stores the granted token, applies the languages and analytics properties, then leaves the pairing screen.
     */
    public final void onPairingAuthorized(String refreshToken, String nativeLang, String targetLang, List recentItems) {
        Handler handler = mainHandler;
        // The pairing timeout is cancelled first so it cannot fire after access is granted.
        handler.removeCallbacks(pairingTimeoutRunnable);
        // A null demoCallback ends the pairing flow. onStop and onDestroy then no longer log
        // backgrounding or abandonment.
        demoCallback = null;
        if (refreshToken != null) {
            androidx.emoji2.text.q_2 store = emojiCompat;
            if (store != null) store.Y(refreshToken);
        }
        boolean restarting = applyLanguagePreferences(nativeLang, targetLang);
        // A copy, so later changes to the caller's list do not affect recentPlaybacks.
        recentPlaybacks = new ArrayList<>(recentItems);
        androidx.emoji2.text.q_2 accessStore = analytics.accessStore;
        FirebaseAnalytics sink = analytics.firebaseSink;
        if (sink != null) {
            sink.setUserProperty("access_tier", "premium");
            String nativeTag = Analytics.appLanguageTag(nativeLang, accessStore.A());
            String targetTag = Analytics.appLanguageTag(targetLang, accessStore.D());
            sink.setUserProperty("native_language", Analytics.languageProperty(nativeTag));
            sink.setUserProperty("learning_language", Analytics.languageProperty(targetTag));
        }
        long pairingStart = lastRenderMs;
        // lastRenderMs holds the pairing start. Long.MIN_VALUE means no pairing screen was timed,
        // so the grant is logged as access through an existing link.
        if (pairingStart != Long.MIN_VALUE) {
            analytics.logEvent("tv_pairing_succeeded", Analytics.params("event_result", "success",
                    "pairing_method", "qr_or_code", "pairing_latency_ms", elapsedSince(pairingStart),
                    "recent_playback_count", recentItems.size()));
        } else {
            analytics.logEvent("tv_access_granted", Analytics.params("event_result", "success",
                    "had_existing_link", Boolean.TRUE, "recent_playback_count", recentItems.size()));
        }
        // Reset so a later grant is not measured from this pairing.
        lastRenderMs = Long.MIN_VALUE;
        // If the language change needs a restart, the activity is recreated after analytics are
        // logged. The token flag and the screen updates below are skipped.
        if (restarting) {
            recreate();
            return;
        }
        hasStoredToken = true;

        pairingStatusText.setText(R.string.pairing_authorized);
        pairingCodeText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        pairingIcon.setVisibility(View.GONE);
        retryPairingButton.setVisibility(View.GONE);

        // The saved launch intent is taken and cleared so it is handled once, 350 ms after the
        // authorized message shows.
        Intent pending = launchIntent;
        launchIntent = null;
        handler.postDelayed(new UiTask(this, pending, 2), 350);
        handler.postDelayed(new TvMenuAction(this, 27), 1000);

        handler.removeCallbacks(watchdogTask);
        handler.postDelayed(watchdogTask, 120000);
    }

    /**
     * Pauses playback and asks the user whether to leave it; without an active player falls back to handleBack.
     */
    public final void showExitDialog() {
        if (currentMedia == null || player == null) {
            handleBack();
            return;
        }
        // One exit dialog at a time.
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        // The playing state is read before the pause so the dismiss listener can restore it. While
        // controls are locked it counts as not playing, so closing the dialog never resumes.
        final boolean wasPlaying = !controlState.locked
                && (player.isPlaying() || player.getPlayWhenReady());
        // A one-element array so the confirm-button listener and the dismiss listener share one
        // flag that either can change.
        final boolean[] exiting = {false};

        player.pause();
        // The controls-hide task is cancelled so controls stay put while the dialog is open.
        mainHandler.removeCallbacks(controlsHideTask);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(R.string.exit_playback_title)
                .setMessage(R.string.exit_playback_message)
                .setPositiveButton(R.string.exit_playback_cancel, null)
                .setNegativeButton(R.string.exit_playback_confirm,
                        new androidx.media3.ui.o_2(this, exiting, 3))
                .create();
        confirmDialog = dialog;
        // Only the buttons or back can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogShowListener(this, 0));
        dialog.setOnDismissListener(new PlaybackExitDismissListener(this, exiting, wasPlaying));
        dialog.show();
        focusDialogButton(dialog);
    }

    public final TvPagedGridLayout activeGrid() {
        LinearLayout container;
        // The filtered view and page 0 use cardContainer, page 1 uses captionRow, and any other
        // page uses historyRow. Each must be a TvPagedGridLayout or the cast fails.
        if (!youtubeFiltered && landingPageIndex != 0) {
            container = landingPageIndex == 1 ? captionRow : historyRow;
        } else {
            container = cardContainer;
        }
        return (TvPagedGridLayout) (container);
    }

    // ==================================================================
    //  Cue / subtitle handling
    // ==================================================================

    public final void onCueGroup(CueGroup group) {
        lastCueAtMs = SystemClock.elapsedRealtime();
        StringBuilder text = new StringBuilder();
        List<Cue> imageCues = new ArrayList<>();
        for (Cue cue : group.cues) {
            // Bitmap cues go to subtitleView. Their text, if any, still joins the line text below.
            if (cue.bitmap != null) imageCues.add(cue);
            CharSequence textCue = cue.text;
            if (textCue == null) continue;
            String raw = textCue.toString();
            // Whitespace runs collapse to one space and lines join with spaces, so "Hi\n  there"
            // becomes "Hi there".
            String line = raw == null ? "" : raw
                    .replaceAll("\\s+", " ")
                    .trim();
            if (line.isEmpty()) continue;
            if (text.length() > 0) text.append(' ');
            text.append(line);
        }
        String cueText = text.toString().trim();
        if (!cueText.isEmpty()) hasSubtitleText = true;
        long playerPositionMs = player == null ? 0 : player.getCurrentPosition();
        // Trust the cue's own timestamp unless it is missing or more than 30 s away from the player position.
        long cuePositionMs = group.presentationTimeUs == C.TIME_UNSET
                || group.presentationTimeUs < 0
                ? Math.max(0, playerPositionMs)
                : (Math.abs(group.presentationTimeUs / 1000 - playerPositionMs) > 30_000
                ? Math.max(0, playerPositionMs)
                : Math.max(0, group.presentationTimeUs / 1000));
        // Only image cues reach subtitleView, and it shows only when subtitles are enabled and
        // image cues exist.
        hasCues = !imageCues.isEmpty();
        subtitleView.setCues(imageCues);
        subtitleView.setVisibility(
                subtitleVisibility.visible && hasCues
                        ? View.VISIBLE
                        : View.INVISIBLE);
        // The translation notice for image subtitles appears once per activity instance, for 5 s.
        if (hasCues && !imageSubsNotified) {
            imageSubsNotified = true;
            showTimedMessage(5_000,
                    getString(R.string.image_subtitles_translation_unavailable));
        }

        // A repeated group with unchanged text stops here, before the sequence number moves, so
        // pending delayed applies stay current.
        if (cueText.equals(activeCueText)) return;
        // Shortly after a resume seek an empty cue would wipe the restored subtitle, so it is ignored.
        if (cueText.isEmpty()
                && !activeCueTranslation.isEmpty()
                && SystemClock.elapsedRealtime() < lastSeekMs) {
            // lastSeekMs is a deadline, not a past time. primeResumeSeek sets it to now + 450 ms.
            android.util.Log.i("DualSubTvPlayer", "resume_empty_cue_ignored position_ms="
                    + (player != null ? player.getCurrentPosition() : 0L));
            return;
        }
        // The outgoing translation and its start are captured before activeCueText is overwritten.
        // The buffered sample and the boundary handler need the closing cue.
        String closingTranslation = activeCueTranslation;
        long closingStart = cueStartMs;
        activeCueText = cueText;

        // Each accepted text change gets a new number, passed to the apply task along with the
        // text.
        final int seq = ++cueSequence;

        // Negative offsets from cueTiming are treated as zero.
        final long lead = Math.max(0L, cueTiming.leadMs);
        final long buffer = Math.max(0L, cueTiming.bufferMs);
        if (buffer <= 0) {
            clearPendingSubtitle();
            handleCueBoundary(closingTranslation, closingStart, cueText, cuePositionMs, cuePositionMs);
        } else if (player != null && autoPauseEnabled && !isSeekPending()
                && (player.isPlaying() || player.getPlayWhenReady())) {
            // Only the first change opens a pending sample, and only when a translation exists
            // that differs from the new text. Later non-empty cues keep the closing translation,
            // start and duration, and only replace the next text and position.
            if ((PlaybackSample) cueBuffer.pending == null) {
                if (!closingTranslation.isEmpty() && !cueText.equals(closingTranslation)) {
                    cueBuffer.pending = new PlaybackSample(closingTranslation, closingStart, cueText, cuePositionMs, cuePositionMs);
                    mainHandler.post(bufferedCueTask = new TvMenuAction(this, 20));
                }
            } else if (!cueText.isEmpty()) {
                PlaybackSample existing = (PlaybackSample) cueBuffer.pending;
                cueBuffer.pending = new PlaybackSample(existing.source, existing.positionMs, cueText, cuePositionMs, existing.durationMs);
            }
        }

        SubtitleApplyTask apply = new SubtitleApplyTask(this, seq, cueText, cuePositionMs);
        // A positive lead delays showing the new text by that many milliseconds. Otherwise it
        // applies synchronously on this thread.
        if (lead > 0) mainHandler.postDelayed(apply, lead);
        else apply.run();
    }

    /**
     * Sends a fresh MAIN intent for this activity through gatePremiumFeature and returns its
     * result.
     */
    public final boolean restartWithReason(String reason) {
        return gatePremiumFeature(new Intent(this, TvPlayerActivity.class).setAction(Intent.ACTION_MAIN), reason);
    }

    public final void primeResumeSeek(long position) {
        clearPendingSubtitle();
        holdUntilMillis = SystemClock.elapsedRealtime() + 350;
        // Example: a resume at 10 000 ms gives 10 120 ms. A negative position counts as 0, giving
        // 120.
        lastBufferedMs = Math.max(0, position) + 120;
        lastSeekMs = SystemClock.elapsedRealtime() + 450;
    }

    public final void appendLanControl(JSONObject object) {
        try {
            // One server is reused across calls and created only on first use.
            if (controlsView == null) {
                controlsView = new LanRemoteServer();
            }
            LanEndpoint endpoint = controlsView.start(deviceToken, new LanCommandHandler(this, 4));
            object.put("lanControlHost", endpoint.host).put("lanControlPort", endpoint.port)
                    .put("lanControlToken", endpoint.token).put("lanControlExpiresAt", endpoint.expiresAt);
        } catch (Exception e) {
            LanRemoteServer lan = controlsView; controlsView = null;
            if (lan != null) {
                synchronized (lan.lock) {
                    lan.stop();
                }
            }
            Log.i("DualSubTvPlayer", "lan_remote_unavailable reason=".concat(e.getClass().getSimpleName()));
        }
    }
}
