package com.zenritor.tv;

import sync.SyncOffsets;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import result.ResultLauncher;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.util.CommonHelpers;
import app.tv2.TvPlayerTask;
import app.tv2.PairingPollConfig;
import app.tv2.ApiClient;
import app.tv2.PlayerFailureReporter;
import app.tv2.SwitchingDataSource;
import app.tv2.SubtitleTranslator;
import app.tv2.PlaybackWatchdogTask;
import app.tv2.StremioItemId;
import app.tv2.Analytics;
import app.tv2.LanRemoteServer;
import app.tv2.PinStore;
import app.tv2.TvLoadErrorPolicy;
import app.tv2.SourceChangeDetector;
import app.tv2.SubtitleTrack;
import app.tv2.PlayerEventListener;
import app.tv2.VttParser;
import app.tv2.MediaSource2;
import app.tv2.MediaButtonCallback;
import tvcore.PlaybackMetrics2;
import app.tv2.TvYouTubeSupport;
import app.tv2.TrackChoice;
import app.tv2.TvMenuAction;
import app.tv2.PlaybackRecord;
import app.tv2.SintelTrack;
import app.tv2.SintelTranslations;
import app.tv2.GridItemFocusTask;
import app.tv2.OwnedCatalog;

import history.RecentHistory;

import org.json.JSONObject;

import app.playback.ExternalPlaybackStore;

public final class TvPlayerActivity extends ComponentActivity {
    public ProgressBar loadingProgress;
    public boolean controlsLocked;
    public boolean demoMode;
    public boolean demoFirstValueSent;
    public boolean demoFirstSubtitleSent;
    public boolean demoFinished;
    public boolean autoPauseUsed;
    public boolean firstRun;
    public boolean autoPauseWasEnabled;
    public boolean isAutoPlayEnabled;
    public boolean isRightPanelOpen;
    public ImageButton iconButton;
    public boolean isPendingSeek;
    public boolean firstSubtitleRendered;
    public boolean hasSavedPairing;
    public boolean isTrackSwitching;
    public Button actionButton;
    public StremioItemId pendingStremioContent;
    public boolean playbackStarted;
    public ExoPlayer player;
    public int lastKeyCode2;
    public MediaSession mediaSession;
    public int missingCueCount;
    public MediaSource2 currentMedia;
    public PairingPollConfig demoCallback;
    public int lookupFailureCount;
    public ExternalPlaybackStore settingsStore;
    public long lastUpdateTimeMs;
    public RecentHistory cacheIndex;
    public int autoPauseCount;
    public SubtitleTranslator subtitleTranslator;
    public TextView hintText;
    public androidx.emoji2.text.q_2 emojiCompat;
    public int focusIndex;
    public LinearLayout contentPanel;
    public ApiClient dictionaryClient;
    public int gridColumnCount;
    public LanRemoteServer remoteServer;
    public VttParser apiClient;
    public View overlayView;
    public long holdUntilMillis;
    public Analytics analytics;
    public PlaybackMetrics2 landingState;
    public int lastErrorCode;
    public ResultLauncher activityResultLauncher;
    public boolean translationPending;
    public PlayerView playerView;
    public SubtitleView subtitleView;
    public ObjectAnimator fadeAnimator;
    public boolean pendingRefresh;
    public boolean cuesLoaded;
    public View backdropView;
    public boolean hasSubtitleText;
    public SourceChangeDetector subtitleVisibility;
    public LinearLayout contentRow;
    public boolean autoPauseEnabled;
    public TextView titleText;
    public int tabIndex;
    public TextView durationText;
    public int pageIndex;
    public LinearLayout menuColumn;
    public TextView statusText2;
    public View focusAnchor;
    public LinearLayout languageRow;
    public int pageCount;
    public long lastPositionMs2;
    public LinearLayout settingsRow;
    public boolean autoPauseOnSubtitle;
    public boolean autoSelectionDone;
    public LinearLayout captionRow;
    public TextView messageText;
    public boolean cueSeekPending;
    public boolean isActive;
    public LinearLayout bottomBar2;
    public boolean contentStarted;
    public int recoveryAttempt;
    public TextView subtitleLabel;
    public boolean recoveryInProgress;
    public int cueSequence;
    public boolean recoveryStarted;
    public long lastCueEndMs;
    public boolean hasCues;
    public boolean isMajorVisible;
    public boolean imageSubsNotified;
    public String catalogId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList subtitleCues = new ArrayList<>();
    public final LinkedHashSet selectedWords = new LinkedHashSet<>();
    public final LinkedHashSet savedWords = new LinkedHashSet<>();
    public final TrackChoice controlState = new TrackChoice();
    public boolean initialLanding = true;
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    public String recoveryReason = "none";
    public long cueStartMs = -9223372036854775807L;
    public long cueEndMs = -1L;
    public long cueSeekTargetMs = -1L;
    public String activeCueTranslation = "";
    public String activeCueText = "";
    public String activeCueExtra = "";
    public String pendingMediaId = "";
    public String sessionId = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String pendingSearchQuery = "";
    public String mediaUrl = "";
    public String localMediaRequestId = "";
    public String episodeUrl = "";
    public String lastMediaKey = "";
    public float playbackSpeed = 1.0F;
    public boolean hasStoredToken = false;
    public int demoStep = 1;
    public int cueIndex = -1;
    public long lastBufferedMs = -9223372036854775807L;
    public int activeCueIndex = -1;
    public long lastCueAtMs = Long.MIN_VALUE;
    public long lastSubtitleEndMs = Long.MIN_VALUE;
    public long cueOffsetMs = -9223372036854775807L;
    public String cueText = "";
    public long lastSeekMs = Long.MIN_VALUE;
    public long lastPauseMs = Long.MIN_VALUE;
    public long demoStartMs = Long.MIN_VALUE;
    public final LinkedHashSet shownCueKeys = new LinkedHashSet<>();
    public long loadStartMs = Long.MIN_VALUE;
    public String selectedCueText = "";
    public String lastRequestedKey = "";
    public int landingSection;
    public final PlaybackWatchdogTask hideControlsTask;
    public final TvPlayerTask clearDemoTask;
    public final TvPlayerTask pairingTimeoutRunnable;
    public final TvPlayerTask hideOverlayTask;
    public final TvPlayerTask cueCheckRunnable;
    public final TvPlayerTask onRightChanged;

