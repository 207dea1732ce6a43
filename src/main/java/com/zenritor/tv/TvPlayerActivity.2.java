package com.zenritor.tv;

import support.AutoSizeCompat;
import app.translate.holder.SwitchableHolder;

import timing.SyncOffsets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import results.ResultHandle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;

import app.util.CommonHelpers;
import app.tv2.Analytics;
import app.tv2.MediaSource2;
import app.tv2.PairingPollConfig;
import core.PlaybackMetrics2;
import app.tv2.PlaybackRecord;
import app.tv2.RemoteDataLoader;
import app.tv2.SubtitleTrack2;
import core.SubtitleVisibilityState;
import app.tv2.TvLanguageCallback;
import app.tv2.TvPlayerTask;

import history.RecentHistory;

import images.ThumbnailCache;

import app.playback.ExternalPlaybackStore;

import strings.IntLabelFormatter;

import tasks.DeferredCommand;

import widget.AutoSizingTextView;

public final class TvPlayerActivity extends ComponentActivity {
    public boolean awaitingResume;
    public boolean offerShown;
    public ProgressBar loadingProgress;
    public boolean isPrepared;
    public boolean demoMode;
    public Button searchButton;
    public SeekBar seekBar;
    public long bufferStartMs;
    public Button backButton;
    public ImageButton playPauseButton;
    public Button audioButton;
    public ImageButton forwardButton;
    public ImageButton forwardButton2;
    public ImageButton backButton2;
    public ImageButton settingsButton;
    public Button retryPairingButton;
    public Button accessDemoButton;
    public ExoPlayer player;
    public Intent launchIntent;
    public MediaSource2 currentMedia;
    public PairingPollConfig pairingCallback;
    public ExternalPlaybackStore settingsStore;
    public RecentHistory cacheIndex;
    public ThumbnailCache thumbnailCache;
    public SwitchableHolder accessRepository;
    public androidx.emoji2.text.q_2 emojiCompat;
    public LinearLayout accessPanel;
    public LinearLayout audioRow;
    public LinearLayout bottomChrome;
    public LinearLayout bottomBar;
    public Analytics analytics;
    public ImageView checkmarkIcon;
    public PlaybackMetrics2 landingState;
    public ImageView dpadIconRight;
    public ResultHandle resultHandle;
    public ImageView thumbnailView;
    public long lastSavedWordCueStartMs;
    public ImageView downArrowView;
    public boolean menuOpen;
    public PlayerView playerView;
    public TextView centerLabel;
    public boolean controlsLocked;
    public SubtitleView subtitleView;
    public ObjectAnimator fadeAnimator;
    public boolean hasSubtitleText;
    public LinearLayout searchPanel;
    public View controlsOverlay;
    public boolean hasCues;
    public LinearLayout headingLayout;
    public SubtitleVisibilityState subtitleVisibility;
    public boolean autoPauseEnabled;
    public TextView elapsedText;
    public TextView statusText;
    public int backgroundOpacity;
    public TextView durationText;
    public int translationSizeIndex;
    public TextView statusText2;
    public LinearLayout subtitlePanel;
    public boolean menuButtonShown;
    public boolean autoSelectionDone;
    public int recoveryAttempt;
    public View controlsView;
    public boolean recoveryInProgress;
    public boolean recoveryStarted;
    public TextView pairingStatusText;
    public boolean showEmbeddedSubtitles;
    public TextView attributionText;
    public int subtitleTrackCount;
    public String definitionCache = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList subtitleCues = new ArrayList<>();
    public final LinkedHashSet selectedWords = new LinkedHashSet<>();
    public boolean autoPlay = true;
    public SyncOffsets cueTiming = new SyncOffsets(0, 0, 0);
    public String recoveryReason = "none";
    public long cueStartMs = C.TIME_UNSET;
    public long lastSeekPositionMs = -1L;
    public String activeCueTranslation = "";
    public String activeCueExtra = "";
    public String wordContextSentence = "";
    public String selectedWord = "";
    public String selectedWordTranslation = "";
    public String selectedWordDefinition = "";
    public String lastSavedWord = "";
    public String lastSavedWordRequestId = "";
    public String lastSavedWordTranslation = "";
    public String lastSavedWordDefinition = "";
    public String lastSavedWordContextSentence = "";
    public String lastSavedWordContextTranslation = "";
    public String lastSavedWordSourceLanguage = "auto";
    public String lastSavedWordTargetLanguage = "en";
    public String lastSavedWordVideoId = "";
    public String fallbackVideoId = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String historyKey = "";
    public String mediaUrl = "";
    public String episodeTitle = "";
    public String mediaMimeType = "video/mp4";
    public int selectedSubtitleIndex = -1;
    public long lastCueWallTime = Long.MIN_VALUE;
    public int cueIndex = -1;
    public long cueOffsetMs = C.TIME_UNSET;
    public String cueText = "";
    public long accessCheckStartMs = Long.MIN_VALUE;
    public long loadStartMs = Long.MIN_VALUE;
    public String selectedCueText = "";
    public String lastRequestedKey = "";
    public final TvPlayerTask controlsHideTask;
    public final TvPlayerTask clearDemoTask;
    public final TvPlayerTask pollPairingRunnable;
    public final TvPlayerTask recoveryWatchdogTask;
    public final TvPlayerTask recoveryRetryTask;

