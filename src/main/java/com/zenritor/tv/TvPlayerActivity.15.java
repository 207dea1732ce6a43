package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.emoji2.text.q_2;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.zenritor.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import clock.ClockTask;
import settings.SettingsStore;
import timing.SyncOffsets;
import app.tv2.Analytics;
import app.tv2.Cue2;
import tvkit.DelayedPlayerTask;
import app.tv2.FocusScrollListener;
import app.tv2.LanRemoteServer;
import app.tv2.LibraryVideo;
import app.tv2.MediaSource2;
import tvkit.PauseState;
import tvkit.PlaybackMetrics2;
import app.tv2.PlaybackSnapshot;
import app.tv2.PlaybackWatchdogTask;
import app.tv2.SintelTranslations;
import app.tv2.StremioItemId;
import app.tv2.SubtitleTranslator;
import tvkit.SubtitleVisibility;
import app.tv2.TvRequestCallback;
import app.tv2.TvYouTubeSupport;
import app.tv2.VttParser;
import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TvPlayerActivity extends ComponentActivity {
    public ProgressBar loadingProgress;
    public boolean landingVisible;
    public boolean demoMode;
    public boolean demoFirstValueSent;
    public boolean demoFirstSubtitleSent;
    public boolean demoTranslationReported;
    public Button landingActionButton;
    public boolean firstSubtitleRendered;
    public StremioItemId pendingStremioItem;
    public ExoPlayer player;
    public int translationRequestCount;
    public Intent launchIntent;
    public int translationsServed;
    public MediaSource2 currentMedia;
    public EditText searchInput;
    public SettingsStore settingsStore;
    public long translationLatencyTotalMs;
    public SubtitleTranslator translator;
    public q_2 accessClient;
    public int focusedRowIndex;
    public LinearLayout settingsPanel;
    public int recentVideosShown;
    public LinearLayout bottomChrome;
    public LanRemoteServer lanRemoteServer;
    public LinearLayout controlPanel;
    public VttParser sidecarTranslations;
    public boolean youtubeFiltered;
    public View focusAnchor;
    public Analytics analytics;
    public PlaybackMetrics2 playbackMetrics;
    public boolean menuOpen;
    public boolean translationPending;
    public PlayerView playerView;
    public TextView clockText;
    public ObjectAnimator pulseAnimator;
    public LinearLayout languageOverlay;
    public LinearLayout menuPanel;
    public SubtitleVisibility subtitleVisibility;
    public TextView errorText;
    public int sourceTextSize;
    public TextView sourceText;
    public int translationTextSize;
    public LinearLayout youtubeResults;
    public TextView translationText;
    public boolean premiumFeaturesShown;
    public LinearLayout recentSection;
    public LinearLayout recentList;
    public boolean playbackFailed;
    public TextView titleText;
    public boolean seekInProgress;
    public boolean subtitlesLoaded;
    public LinearLayout landingPanel;
    public TextView episodeText;
    public int retryCount;
    public View dimOverlay;
    public TextView positionText;
    public boolean resumePending;
    public int cueSequence;
    public LinearLayout episodesPanel;
    public TextView durationText;
    public boolean autoHideEnabled;
    public int subtitleTrackCount;
    public String catalogId = "";
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<PlaybackSnapshot> subtitleHistory = new ArrayList<>();
    public final ArrayList pendingTranslations = new ArrayList<>();
    public final PauseState pauseState = new PauseState();
    public boolean controlsVisible = true;
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    public long cueStartMs = -9223372036854775807L;
    public long pendingSeekMs = -1L;
    public String currentCueText = "";
    public String currentTranslation = "";
    public int interactionMode = 1;
    public boolean autoResume = true;
    public String wordModeCueText = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String pendingQuery = "";
    public String lastQuery = "";
    public long lastCueWallTime = Long.MIN_VALUE;
    public boolean hasPremiumAccess = false;
    public int selectedWordIndex = 0;
    public long lastSeekAt = Long.MIN_VALUE;
    public long demoStartedAt = Long.MIN_VALUE;
    public long subtitleLoadStartedAt = Long.MIN_VALUE;
    public String subtitleLoadAttemptId = "";
    public q_2 recentVideos;
    public int landingSection;
    public final ClockTask clockTask;
    public final PlaybackWatchdogTask watchdogTask;
    public final DelayedPlayerTask retryTask;
    public final DelayedPlayerTask resumeTask;
    public final DelayedPlayerTask hideControlsTask;

    public final void requestTranslation(String normalizedText) {
        Integer itemCount = 1;
        // Each request takes a fresh number from cueSequence and passes it on with the text.
        // Clearing a cue also advances cueSequence, so a number issued before the clear no longer
        // equals the current value.
        int seq = cueSequence + 1;
        cueSequence = seq;
        long requestedAt = SystemClock.elapsedRealtime();
        translationRequestCount++;
        String demoText;
        if (demoMode) {
            String sourceCode = SintelTranslations.normalizeLanguage(sourceLanguage);
            String targetCode = SintelTranslations.normalizeLanguage(targetLanguage);
            if (SintelTranslations.languages.get(sourceCode) != null) {
                try {
                    // Look the line up in the bundled demo catalog and take the same index in the target language.
                    JSONObject catalog = SintelTranslations.loadCatalog(this);
                    JSONArray sourceLines = catalog.optJSONArray(sourceCode);
                    if (sourceLines != null) {
                        ArrayList<String> lines = new ArrayList<>();
                        for (int i = 0; i < sourceLines.length(); i++) {
                            lines.add(sourceLines.optString(i, ""));
                        }
                        // Whitespace runs collapse to one space, the ends are trimmed and case is
                        // folded with Locale.ROOT on both sides, so "Hello  World " matches "hello
                        // world". The first matching line wins.
                        String wanted = normalizedText.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
                        int index = 0;
                        while (true) {
                            if (index >= lines.size()) {
                                index = -1;
                                break;
                            }
                            if (lines.get(index).replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT)
                                    .equals(wanted)) {
                                break;
                            }
                            index++;
                        }
                        if (index >= 0) {
                            // With equal languages the catalog line is returned untrimmed.
                            // Otherwise a missing target array, an index past its end or a blank
                            // entry yields null, and the lookup moves on to the sidecar.
                            if (sourceCode.equals(targetCode)) {
                                demoText = lines.get(index);
                            } else {
                                JSONArray targetLines = catalog.optJSONArray(targetCode);
                                if (targetLines == null || index >= targetLines.length()
                                        || (demoText = targetLines.optString(index, "").trim()).isEmpty()) {
                                    demoText = null;
                                }
                            }
                        } else {
                            demoText = null;
                        }
                    } else {
                        demoText = null;
                    }
                } catch (Exception e) {
                    demoText = null;
                }
            } else {
                demoText = null;
            }
        } else {
            demoText = null;
        }
        if (!TextUtils.isEmpty(demoText)) {
            translationPending = false;
            scheduleDelayedCommand(normalizedText, seq, demoText);
            long latency = SystemClock.elapsedRealtime() - requestedAt;
            translationsServed++;
            translationLatencyTotalMs += latency;
            analytics.track("tv_demo_translation_ready", Analytics.params("study_language", sourceLanguage, "target_language", targetLanguage, "source", "bundled", "response_latency_ms", latency));
            // The requested and result events for demo translations are sent once per activity,
            // while the ready event goes out on every hit.
            if (!demoTranslationReported) {
                demoTranslationReported = true;
                analytics.track("tv_translation_requested", Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player_demo", "translation_request_kind", "single", "requested_item_count", itemCount));
                analytics.track("tv_translation_result", Analytics.params("event_result", "success", "demo_mode", Boolean.TRUE, "source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player_demo", "translation_provider", "bundled_demo_catalog", "translation_delivery_layer", "bundled", "translation_request_kind", "single", "cache_hit", Boolean.TRUE, "translation_latency_ms", latency, "response_latency_ms", latency, "requested_item_count", itemCount, "translated_item_count", itemCount));
            }
            // The first-value event fires once. It fires only after the first demo subtitle has
            // been reported, and only while both the cue and its translation are non-blank.
            if (demoMode && !demoFirstValueSent && demoFirstSubtitleSent && !currentCueText.trim().isEmpty() && !currentTranslation.trim().isEmpty()) {
                demoFirstValueSent = true;
                Player activePlayer = player;
                analytics.track("tv_demo_first_value", Analytics.params("study_language", studyLanguage, "target_language", targetLanguage, "translation_source", "bundled", "response_latency_ms", elapsedSince(demoStartedAt), "playback_seconds", activePlayer == null ? 0L : activePlayer.getCurrentPosition() / 1000L));
            }
            return;
        }
        String sideCarText;
        lookup: {
            if (sidecarTranslations != null) {
                long cueStart = cueStartMs;
                Player activePlayer = player;
                long position = activePlayer == null ? 0L : activePlayer.getCurrentPosition();
                List<Cue2> cues = sidecarTranslations.cues;
                if (!cues.isEmpty()) {
                    // A negative cueStartMs, including the initial sentinel, means no start is
                    // known; the player position, clamped to 0, is used instead.
                    if (cueStart < 0L) {
                        cueStart = Math.max(0L, position);
                    }
                    int high = cues.size() - 1;
                    int low = 0;
                    // Binary search over cues that must be sorted by startMs; a cue covers
                    // cueStart when startMs <= cueStart < endMs.
                    while (low <= high) {
                        // Operator precedence makes this (low + high) >>> 1; the unsigned shift
                        // keeps the midpoint non-negative even if the sum overflows int.
                        int mid = low + high >>> 1;
                        Cue2 cue = cues.get(mid);
                        if (cueStart < cue.startMs) {
                            high = mid - 1;
                            continue;
                        }
                        if (cueStart < cue.endMs) {
                            sideCarText = cue.text;
                            break lookup;
                        }
                        low = mid + 1;
                    }
                    // No cue covers the position: take the nearest start within 1250 ms.
                    Cue2 nearest = high >= 0 ? cues.get(high) : null;
                    Cue2 next = low < cues.size() ? cues.get(low) : null;
                    // When the loop ends without a hit, high is the last cue starting at or before
                    // cueStart and low the first starting after it. A tie keeps the earlier cue.
                    // Example: cueStart 5000, earlier start 4200, later start 5600; the later one
                    // is 600 ms away and wins, and 600 <= 1250 so its text is used.
                    if (nearest == null || next != null && Math.abs(nearest.startMs - cueStart) > Math.abs(next.startMs - cueStart)) {
                        nearest = next;
                    }
                    if (nearest != null && Math.abs(nearest.startMs - cueStart) <= 1250L) {
                        sideCarText = nearest.text;
                    } else {
                        sideCarText = null;
                    }
                } else {
                    sideCarText = null;
                }
            } else {
                sideCarText = null;
            }
        }
        if (!TextUtils.isEmpty(sideCarText)) {
            translationPending = false;
            scheduleDelayedCommand(normalizedText, seq, sideCarText);
            long latency = SystemClock.elapsedRealtime() - requestedAt;
            translationsServed++;
            translationLatencyTotalMs += latency;
            analytics.track("tv_translation_requested", Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player", "translation_request_kind", "single", "requested_item_count", itemCount));
            // An empty catalogId labels the hit as coming from the companion sidecar; otherwise it
            // is labelled as the bundled catalog.
            analytics.track("tv_translation_result", Analytics.params("event_result", "success", "source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player", "translation_provider", catalogId.isEmpty() ? "mobile_sidecar" : "bundled_catalog", "translation_delivery_layer", catalogId.isEmpty() ? "lan_sidecar" : "bundled", "translation_request_kind", "single", "translation_latency_ms", latency, "response_latency_ms", latency, "requested_item_count", itemCount, "translated_item_count", itemCount, "cache_hit", Boolean.FALSE));
            analytics.track("tv_translation_ready", Analytics.params("source", catalogId.isEmpty() ? "lan_sidecar" : "bundled_catalog", "event_result", "success", "response_latency_ms", elapsedSince(requestedAt)));
            reportRemoteState(true);
            return;
        }
        // On the network path the translation line shows a loading placeholder. It is kept
        // INVISIBLE rather than GONE when translations are hidden, so the layout keeps its space.
        translationPending = true;
        translationText.setText(R.string.translation_loading);
        translationText.setVisibility(subtitleVisibility.translationVisible ? View.VISIBLE : View.INVISIBLE);
        refreshLayout();
        reportRemoteState(true);
        // Up to two earlier lines, at most 600 characters, as context for the translator.
        StringBuilder context = new StringBuilder();
        int added = 0;
        // Walks from newest to oldest and prepends, so the context reads oldest first with one
        // line per row. Lines equal to the current text are skipped, and at most two are taken.
        for (int i = subtitleHistory.size() - 1; i >= 0 && added < 2; i--) {
            PlaybackSnapshot prev = subtitleHistory.get(i);
            if (!prev.label.equals(normalizedText)) {
                if (context.length() > 0) context.insert(0, '\n');
                context.insert(0, prev.label);
                added++;
                if (context.length() >= 600) break;
            }
        }
        // Past 600 characters the tail is kept, which trims the start of the older line. Example:
        // lines of 400 and 300 characters join to 701 with the newline, and the last 600 remain.
        String myContext = context.length() <= 600 ? context.toString() : context.substring(context.length() - 600);
        translator.translate(normalizedText, sourceLanguage, targetLanguage, myContext, "", new TvRequestCallback(this, seq, normalizedText, requestedAt));
    }

    public final void toggleSourceVisibility(boolean fromSettings) {
        SubtitleVisibility visibility = subtitleVisibility;
        // Flips the configured setting and sets the shown state to match it, discarding any
        // pending key and position.
        boolean visible = !visibility.sourceEnabled;
        visibility.sourceEnabled = visible;
        visibility.sourceVisible = visible;
        visibility.pendingKey = "";
        visibility.pendingPositionMs = -1L;
        ((SharedPreferences) settingsStore.prefs).edit().putBoolean("source_visible", visible).apply();
        refreshSubtitleViews();
        Log.i("DualSubTvPlayer", "source_visibility configured=true visible=" + subtitleVisibility.sourceEnabled);
        analytics.track("tv_subtitle_visibility_changed", Analytics.params("visibility_target", "source", "visibility_scope", "configured", "visible", subtitleVisibility.sourceEnabled, "control_origin", fromSettings ? "tv_settings" : "mobile_companion"));
        reportRemoteState(true);
        // Controls are shown only for changes made from the TV settings.
        if (fromSettings) showControls(true);
    }

    public final void showMoreRecentVideos() {
        // Adds up to eight cards per call. recentVideosShown is the next index to show, and the
        // end is clamped to the list size, so calls past the end add nothing.
        int end = Math.min(recentVideosShown + 8, ((List<?>) recentVideos.o).size());
        for (int i = recentVideosShown; i < end; i++) {
            LibraryVideo item = (LibraryVideo) ((List<?>) recentVideos.o).get(i);
            View card = buildYouTubeVideoCard(item.id, item.title, item.channelName, item.thumbnailUrl, studyLanguage, getString(R.string.youtube_recent_badge));
            card.setOnFocusChangeListener(new FocusScrollListener(this, i, 0));
            card.setNextFocusUpId(R.id.landing_youtube_search);
            recentList.addView(card);
        }
        recentVideosShown = end;
        // The section stays hidden while no card has been added.
        recentSection.setVisibility(end > 0 ? View.VISIBLE : View.GONE);
        setupFocusNavigation();
    }

    public final void revokePremiumAccess(String failureReason) {
        // Runs only while premium access is held and a client exists, so a second call does
        // nothing.
        if (hasPremiumAccess && accessClient != null) {
            analytics.track("tv_premium_access_revoked", Analytics.params("failure_reason", failureReason, "player_active", currentMedia != null, "landing_section", StringUtils.landingSectionName(landingSection).toLowerCase(Locale.US)));
            hasPremiumAccess = false;
            premiumFeaturesShown = false;
            handler.removeCallbacks(watchdogTask);
            handler.removeCallbacks(clockTask);
            handler.removeCallbacks(hideControlsTask);
            // Progress is saved before currentMedia is cleared below.
            savePlaybackProgress();
            currentMedia = null;
            pendingStremioItem = null;
            accessClient.L();
            // Replacing the activity intent with a bare MAIN intent means a later getIntent() no
            // longer carries the earlier launch extras.
            setIntent(new Intent(this, TvPlayerActivity.class).setAction(Intent.ACTION_MAIN));
            launchIntent = null;
            // Section 2 falls back to section 1 once access is gone.
            if (landingSection == 2) landingSection = 1;
            showLanding();
        }
    }

    public final void restoreFocus2() {
        // Acts only on landing section 2.
        if (landingSection != 2) return;
        if (!hasPremiumAccess && !youtubeFiltered) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // Stops the search field from raising the keyboard when focus later returns to it.
            searchInput.setShowSoftInputOnFocus(false);
            searchInput.clearFocus();
            View firstCard;
            // The second result row is preferred over the first. With no rows, the action button
            // takes focus.
            if (youtubeResults.getChildCount() > 1) firstCard = youtubeResults.getChildAt(1);
            else if (youtubeResults.getChildCount() > 0) firstCard = youtubeResults.getChildAt(0);
            else firstCard = null;
            if (firstCard != null) {
                firstCard.requestFocus();
                return;
            }
            landingActionButton.requestFocus();
            return;
        }
        searchInput.requestFocus();
    }

    public final void toggleTranslationVisibility(boolean fromSettings) {
        SubtitleVisibility visibility = subtitleVisibility;
        // Flips the configured setting and sets the shown state to match it, discarding any
        // pending key and position.
        boolean visible = !visibility.translationEnabled;
        visibility.translationEnabled = visible;
        visibility.translationVisible = visible;
        visibility.pendingKey = "";
        visibility.pendingPositionMs = -1L;
        ((SharedPreferences) settingsStore.prefs).edit().putBoolean("translation_visible", visible).apply();
        refreshSubtitleViews();
        Log.i("DualSubTvPlayer", "translation_visibility configured=true visible=" + subtitleVisibility.translationEnabled);
        analytics.track("tv_subtitle_visibility_changed", Analytics.params("visibility_target", "translation", "visibility_scope", "configured", "visible", subtitleVisibility.translationEnabled, "control_origin", fromSettings ? "tv_settings" : "mobile_companion"));
        reportRemoteState(true);
        if (fromSettings) showControls(true);
    }

    public final void onSubtitleCue(long globalMs, String text) {
        // Empty text means the cue ended, and the code after this branch clears the subtitle.
        if (!text.isEmpty()) {
            if (!firstSubtitleRendered) {
                firstSubtitleRendered = true;
                Integer trackCount = subtitleTrackCount;
                analytics.track("tv_subtitle_first_rendered", Analytics.params("subtitle_load_attempt_id", subtitleLoadAttemptId, "event_result", "success", "response_latency_ms", elapsedSince(subtitleLoadStartedAt), "first_caption_latency_ms", elapsedSince(subtitleLoadStartedAt), "cue_start_ms", Math.max(0L, globalMs), "subtitle_track_count", trackCount, "subtitle_source", currentMedia != null && !currentMedia.subtitleUrl.isEmpty() ? "external_sidecar" : "embedded_track", "source_language", sourceLanguage, "target_language", targetLanguage));
            }
            // Word mode ends once a line arrives that differs from the one it was entered on.
            if (interactionMode != 1 && !text.equals(wordModeCueText)) {
                exitWordMode(false);
            }
            long safeStart = Math.max(0L, globalMs);
            // Called before cueStartMs and currentCueText are overwritten, so it sees the previous
            // cue alongside the new one.
            if (subtitleVisibility.detectSourceChange(currentCueText, text, cueStartMs, safeStart)) {
                Log.i("DualSubTvPlayer", "subtitle_visibility_restored reason=cue_transition source=" + subtitleVisibility.sourceVisible + " translation=" + subtitleVisibility.translationVisible);
            }
            cueStartMs = safeStart;
            lastCueWallTime = SystemClock.elapsedRealtime();
            currentCueText = text;
            currentTranslation = "";
            translationPending = false;
            PlaybackSnapshot last;
            // The same text within 1000 ms of the last stored position counts as a repeat and is
            // not stored again. History holds at most 200 entries, and the oldest is dropped
            // first.
            if (subtitleHistory.isEmpty() || !(last = subtitleHistory.get(subtitleHistory.size() - 1)).label.equals(text) || Math.abs(last.durationMs - safeStart) >= 1000L) {
                subtitleHistory.add(new PlaybackSnapshot(text, safeStart));
                if (subtitleHistory.size() > 200) subtitleHistory.remove(0);
            }
            applyAutoSizeText(sourceText, sourceTextSize);
            sourceText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            sourceText.setText(text);
            if (demoMode && !demoFirstSubtitleSent) {
                demoFirstSubtitleSent = true;
                analytics.track("tv_demo_first_subtitle", Analytics.params("study_language", studyLanguage, "target_language", targetLanguage, "playback_seconds", safeStart / 1000L));
            }
            refreshSubtitleViews();
            refreshLayout();
            Log.i("DualSubTvPlayer", "subtitle_applied position_ms=" + safeStart + " text_hash=" + text.hashCode() + " text_length=" + text.length());
            // History already holds this line, and the context builder skips entries equal to the
            // text being translated, so the line is not sent as its own context.
            requestTranslation(text);
            reportRemoteState(true);
            return;
        }
        exitWordMode(false);
        Player activePlayer = player;
        long pos = activePlayer != null ? Math.max(0L, activePlayer.getCurrentPosition()) : 0L;
        currentCueText = "";
        currentTranslation = "";
        translationPending = false;
        // Advancing the sequence here leaves any translation still tied to the cleared line with a
        // number older than cueSequence.
        cueSequence++;
        // INVISIBLE keeps the subtitle space, and cueStartMs keeps the last start.
        sourceText.setVisibility(View.INVISIBLE);
        translationText.setVisibility(View.INVISIBLE);
        refreshLayout();
        Log.i("DualSubTvPlayer", "subtitle_cleared position_ms=" + pos);
        reportRemoteState(true);
    }

    public final boolean hasDeviceToken() {
        q_2 client = accessClient;
        // A pending relink counts as no token, even when one is still stored. Otherwise either the
        // encrypted key or the plain key is enough.
        if (client != null && !((SharedPreferences) client.n_3).getBoolean("relink_required", false)) {
            SharedPreferences prefs = (SharedPreferences) accessClient.n_3;
            if (prefs.contains("device_token_encrypted_v1") || prefs.contains("device_token")) {
                return true;
            }
        }
        return false;
    }

    public final void resetPlaybackState() {
        clearPendingSubtitle();
        PauseState state = pauseState;
        state.active = false;
        state.payload = null;
        state.timestampMs = 0L;
    }

    public final void togglePlayback() {
        Player activePlayer = player;
        if (activePlayer == null) return;
        // After a failure the pending retry is cancelled, and the player is prepared again before
        // resuming.
        if (playbackFailed) {
            playbackFailed = false;
            handler.removeCallbacks(retryTask);
            errorText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            player.prepare();
            resumePlayer();
            updatePlayPauseButton();
            return;
        }
        // Both checks must be false to count as paused, so a player buffering with playWhenReady
        // set is treated as playing and the press pauses it.
        if (!activePlayer.isPlaying() && !player.getPlayWhenReady()) {
            if (pauseState.active) {
                resumePlaybackFromPause();
            } else {
                // An ended player is rewound to 0, so the press restarts the item.
                if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0L);
                resumePlayer();
            }
        } else {
            flushPending(true);
            player.pause();
        }
        updatePlayPauseButton();
    }

    public final boolean applyLanguagePreferences(String linkedLanguage, String activeLanguage) {
        String preferredLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(linkedLanguage);
        if (accessClient != null) accessClient.a0(preferredLanguage);
        // When a client exists, its A() value replaces the normalized linked language.
        if (accessClient != null) preferredLanguage = accessClient.A();
        targetLanguage = settingsStore.getTargetLanguage(preferredLanguage);
        String previousStudy = studyLanguage;
        studyLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(activeLanguage);
        if (!TvYouTubeSupport.languagesMatch(previousStudy, studyLanguage)) {
            View overlay = languageOverlay;
            if (overlay != null) {
                overlay.getVisibility();
            }
        }
        settingsStore.setTargetLanguage(targetLanguage);
        applySubtitleLanguages();
        if (accessClient != null) accessClient.Z(studyLanguage);
        // The shown cue is translated again into the new languages, which issues a new sequence
        // number.
        if (!currentCueText.isEmpty() && translator != null) {
            requestTranslation(currentCueText);
        }
        Log.i("DualSubTvPlayer", "linked_language_preferences native=" + targetLanguage + " study=" + studyLanguage);
        // Returns true when the device locale's language differs from the preferred language.
        return !TvYouTubeSupport.languagesMatch(getResources().getConfiguration().getLocales().get(0).getLanguage(), preferredLanguage);
    }

    public final void showPlayerView() {
        // Controls hide only when media is loaded, no menu is open and interaction mode is 1.
        if (currentMedia == null || menuOpen || interactionMode != 1) return;
        controlsVisible = false;
        bottomChrome.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
        updateBottomMargin();
        playerView.requestFocus();
    }

    public final void restoreSubtitleVisibility(String reason) {
        // Nothing is redrawn or logged unless restoreHidden() returns true.
        if (!subtitleVisibility.restoreHidden()) return;
        refreshSubtitleViews();
        Log.i("DualSubTvPlayer", "subtitle_visibility_restored reason=" + reason + " source=" + subtitleVisibility.sourceVisible + " translation=" + subtitleVisibility.translationVisible);
    }

    public final void toggleTemporarySourceVisibility(boolean fromRemote) {
        // Flips only the shown state; sourceEnabled and the stored preference stay as they are.
        subtitleVisibility.sourceVisible ^= true;
        refreshSubtitleViews();
        updateSettingsButtonDescription();
        Log.i("DualSubTvPlayer", "source_visibility temporary=true visible=" + subtitleVisibility.sourceVisible);
        analytics.track("tv_subtitle_visibility_changed", Analytics.params("visibility_target", "source", "visibility_scope", "temporary", "visible", subtitleVisibility.sourceVisible, "control_origin", fromRemote ? "tv_remote" : "mobile_companion"));
        reportRemoteState(true);
        if (fromRemote) showControls(true);
    }
}