    /**
     * Switches to the bundled demo for the given language pair. If no demo track matches the
     * normalized source language, it logs the failure and leaves the current playback untouched.
     */
    public final void startDemoPlayback(String sourceLanguage, String targetLanguage) {
        this.demoStartMs = SystemClock.elapsedRealtime();
        this.demoFirstValueSent = false;
        this.demoFinished = false;
        this.shownCueKeys.clear();

        // When this intent extra is set, the remote guide is not shown at the end of this method.
        boolean z = getIntent().getBooleanExtra("com.zenritor.tv.extra.FORCE_BUNDLED_DEMO", false);
        // Build the bundled Sintel demo item for the study language, if one exists.
        MediaSource2 media = null;
        SintelTrack sintelTrack = (SintelTrack) SintelTranslations.sintelTracks.get(SintelTranslations.normalizeLanguage(sourceLanguage));
        if (sintelTrack != null) {
            Uri parse = Uri.parse("android.resource://" + getPackageName() + "/2131689481");
            String tag = sintelTrack.languageTag;
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            String displayLanguage = Locale.forLanguageTag(tag).getDisplayLanguage(locale);
            // Falls back to the upper-cased tag, so a tag with no display name such as "xx" is
            // shown as "XX".
            if (displayLanguage == null || displayLanguage.trim().isEmpty()) {
                displayLanguage = tag.toUpperCase(Locale.ROOT);
            }
            media = new MediaSource2(parse, CommonHelpers.concat("Sintel - ", displayLanguage), "tv-demo-" + sintelTrack.trackId, "video/mp4", new ArrayList<>(), 0L, true, false, false, false);
        }
        MediaSource2 media2 = media;
        if (media2 == null) {
            this.analytics.logEvent("tv_demo_failed", Analytics.params("demo_source", "catalog", "failure_reason", "demo_unavailable", "first_run", this.firstRun));
            logDemoLanding("unavailable");
            return;
        }
        TvPlayerTask pairingTimeout = this.pairingTimeoutRunnable;
        this.mainHandler.removeCallbacks(pairingTimeout);
        this.mainHandler.removeCallbacks(this.clearDemoTask);
        this.demoCallback = null;
        // Progress is saved before the current player is released. The release must happen before
        // openMedia, which returns early while a player exists.
        savePlaybackProgress();
        releasePlayback();
        this.demoMode = true;
        this.demoFirstSubtitleSent = false;
        this.autoPauseUsed = false;
        // Keeps the user's auto-pause flag and subtitle visibility pair before the demo overrides
        // them below.
        this.autoPauseWasEnabled = this.autoPauseEnabled;
        SourceChangeDetector visibility = this.subtitleVisibility;
        this.isAutoPlayEnabled = visibility.primaryState;
        this.isPendingSeek = visibility.secondaryState;
        this.currentMedia = media2;
        this.pendingStremioContent = null;
        // For the demo, study and source language are the same normalized value.
        this.studyLanguage = this.sourceLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(sourceLanguage);
        String normalizedTarget = this.targetLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(targetLanguage);
        this.settingsStore.setTargetLanguage(normalizedTarget);
        boolean isSintel = SintelTranslations.isSintelLanguage(sourceLanguage);
        this.demoStep = isSintel ? 2 : 1;
        this.cueIndex = -1;
        // The demo track starts with both subtitle lines hidden. Any other demo starts with both
        // shown.
        this.subtitleVisibility = isSintel ? new SourceChangeDetector(false, false) : new SourceChangeDetector(true, true);
        this.autoPauseEnabled = true;
        // Cleared so that the demo's openMedia picks its start position from the media item rather
        // than from saved progress.
        this.controlsLocked = false;

        this.analytics.logEvent("tv_demo_started", Analytics.params("study_language", this.studyLanguage, "target_language", this.targetLanguage, "source", "bundled_cc_by"));
        showPlayer();
        openMedia(media2);
        if (isSintel) {
            showDirectionHint(null);
        }
        if (!z) {
            showRemoteGuide("demo_start", true);
        }
    }