    /**
     * Only the first call after a recovery starts does anything; clearing recoveryInProgress at
     * the end makes later calls return at the guard.
     */
    public static void completeRecovery(TvPlayerActivity activity, String completionStage) {
        Handler handler = activity.mainHandler;
        if (!activity.recoveryInProgress) {
            return;
        }
        // Removes the pending watchdog and retry so neither fires after the recovery has been
        // reported as complete.
        handler.removeCallbacks(activity.recoveryWatchdogTask);
        handler.removeCallbacks(activity.recoveryRetryTask);
        Analytics analytics = activity.analytics;
        String reason = activity.recoveryReason;
        Integer attempt = activity.recoveryAttempt;
        Boolean firstFrameRendered = activity.landingState.firstFrameRendered;
        Long latency = elapsedSince(activity.loadStartMs);
        MediaSource2 media = activity.currentMedia;
        analytics.logEvent("tv_playback_recovery_completed",
                Analytics.params("event_result", "success",
                        "recovery_reason", reason,
                        "recovery_attempt", attempt,
                        "completion_stage", completionStage,
                        "first_frame_rendered", firstFrameRendered,
                        "response_latency_ms", latency,
                        "stream_source", media == null ? "unknown" : describeSource(media)));
        activity.recoveryInProgress = false;
        activity.recoveryStarted = false;
    }

    /**
     * Negative input is shown as 0:00. Hours appear only when non-zero and minutes are unpadded
     * without them: 65_000 gives "1:05", 3_725_000 gives "1:02:05". Locale.ROOT keeps the digits
     * ASCII.
     */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    /**
     * The checks run in order: content and file schemes are local regardless of host, and a
     * loopback host wins over the http/https check. media.uri must not be null.
     */
    public static String describeSource(MediaSource2 media) {
        Uri uri = media.uri;
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        if ("content".equals(scheme) || "file".equals(scheme)) {
            return "local";
        }
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        if ("127.0.0.1".equals(host) || "localhost".equals(host) || "::1".equals(host)) {
            return "stremio_loopback";
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return "remote_stream";
        }
        return "other";
    }

    /**
     * The dedupe key combines both track counts and both selected languages, so repeated track
     * callbacks with the same result log nothing; a change to any of the four logs both events
     * again.
     */
    public static void reportTracksReady(TvPlayerActivity activity, Tracks tracks) {
        int audioCount = activity.buildTrackList(tracks, C.TRACK_TYPE_AUDIO).size();
        int subtitleCount = activity.buildTrackList(tracks, C.TRACK_TYPE_TEXT).size();
        String audioLanguage = selectedTrackLanguage(tracks, C.TRACK_TYPE_AUDIO);
        String subtitleLanguage = selectedTrackLanguage(tracks, C.TRACK_TYPE_TEXT);
        String key = IntLabelFormatter.join(new StringBuilder().append(audioCount).append(":")
                .append(subtitleCount).append(":").append(audioLanguage), ":", subtitleLanguage);
        if (key.equals(activity.lastRequestedKey)) {
            return;
        }
        activity.lastRequestedKey = key;
        activity.analytics.logEvent("tv_tracks_ready",
                Analytics.params("subtitle_load_attempt_id", activity.selectedCueText,
                        "audio_track_count", audioCount,
                        "subtitle_track_count", subtitleCount,
                        "audio_language", audioLanguage,
                        "subtitle_language", subtitleLanguage,
                        "has_external_subtitles",
                        activity.currentMedia != null && !activity.currentMedia.subtitles.isEmpty(),
                        "response_latency_ms", elapsedSince(activity.loadStartMs)));
        activity.analytics.logEvent("tv_subtitle_tracks_ready",
                Analytics.params("subtitle_load_attempt_id", activity.selectedCueText,
                        "event_result", subtitleCount > 0 ? "success" : "not_available",
                        "subtitle_track_count", subtitleCount,
                        "subtitle_language", subtitleLanguage,
                        "has_external_subtitles",
                        activity.currentMedia != null && !activity.currentMedia.subtitles.isEmpty(),
                        "response_latency_ms", elapsedSince(activity.loadStartMs)));
    }

    public static String describeSubtitleCandidate(SubtitleTrack2 track,
                                                   String audioLanguage,
                                                   int score) {
        StringBuilder builder = new StringBuilder("subtitle_candidate label=");
        builder.append(track.label);
        builder.append(" language=");
        CommonHelpers.appendAll(builder, track.language, " audio_language=", audioLanguage, " selected=");
        return builder.append(track.isSelected).append(" forced=").append(track.isForced)
                .append(" flags=").append(track.selectionFlags)
                .append(" score=").append(score).toString();
    }

    /**
     * The preferred view is used only when it is shown and focusable; fallbackView must not be
     * null. The focus request is posted, so it runs on a later main-loop turn.
     */
    public static void focusOrFallback(View preferredView, View fallbackView) {
        View target = preferredView != null && preferredView.isShown() && preferredView.isFocusable()
                ? preferredView
                : fallbackView;
        target.post(target::requestFocus);
    }

    /**
     * The label is lower-cased but the language is not, so language matching stays case-sensitive;
     * label must not be null.
     */
    public static String candidateKey(SubtitleTrack2 track) {
        return track.language + "|" + track.label.toLowerCase(Locale.ROOT);
    }