    /**
     * Focuses grid item index. An index in range but beyond the inflated children makes the
     * matching row load more items, then retries after 180 ms. Out-of-range indexes are ignored.
     */
    public final void focusGridPosition(TvPagedGridLayout container, int index) {
        if (index < 0 || index >= countGridItems(container)) {
            return;
        }
        if (index < container.getChildCount()) {
            container.getChildAt(index).requestFocusFromTouch();
            container.post(new TvMenuAction(this, 18));
            return;
        }
        if (container == this.captionRow) {
            showMoreYoutubeItems();
        } else if (container == this.bottomBar2) {
            appendYoutubeChannels();
        } else {
            loadMoreVideos(Math.max(0, this.gridColumnCount - 1));
        }
        int focusBefore = this.focusIndex;
        // focusIndex is captured now so the delayed task can compare it with the value it sees 180
        // ms later.
        container.postDelayed(new GridItemFocusTask(this, container, focusBefore, index), 180L);
    }

    /**
     * Seeks back to the start of the active cue. With no active cue, it seeks 10 s back, clamped
     * at 0; for example, a position of 4,000 ms gives 0.
     */
    public final void repeatCurrentCue(boolean showControlsAfter) {
        if (this.player == null) {
            return;
        }
        SourceChangeDetector visibility = this.subtitleVisibility;
        String repeatedCueText = this.activeCueText;
        long startMs = this.cueStartMs;
        // Records the cue being repeated and its start, but only when there is cue text.
        if (repeatedCueText != null && !repeatedCueText.isEmpty()) {
            visibility.pendingKey = repeatedCueText;
            visibility.pendingPositionMs = startMs;
        }
        // Read before flushPending and the seek, so whether to resume reflects the state before
        // the repeat.
        boolean shouldResume = this.player.getPlayWhenReady() || this.controlState.locked;
        flushPending(false);
        long targetPositionMs = this.cueStartMs == -9223372036854775807L ? Math.max(0L, this.player.getCurrentPosition() - 10000L) : Math.max(0L, this.cueStartMs);
        // Prepared before seekTo so that the seek it prepares for is this one.
        primeResumeSeek(targetPositionMs);
        this.player.seekTo(targetPositionMs);
        if (shouldResume) {
            resumePlayer();
        }
        Log.i("DualSubTvPlayer", CommonHelpers.buildLongString(targetPositionMs, "repeat_subtitle target_ms=", " cue_start_ms=").append(this.cueStartMs).toString());
        if (showControlsAfter) {
            showControls(true);
        }
    }