    /**
     * The lower bound is always 16 sp because the maximum is never below 16: sizeSp 12 gives
     * 16..16, sizeSp 28 gives 16..28.
     */
    public static void applyAutoSizeText(TextView textView, int sizeSp) {
        int maximum = Math.max(16, sizeSp);
        int step = Math.min(16, maximum);
        // Below API 27 only an AutoSizingTextView gets auto-sizing; any other TextView keeps its
        // current size.
        if (Build.VERSION.SDK_INT >= 27) {
            AutoSizeCompat.setAutoSize(textView, step, maximum);
        } else if (textView instanceof AutoSizingTextView) {
            ((AutoSizingTextView) textView).setAutoSizeTextTypeUniformWithConfiguration(
                    step,
                    maximum,
                    1,
                    TypedValue.COMPLEX_UNIT_SP);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each line's space in the layout so the other lines do not
     * shift.
     */
    public final void refreshSubtitleViews() {
        durationText.setVisibility(subtitleVisibility.lastPrimaryState && !activeCueTranslation.isEmpty()
                ? View.VISIBLE
                : View.INVISIBLE);
        subtitleView.setVisibility(subtitleVisibility.lastPrimaryState && showEmbeddedSubtitles
                ? View.VISIBLE
                : View.INVISIBLE);
        statusText2.setVisibility(subtitleVisibility.lastSecondaryState && !activeCueTranslation.isEmpty()
                ? View.VISIBLE
                : View.INVISIBLE);
        refreshLayout();
    }

    /**
     * Resets every icon and the centre label first, so at most one view is highlighted; the
     * previous pulse is cancelled so it stops scaling the old view. A null view only clears the
     * highlight.
     */
    public final void highlightSelectedView(View selectedView) {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        ImageView[] icons = {checkmarkIcon, dpadIconRight, thumbnailView, downArrowView};
        ColorStateList textColor = ColorStateList.valueOf(getColor(R.color.tv_text));
        for (ImageView icon : icons) {
            if (icon != null) {
                icon.animate().cancel();
                icon.setScaleX(1f);
                icon.setScaleY(1f);
                icon.setBackgroundResource(android.R.color.transparent);
                icon.setImageTintList(textColor);
            }
        }
        if (centerLabel != null) {
            centerLabel.animate().cancel();
            centerLabel.setScaleX(1f);
            centerLabel.setScaleY(1f);
            centerLabel.setTextColor(getColor(R.color.tv_text));
            centerLabel.setBackgroundResource(R.drawable.tv_guide_dpad_center_neutral_background);
        }
        if (selectedView == null) {
            return;
        }
        if (selectedView instanceof ImageView) {
            ((ImageView) selectedView).setImageTintList(
                    ColorStateList.valueOf(getColor(R.color.tv_demo_dpad_active)));
        } else if (selectedView == centerLabel) {
            centerLabel.setBackgroundResource(R.drawable.tv_demo_dpad_active_background);
            centerLabel.setTextColor(Color.WHITE);
        }
        // Pulses between 1.20x and 1.36x, 620 ms each way (1240 ms per full cycle), until the next
        // call cancels it.
        fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(
                selectedView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.20f, 1.36f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.20f, 1.36f));
        fadeAnimator.setDuration(620L);
        fadeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        fadeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        fadeAnimator.start();
    }

    /**
     * Waits out the rest of the current cue before running the command. The cue length is
     * endOffset minus a non-negative startOffset, e.g. 3000 - 500 = 2500 ms; 1200 ms after
     * lastCueWallTime the delay is 1300 ms.
     */
    public final void scheduleDelayedCommand(String commandName, int delayDelta, String actionName) {
        SyncOffsets timing = cueTiming;
        long cueDuration = Math.max(0L, timing.endOffset -
                Math.max(0, timing.startOffset));
        // With no cue wall time recorded, the position counts as the whole cue, so the delay is 0
        // and the command runs at once.
        long positionInCue = lastCueWallTime == Long.MIN_VALUE
                ? cueDuration : Math.max(0L, SystemClock.elapsedRealtime() - lastCueWallTime);
        long delay = Math.max(0L, cueDuration - positionInCue);
        Runnable command = new DeferredCommand(this, delayDelta, commandName, actionName, 4);
        // A zero delay runs the command synchronously on the caller's thread instead of posting
        // it; a posted command is not cancelled here.
        if (delay > 0L) {
            mainHandler.postDelayed(command, delay);
        } else {
            command.run();
        }
    }

    public final void savePlaybackProgress() {
        if (demoMode || player == null || currentMedia == null) {
            return;
        }
        long position = Math.max(0L, player.getCurrentPosition());
        long duration = Math.max(0L, player.getDuration());
        // Media3 reports an unknown duration as C.TIME_UNSET, which is negative and clamps to 0
        // above, so nothing is written to preferences until either the position or the duration is
        // above zero.
        if (duration > 0L || position > 0L) {
            long savedPosition = Math.max(0L, position);
            // Close to the end, the resume position goes back to the start.
            if (duration > 0L && savedPosition >= duration -
                    Math.min(15_000L, Math.max(2_000L, duration / 20L))) {
                savedPosition = 0L;
            }
            SharedPreferences.Editor editor = ((SharedPreferences) settingsStore.preferences).edit()
                    .putLong("position_" + currentMedia.cacheKey, savedPosition);
            // An unknown duration leaves any previously stored duration for this cacheKey in
            // place.
            if (duration > 0L) {
                editor.putLong("duration_" + currentMedia.cacheKey, duration);
            }
            editor.apply();
        }
        // The history record takes the raw position, not the reset-to-zero one, so it can hold a
        // position near the end.
        if (!mediaUrl.isEmpty() && cacheIndex != null) {
            cacheIndex.record(new PlaybackRecord(
                    historyKey,
                    currentMedia.cacheKey,
                    currentMedia.title,
                    episodeTitle,
                    mediaMimeType,
                    mediaUrl,
                    position,
                    duration,
                    System.currentTimeMillis(),
                    sourceLanguage,
                    targetLanguage,
                    findSelectedTrackIndex(C.TRACK_TYPE_AUDIO),
                    currentMedia.subtitles.isEmpty()
                            ? findSelectedTrackIndex(C.TRACK_TYPE_TEXT)
                            : selectedSubtitleIndex,
                    autoPauseEnabled,
                    subtitleVisibility.primaryEnabled,
                    subtitleVisibility.secondaryEnabled,
                    player.getPlaybackParameters().speed
            ));
        }
    }

    public final void updatePlayPauseButton() {
        // playWhenReady also counts, so the pause icon shows while buffering toward playback.
        boolean playing = player != null && (player.isPlaying() || player.getPlayWhenReady());
        playPauseButton.setSelected(playing);
        playPauseButton.setImageResource(playing ? R.drawable.ic_tv_pause : R.drawable.ic_tv_play);
        playPauseButton.setContentDescription(getString(R.string.play_pause));
    }

    /**
     * backgroundOpacity is a percentage: 60 maps to an alpha of 153. On a 2.0-density screen the
     * padding is 28 px by 10 px.
     */
    public final void setSubtitleBackground(TextView view, boolean enabled) {
        if (enabled) {
            float density = getResources().getDisplayMetrics().density;
            int horizontalPadding = Math.round(14.0F * density);
            int verticalPadding = Math.round(5.0F * density);
            int alpha = Math.round(backgroundOpacity * 255.0F / 100.0F);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.argb(alpha, 0, 0, 0));
            drawable.setCornerRadius(density * 6.0F);
            view.setBackground(drawable);
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            return;
        }
        // Disabling also removes the padding so the text sits where it did before the card.
        view.setBackground(null);
        view.setPadding(0, 0, 0, 0);
    }