    /**
     * Runs only when pairing, a stored token, the dictionary client and emojiCompat are all
     * present. The session id is created here only if none exists yet; openMedia replaces it on
     * every open.
     */
    public final void tryStartPlayback() {
        if (!this.hasSavedPairing || !this.hasStoredToken || this.dictionaryClient == null || this.emojiCompat == null) return;
        if (this.sessionId.isEmpty()) this.sessionId = UUID.randomUUID().toString();
        reportRemoteState(true);
        scheduleWordLookup(0L);
    }

    /**
     * Forgets mediaKey in two places. External history is dropped only for an entry that is not a
     * local stream URL and has no stored content. The cache entry is dropped only if its origin is
     * "tv".
     */
    public final void removeRecentMedia(String mediaKey) {
        long currentTimeMillis = System.currentTimeMillis();
        MediaSource2 entry = this.settingsStore.getExternalHistoryEntry(currentTimeMillis, mediaKey, true);
        if (entry != null && !entry.isLocalStreamUrl() && this.settingsStore.getExternalHistoryContent(currentTimeMillis, mediaKey, true) == null) {
            ExternalPlaybackStore store = this.settingsStore;
            // The last-external pointer is cleared only when it names this key, so another item's
            // pointer is kept.
            if (mediaKey.equals(((SharedPreferences) store.prefs).getString("last_external_media_key", ""))) {
                store.forgetLastExternal();
            }
            store.removeFromHistory(mediaKey);
        }
        PlaybackRecord entry2 = this.cacheIndex.findByMediaKey(mediaKey);
        if (entry2 != null && "tv".equals(entry2.origin)) {
            this.cacheIndex.removeEntry(entry2.historyKey);
        }
    }

    /**
     * Acts only on landing section 1. It refocuses the view stored in the content row's tag, or
     * the catalog button if that view is missing or not shown.
     */
    public final void restoreFocus() {
        if (this.landingSection != 1) {
            return;
        }
        final Object tag = this.contentRow.getTag();
        final View view = tag instanceof View ? (View) tag : null;

        if (view != null && view.isShown()) {
            view.requestFocus();
        } else {
            this.findViewById(R.id.landing_content_catalog_button).requestFocus();
        }
    }