    /**
     * An empty word does nothing. In demo mode nothing is stored; the user is told to pair a phone
     * and only an analytics event is sent.
     */
    public final void saveSelectedWord() {
        if (TextUtils.isEmpty(selectedWord)) {
            return;
        }
        if (demoMode) {
            Toast.makeText(this, R.string.demo_dictionary_pair_mobile, Toast.LENGTH_LONG).show();
            analytics.logEvent("tv_demo_dictionary_save_requires_pairing",
                    Analytics.params("selected_word_length", selectedWord.length(),
                            "source_language", sourceLanguage,
                            "target_language", targetLanguage));
            return;
        }
        // The snapshot of the word and its context is copied into the lastSaved fields before the
        // word mode is exited.
        lastSavedWord = selectedWord;
        // A fresh UUID per save, logged as request_id, ties the analytics event to this particular
        // save.
        lastSavedWordRequestId = UUID.randomUUID().toString();
        lastSavedWordTranslation = selectedWordTranslation;
        lastSavedWordDefinition = selectedWordDefinition;
        // Without a separate context sentence, the current cue's text stands in as the context.
        lastSavedWordContextSentence = TextUtils.isEmpty(wordContextSentence)
                ? activeCueTranslation : wordContextSentence;
        lastSavedWordContextTranslation = activeCueExtra;
        lastSavedWordSourceLanguage = sourceLanguage;
        lastSavedWordTargetLanguage = targetLanguage;
        MediaSource2 media = currentMedia;
        lastSavedWordVideoId = media == null ? fallbackVideoId : media.cacheKey;
        long cueStart = cueStartMs;
        // An unset cue start is stored and logged as 0.
        lastSavedWordCueStartMs = Math.max(0L, cueStart == C.TIME_UNSET ? 0L : cueStart);
        analytics.logEvent("tv_word_saved",
                Analytics.params("selected_word_length", selectedWord.length(),
                        "source_language", sourceLanguage,
                        "target_language", targetLanguage,
                        "cue_start_ms", Math.max(0L, cueStartMs == C.TIME_UNSET ? 0L : cueStartMs),
                        "request_id", lastSavedWordRequestId));
        Toast.makeText(this, R.string.tv_word_dictionary_saved, Toast.LENGTH_SHORT).show();
        exitWordMode(true);
    }

    /**
     * Reads the visibility set by refreshSubtitleViews, so it belongs after that call; an opacity
     * of 0 turns the card off for both lines.
     */
    public final void refreshSubtitleBackgrounds() {
        boolean cardEnabled = backgroundOpacity > 0;
        boolean hasText = !activeCueTranslation.isEmpty();
        setSubtitleBackground(durationText, cardEnabled && hasText &&
                durationText.getVisibility() == View.VISIBLE);
        setSubtitleBackground(statusText2, cardEnabled && hasText &&
                statusText2.getVisibility() == View.VISIBLE);
    }

    /**
     * Does nothing without a player. Keys go into a set, so remembering the same track twice
     * leaves one entry.
     */
    public final void rememberSubtitleCandidate(SubtitleTrack2 track) {
        if (player == null) {
            return;
        }
        selectedWords.add(candidateKey(track));
        cueOffsetMs = Math.max(0L, player.getCurrentPosition());
        hasSubtitleText = true;
        hasCues = false;
        cueText = track.label;
    }

    public final void logDemoGuidedStep(String stage) {
        analytics.logEvent("tv_demo_guided_step",
                Analytics.params("stage", stage,
                        "cue_index", cueIndex,
                        "source_visible", subtitleVisibility.lastPrimaryState,
                        "translation_visible", subtitleVisibility.lastSecondaryState));
    }

    /**
     * Each call restarts the 5 s countdown; with the menu open nothing is scheduled, so the
     * controls stay up.
     */
    public final void scheduleControlsHide() {
        mainHandler.removeCallbacks(controlsHideTask);
        if (menuOpen) {
            return;
        }
        mainHandler.postDelayed(controlsHideTask, 5_000L);
    }

    /**
     * 120 dp with autoPlay, 30 dp otherwise. Layout is redone only when the margin actually
     * changes, and not at all for non-margin params.
     */
    public final void updateBottomMargin() {
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int dp = autoPlay ? 120 : 30;
            int margin = Math.round(dp * getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            if (marginParams.bottomMargin != margin) {
                marginParams.bottomMargin = margin;
                bottomBar.setLayoutParams(marginParams);
                refreshLayout();
            }
        }
    }