    /**
     * Opens media in a new player. It returns at once for YouTube URLs or while a player still
     * exists, so callers must release the old player first.
     */
    public final void openMedia(MediaSource2 media) {
        Uri uri = media.uri;
        String mimeType = media.mimeType;
        boolean hasStartPosition = media.hasStartPosition;
        String cacheKey = media.cacheKey;
        List<SubtitleTrack> subtitles = media.subtitles;
        if (TvYouTubeSupport.isYouTubeUrl(uri.toString()) || this.player != null) {
            return;
        }
        SubtitleTranslator translator = this.subtitleTranslator;
        // compareAndSet makes the translator's worker task be submitted once per translator, not
        // once per open.
        if (translator.started.compareAndSet(false, true)) {
            translator.serialWorker.execute(new androidx.activity.m_2(14, translator));
        }
        this.loadStartMs = SystemClock.elapsedRealtime();
        this.selectedCueText = UUID.randomUUID().toString();
        this.firstSubtitleRendered = false;
        PlaybackMetrics2 metrics = this.landingState;
        String source = describeSource(media);
        androidx.emoji2.text.m_2 reportTask = metrics.reportTask;
        Handler handler = metrics.handler;
        metrics.endRebuffer();
        long requestedAtMs = metrics.playStartMs = SystemClock.elapsedRealtime();
        // playStartedAt is reset to the request time only when a value was already set; an unset
        // value stays unset.
        if (metrics.playStartedAt != Long.MIN_VALUE) {
            metrics.playStartedAt = requestedAtMs;
        }
        metrics.accumulatedPlayMs = 0L;
        metrics.rebufferStartedAt = Long.MIN_VALUE;
        metrics.totalRebufferMs = 0L;
        metrics.maxRebufferMs = 0L;
        metrics.stallCount = 0;
        metrics.seekCount = 0;
        metrics.errorCount = 0;
        metrics.isPlaying = false;
        metrics.isBuffering = false;
        metrics.streamSource = source;
        // Removed before posting so that only one report is pending, 12 s after each open.
        handler.removeCallbacks(reportTask);
        handler.postDelayed(reportTask, 12000L);
        PlayerFailureReporter.tagPlayback(metrics.playerType, metrics.streamSource, "requested");
        metrics.analytics.logEvent("tv_playback_requested_v2", metrics.buildEventParams("stream_source", source));
        this.isTrackSwitching = false;
        this.playbackStarted = false;
        this.savedWords.clear();
        this.lastRequestedKey = "";
        this.lastKeyCode2 = 0;
        this.missingCueCount = 0;
        this.lookupFailureCount = 0;
        this.lastUpdateTimeMs = 0L;
        this.autoPauseCount = 0;
        Analytics analytics2 = this.analytics;
        MediaSource2 media2 = media;
        analytics2.logEvent("tv_playback_requested", Analytics.params("stream_source", describeSource(media2), "has_resume_position", hasStartPosition, "external_subtitle_count", Integer.valueOf(subtitles.size()), "expects_playback_result", media2.returnResult, "auto_pause_enabled", this.autoPauseEnabled, "source_visible", this.subtitleVisibility.primaryState, "translation_visible", this.subtitleVisibility.secondaryState, "target_language", this.targetLanguage));
        Analytics logger = this.analytics;
        Object[] os = new Object[10];
        os[0] = "subtitle_load_attempt_id";
        os[1] = this.selectedCueText;
        os[2] = "stream_source";
        os[3] = describeSource(media2);
        os[4] = "external_subtitle_count";
        os[5] = Integer.valueOf(subtitles.size());
        os[6] = "source_language";
        os[7] = this.sourceLanguage;
        os[8] = "target_language";
        os[9] = this.targetLanguage;
        logger.logEvent("tv_subtitle_load_started", Analytics.params(os));
        resetPlaybackState();
        this.holdUntilMillis = 0L;
        this.lastBufferedMs = -9223372036854775807L;
        this.lastErrorCode++;
        this.activeCueIndex = -1;
        this.lastSeekMs = Long.MIN_VALUE;
        this.lastCueAtMs = Long.MIN_VALUE;
        this.lastSubtitleEndMs = Long.MIN_VALUE;
        this.autoPauseOnSubtitle = false;
        this.autoSelectionDone = false;
        // With a media URL and external subtitles, automatic track selection is treated as already
        // done.
        if (!this.mediaUrl.isEmpty() && !subtitles.isEmpty()) {
            this.autoSelectionDone = true;
        }
        this.selectedWords.clear();
        this.cueOffsetMs = -9223372036854775807L;
        this.cuesLoaded = false;
        this.hasSubtitleText = false;
        this.cueText = "";
        this.cueSeekPending = false;
        this.isActive = false;
        this.isRightPanelOpen = false;
        this.contentStarted = false;
        this.recoveryAttempt = 0;
        this.recoveryInProgress = false;
        this.recoveryStarted = false;
        this.lastCueEndMs = 0L;
        this.recoveryReason = "none";
        TvPlayerTask cueCheck = this.cueCheckRunnable;
        Handler handler2 = this.mainHandler;
        handler2.removeCallbacks(cueCheck);
        handler2.removeCallbacks(this.onRightChanged);
        this.isMajorVisible = false;
        this.sessionId = UUID.randomUUID().toString();
        this.activeCueExtra = "";
        this.translationPending = false;
        this.lastPositionMs2 = 0L;
        this.lastPauseMs = Long.MIN_VALUE;
        this.subtitleCues.clear();
        this.activeCueTranslation = "";
        this.activeCueText = "";
        this.cueStartMs = -9223372036854775807L;
        this.cueEndMs = -1L;
        this.cueSeekTargetMs = -1L;
        this.hasCues = false;
        this.imageSubsNotified = false;
        this.subtitleView.setCues(Collections.EMPTY_LIST);
        // INVISIBLE rather than GONE, so the subtitle area keeps its layout space while loading.
        this.subtitleView.setVisibility(4);
        this.cueSequence++;
        this.durationText.setVisibility(4);
        this.statusText2.setVisibility(4);
        this.loadingProgress.setVisibility(0);
        this.apiClient = null;

        // Prefer a bundled caption in the target language; otherwise translate in the background.
        if (!this.catalogId.isEmpty() && !OwnedCatalog.primaryLanguage(this.targetLanguage).equals("en")) {
            try {
                JSONObject json = OwnedCatalog.findCaption(this, this.catalogId, this.targetLanguage);
                if (json != null) {
                    String content = json.getString("text");
                    Pattern cuePattern = VttParser.CUE_TIMING_PATTERN;
                    VttParser client = null;
                    // Captions longer than 8,388,608 characters (8 × 1024 × 1024) are skipped.
                    // Like an empty parse, this leaves apiClient null and so falls through to
                    // background translation. Any exception also leaves it null.
                    if (content.length() <= 8388608) {
                        ArrayList cues = VttParser.parse(content);
                        if (!cues.isEmpty()) {
                            client = new VttParser(cues);
                        }
                    }
                    this.apiClient = client;
                }
            } catch (Exception ignored) {
            }
        }
        // Runs on a new single-thread executor created for each open; results are delivered
        // through the main-looper handler.
        if (this.apiClient == null && !TextUtils.isEmpty(this.pendingSearchQuery)) {
            String searchQuery = this.pendingSearchQuery;
            androidx.media3.exoplayer.hls.a_2 onTranslated = new androidx.media3.exoplayer.hls.a_2(this, cacheKey, searchQuery, 11);
            Pattern cuePattern = VttParser.CUE_TIMING_PATTERN;
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            service.execute(new androidx.media3.exoplayer.audio.i_2(searchQuery, mainThreadHandler, onTranslated, service));
        }

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(20_000, 60_000, 1_000, 2_000)
                .setBackBuffer(30_000, true)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        boolean ffmpegAvailable = FfmpegLibrary.isAvailable();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(
                        ffmpegAvailable
                                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .forceDisableMediaCodecAsynchronousQueueing()
                .setEnableDecoderFallback(true);

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this, renderersFactory);

        boolean ownedContent = !this.catalogId.isEmpty();
        LinkedHashMap pinEntries = PinStore.entries;
        // Each load gets a new SwitchingDataSource, with the owned-content flag fixed at the time
        // of this open.
        DataSource.Factory dataSourceFactory = () -> new SwitchingDataSource(ownedContent, this);

        this.player = builder
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new TvLoadErrorPolicy(this)))
                .setLoadControl(loadControl)
                .build();
        this.player.setPlaybackSpeed(this.playbackSpeed);

        this.player.setVolume(1.0f);
        Log.i("DualSubTvPlayer", "audio_output_mode=system_negotiated ffmpeg_fallback="
                + ffmpegAvailable
                + " ffmpeg_preferred=" + ffmpegAvailable
                + " async_codec_queue=false ffmpeg_version="
                + (ffmpegAvailable ? FfmpegLibrary.getVersion() : "unavailable") + " volume=1.0");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // true hands audio focus handling to the player.
        this.player.setAudioAttributes(audioAttributes, true);
        this.player.addListener(new PlayerEventListener(this));
        this.playerView.setPlayer(this.player);
        this.mediaSession = new MediaSession.Builder(this, this.player).setCallback(new MediaButtonCallback(this)).build();

        MediaItem.Builder mediaBuilder = new MediaItem.Builder().setUri(media.uri);

        MediaItem.SubtitleConfiguration sub;

        if (!TextUtils.isEmpty(mimeType)) {
            mediaBuilder.setMimeType(mimeType);
        }

        if (!subtitles.isEmpty()) {
            ArrayList<MediaItem.SubtitleConfiguration> configs = new ArrayList<>();
            for (SubtitleTrack track : subtitles) {
                Uri subUri = track.uri;
                String label = track.label;
                String language = track.language;
                MediaItem.SubtitleConfiguration.Builder subBuilder = new MediaItem.SubtitleConfiguration.Builder(subUri)
                        .setMimeType(track.mimeType)
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT);
                if (!language.isEmpty())
                    subBuilder.setLanguage(language);
                if (!label.isEmpty())
                    subBuilder.setLabel(label);
                sub = subBuilder.build();
                configs.add(sub);
            }
            mediaBuilder.setSubtitleConfigurations(configs);
        }

        long startPositionMs;
        String positionSource;

        // Start position precedence while unlocked: forced start (0), then the item's own
        // position, then saved progress. After the lock is set below, later opens use saved
        // progress until something clears it.
        if (!this.controlsLocked && media.fromStart) {
            startPositionMs = 0L;
            positionSource = "forced_start";
        } else if (!this.controlsLocked && hasStartPosition) {
            startPositionMs = media.startPositionMs;
            positionSource = "external";
        } else {
            startPositionMs = this.settingsStore.getPlaybackPosition(cacheKey);
            positionSource = "saved";
        }

        this.controlsLocked = true;
        Log.i("DualSubTvPlayer", "open media_key=" + cacheKey.substring(0, 8) + " start_ms=" + startPositionMs
                + " position_source=" + positionSource + " external_subtitles=" + subtitles.size());
        this.player.setMediaItem(mediaBuilder.build(), startPositionMs);
        this.player.prepare();
        resumePlayer();
        PlaybackWatchdogTask watchdogTask = this.hideControlsTask;
        // Removed first so only one watchdog run is queued per player.
        handler2.removeCallbacks(watchdogTask);
        handler2.post(watchdogTask);
        scheduleWordLookup(0L);
        reportRemoteState(true);
        showControls(true);
    }

    /**
     * Asks the paired phone for local media. It needs a stored token, the dictionary client and
     * emojiCompat, else it shows a 5 s message. Any mode other than "recent" is treated as
     * "browse".
     */
    public final void requestLocalMobileMedia(String requestMode, String oldPreviousHistoryKey) {
        if (restartWithReason("local_mobile")) {
            return;
        }
        if (!this.hasStoredToken || this.dictionaryClient == null || this.emojiCompat == null) {
            showTimedMessage(5000L, getString(R.string.local_mobile_requires_link));
            return;
        }

        this.localMediaRequestId = UUID.randomUUID().toString();
        this.episodeUrl = "recent".equals(requestMode) ? "recent" : "browse";
        // A previous history key is kept only for "recent" requests.
        this.lastMediaKey = "recent".equals(this.episodeUrl) ? oldPreviousHistoryKey : "";
        this.mainHandler.removeCallbacks(this.hideOverlayTask);
        this.hintText.setText("recent".equals(this.episodeUrl) ? R.string.local_phone_recent_pending : R.string.local_mobile_browse_pending);
        this.hintText.setVisibility(View.VISIBLE);

        reportRemoteState(true);

        this.analytics.logEvent("tv_local_mobile_request", Analytics.params("request_mode", this.episodeUrl, "event_result", "started"));
        // The pending hint is hidden after 120,000 ms (2 min). The earlier callback was removed
        // above so only this one runs.
        this.mainHandler.postDelayed(this.hideOverlayTask, 120000L);
    }
}