    /**
     * Auto-selection runs once per activity state guarded by autoSelectionDone. Ties keep the
     * earlier candidate because only a strictly higher score replaces the best.
     */
    public final void autoSelectSubtitleTrack(Tracks tracks) {
        ArrayList<SubtitleTrack2> candidates = buildTrackList(tracks, C.TRACK_TYPE_TEXT);
        if (candidates.isEmpty()) {
            // The "no subtitles" message is shown only once the player is ready, not while tracks
            // are still loading.
            if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                durationText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                durationText.setText(R.string.no_subtitles);
                durationText.setVisibility(View.VISIBLE);
                statusText2.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (activeCueTranslation.isEmpty()) {
            durationText.setVisibility(View.INVISIBLE);
            statusText2.setVisibility(View.INVISIBLE);
        }
        if (!autoSelectionDone) {
            String audioLanguage = selectedTrackLanguage(tracks, C.TRACK_TYPE_AUDIO);
            SubtitleTrack2 bestTrack = candidates.get(0);
            int bestScore = bestTrack.score(audioLanguage, studyLanguage);
            Log.i("DualSubTvPlayer", describeSubtitleCandidate(bestTrack, audioLanguage, bestScore));
            for (int i = 1; i < candidates.size(); i++) {
                SubtitleTrack2 candidate = candidates.get(i);
                int score = candidate.score(audioLanguage, studyLanguage);
                Log.i("DualSubTvPlayer", describeSubtitleCandidate(candidate, audioLanguage, score));
                if (score > bestScore) {
                    bestTrack = candidate;
                    bestScore = score;
                }
            }
            autoSelectionDone = true;
            String selectedLanguage = bestTrack.language;
            boolean selectedTranslation = bestTrack.isSelected;
            // sourceLanguage is set before applySubtitleLanguages so that call sees the chosen
            // track's language.
            sourceLanguage = selectedLanguage;
            applySubtitleLanguages();
            StringBuilder builder = new StringBuilder("subtitle_auto_selection label=");
            builder.append(bestTrack.label);
            builder.append(" language=");
            CommonHelpers.appendAll(builder, bestTrack.language, " audio_language=", audioLanguage,
                    " study_language=");
            Log.i("DualSubTvPlayer",
                    builder.append(studyLanguage).append(" forced=").append(bestTrack.isForced)
                            .append(" selected=").append(selectedTranslation)
                            .append(" score=").append(bestScore).toString());
            rememberSubtitleCandidate(bestTrack);
            // A track the player already has selected is not re-applied.
            if (!selectedTranslation) {
                applyTrackSelection(bestTrack, C.TRACK_TYPE_TEXT, true);
            }
        }
    }

    public final void logRemoteCommand(long startMs, String commandName) {
        analytics.logEvent("tv_remote_command_applied",
                Analytics.params("command", commandName,
                        "event_result", "success",
                        "response_latency_ms", elapsedSince(startMs)));
    }

    /**
     * Only one pollPairingRunnable is ever pending; a negative delay is clamped to 0.
     */
    public final void scheduleSeekRetry(long delayMs) {
        mainHandler.removeCallbacks(pollPairingRunnable);
        mainHandler.postDelayed(pollPairingRunnable, Math.max(0L, delayMs));
    }

    /**
     * The settings button stays visible even when there are no subtitle tracks.
     */
    public final void updateControlVisibility(int trackCount) {
        subtitleTrackCount = trackCount;
        int visibility = trackCount > 0 ? View.VISIBLE : View.GONE;
        forwardButton.setVisibility(visibility);
        forwardButton2.setVisibility(visibility);
        backButton2.setVisibility(visibility);
        settingsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Any current playback is released and the access panel shown before the pairing checks run.
     */
    public final void handleIntent(Intent intent) {
        demoMode = false;
        mainHandler.removeCallbacks(clearDemoTask);
        launchIntent = intent;
        playerView.setVisibility(View.GONE);
        releasePlayback();
        accessPanel.setVisibility(View.VISIBLE);
        searchPanel.setVisibility(View.GONE);
        audioRow.setVisibility(View.GONE);
        bottomChrome.setVisibility(View.GONE);
        durationText.setVisibility(View.INVISIBLE);
        statusText2.setVisibility(View.INVISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        attributionText.setVisibility(View.GONE);
        accessDemoButton.setVisibility(View.VISIBLE);
        // The offer event is logged once per activity instance; offerShown is never cleared here.
        // It reports the activity's original intent, while the access-check event reports the
        // intent passed in.
        if (!offerShown) {
            offerShown = true;
            analytics.logEvent("tv_demo_offer_shown",
                    Analytics.params("pairing_active", pairingCallback != null,
                            "launch_source", describeLaunchSource(getIntent())));
        }
        ((TextView) findViewById(R.id.tv_access_title))
                .setText(hasDeviceToken() ? R.string.checking_tv_access : R.string.pairing_title);
        // Without both collaborators, pairing cannot proceed, so the failure is shown and nothing
        // else runs.
        if (accessRepository == null || emojiCompat == null) {
            showPairingFailure(R.string.pairing_not_configured);
            return;
        }
        // An existing pairingCallback means a check is already under way, so no new one is
        // started.
        if (pairingCallback == null) {
            String existingCode = emojiCompat.z();
            accessCheckStartMs = SystemClock.elapsedRealtime();
            analytics.logEvent("tv_access_check_started",
                    Analytics.params("had_existing_link", existingCode != null,
                            "launch_source", describeLaunchSource(intent)));
            // No stored code but a device token present is shown as an error rather than starting
            // a new pairing.
            if (existingCode == null) {
                if (hasDeviceToken()) {
                    showPairingFailure(R.string.pairing_error);
                } else {
                    startPairingFlow();
                }
            } else {
                pairingStatusText.setText(R.string.pairing_preparing);
                retryPairingButton.setVisibility(View.GONE);
                accessRepository.execute(
                        new TvLanguageCallback(this, existingCode, 1),
                        new RemoteDataLoader(accessRepository, existingCode,
                                0));
            }
        }
    }

}
