package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.q_2;
import androidx.fragment.app.f0_2;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.zenritor.R;

import actions.ValueAction;
import format.IntLabelFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import launcher.ResultLauncher;
import app.playback.ExternalPlaybackStore;
import app.util.CommonHelpers;
import sync.SyncOffsets;

import app.tv2.Analytics;
import app.tv2.ApiClient;
import app.tv2.DictionaryLookupCallback;
import app.tv2.DictionaryLookupTask;
import app.tv2.DictionaryLookupTask2;
import app.tv2.FlaggedTextPair;
import app.tv2.LanRemoteServer;
import app.tv2.MediaSource2;
import tvcore.PlaybackMetrics2;
import app.tv2.SettingItem;
import app.tv2.SubtitleTrack2;
import tvcore.SubtitleVisibility;
import app.tv2.TranslationSegment;
import app.tv2.TvMenuAction;
import app.tv2.TvPlayerHandler;
import app.tv2.TvPlayerTask;
import app.tv2.TvSettingsHelper;
import app.tv2.TvYouTubeSupport;
import tvcore.WordToken;

public final class TvPlayerActivity extends q_2 {
    public boolean controlsLocked;
    public boolean demoMode;
    public ImageButton backButton;
    public ImageButton rewindButton;
    public boolean autoPauseOnSubtitle;
    public ImageButton forwardButton;
    public ImageButton playPauseButton;
    public Button captionsButton;
    public ImageButton settingsButton;
    public boolean contentStarted;
    public Button closeButton;
    public Button retryPairingButton;
    public boolean isInForeground;
    public boolean playbackStarted;
    public ExoPlayer player;
    public MediaSource2 currentMedia;
    public ExternalPlaybackStore settingsStore;
    public TextView channelSubtitleView;
    public TextView emptyMessageView;
    public int dictionaryRequestId;
    public ProgressBar bufferingBar;
    public androidx.emoji2.text.q_2 emojiCompat;
    public LinearLayout accessPanel;
    public ApiClient dictionaryClient;
    public LanRemoteServer controlsView;
    public LinearLayout audioRow;
    public LinearLayout bottomChrome;
    public boolean youtubeFiltered;
    public View overlayView;
    public Analytics analytics;
    public PlaybackMetrics2 landingState;
    public ImageView thumbnailView;
    public boolean menuOpen;
    public PlayerView playerView;
    public boolean isActive;
    public ObjectAnimator fadeAnimator;
    public View controlsView2;
    public SubtitleVisibility subtitleVisibility;
    public boolean autoPauseEnabled;
    public TextView statusText;
    public TextView elapsedText;
    public int backgroundOpacity;
    public int subtitleSizeIndex;
    public TextView durationText;
    public int translationSizeIndex;
    public LinearLayout cardContainer;
    public TextView statusText2;
    public int subtitleColorIndex;
    public View emptyStateView;
    public int retryCount2;
    public LinearLayout headingLayout;
    public boolean dialogPending;
    public LinearLayout continueLayout;
    public LinearLayout captionRow;
    public boolean isPrepared;
    public LinearLayout channelRow;
    public LinearLayout bottomBar2;
    public TextView translationText;
    public boolean cueSeekPending;
    public boolean hasSavedPairing;
    public int landingPageIndex;
    public LinearLayout centerRow;
    public TextView centerText;
    public TextView attributionText;
    public TextView chipLabelFour;
    public final ResultLauncher ownedCatalogLauncher = j(new f0_2(2), new TvPlayerHandler(this, 5));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList subtitleCues = new ArrayList<>();
    public final LinkedHashSet selectedWords = new LinkedHashSet<>();
    public final ArrayList wordTokens = new ArrayList<>();
    public boolean autoPlay2 = true;
    public SyncOffsets cueTiming = new SyncOffsets(0, 0, 0);
    /**
     * Equals Long.MIN_VALUE + 1, the value media3 uses for an unset time. cueEndMs and
     * cueSeekTargetMs use -1 instead.
     */
    public long cueStartMs = -9223372036854775807L;
    public long cueEndMs = -1L;
    public long cueSeekTargetMs = -1L;
    public String activeCueText = "";
    public String sourceCueText = "";
    public String activeCueExtra = "";
    public int wordMode = 1;
    public int currentCue = -1;
    public boolean autoPlay = true;
    public String selectedWordContext = "";
    public FlaggedTextPair qualityMode = FlaggedTextPair.EMPTY;
    public String selectedWord = "";
    public String definitionCache = "";
    public String pendingTargetLang = "";
    public String sessionId2 = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String pendingSearchQuery = "";
    public boolean hasStoredToken = false;
    public int demoStep = 1;
    public final TvPlayerTask controlsHideTask;
    public final TvPlayerTask autoPauseRunnable;
    /**
     * Runnables posted on mainHandler. Each scheduler removes its own task before posting again.
     */
    public final TvPlayerTask cleanupTask;

    public final void logTransportControl(String action) {
        PlaybackMetrics2 tracker = this.landingState;
        Player p = this.player;
        // Position 0 is reported when no player exists.
        long position = p == null ? 0L : p.getCurrentPosition();
        boolean autoPause = this.autoPauseEnabled;
        tracker.errorCount++;
        tracker.analytics.track("tv_transport_control_used", tracker.buildEventParams(new Object[]{
                "action", action,
                "control_origin", "tv_ui",
                "position_bucket", PlaybackMetrics2.durationBucket(position),
                "auto_pause_enabled", autoPause}));
    }

    public final void schedulePauseCheck() {
        // The pending check is always removed first. At most one is ever queued, each call
        // restarts the 30 s delay, and any early return leaves none queued.
        this.mainHandler.removeCallbacks(this.autoPauseRunnable);
        if (!this.isInForeground || this.demoMode || this.player == null
                || this.currentMedia == null || !this.playbackStarted) {
            return;
        }
        // State 3 is Player.STATE_READY. The 30 s check is armed only while the media is ready but
        // not set to play, no menu is open and wordMode is 1.
        if (this.player.getPlaybackState() != 3 || this.player.getPlayWhenReady()
                || this.menuOpen || this.wordMode != 1) {
            return;
        }
        this.mainHandler.postDelayed(this.autoPauseRunnable, 30000L);
    }

    public final void updateSettingsButtonDescription() {
        this.settingsButton.setContentDescription(this.getString(R.string.open_quick_settings));
    }

    public final void startLookup() {
        // Every call takes a new id. The id goes with the word into the callback or into
        // onWordLookupFailed.
        int id = ++this.dictionaryRequestId;
        long now = SystemClock.elapsedRealtime();
        String word = this.selectedWord;
        // Without a selected word context, the whole source cue is the context. If both are empty,
        // no request is sent.
        String context = TextUtils.isEmpty(this.selectedWordContext)
                ? this.sourceCueText : this.selectedWordContext;
        String extra = this.activeCueExtra;
        String sourceLang = this.sourceLanguage;
        String targetLang = this.targetLanguage;
        androidx.emoji2.text.q_2 emoji = this.emojiCompat;
        String token = emoji == null ? "" : emoji.z();
        if (this.dictionaryClient != null && !TextUtils.isEmpty(context)) {
            // Outside demo mode, the task that carries the token and the media cache key always
            // runs. In demo mode it runs only once a non-empty token exists. Otherwise the task
            // without cache key or token runs, and its callback gets 0 instead of 1 as the last
            // argument.
            if (!this.demoMode || !TextUtils.isEmpty(token)) {
                ApiClient client = this.dictionaryClient;
                MediaSource2 media = this.currentMedia;
                String cacheKey = media != null ? media.cacheKey : "";
                DictionaryLookupCallback callback = new DictionaryLookupCallback(
                        this, id, word, sourceLang, targetLang, now, 1);
                client.saveExecutor.execute(new DictionaryLookupTask(client, word, context, extra,
                        sourceLang, targetLang, cacheKey, token, callback));
                return;
            }
            ApiClient client = this.dictionaryClient;
            DictionaryLookupCallback callback = new DictionaryLookupCallback(
                    this, id, word, sourceLang, targetLang, now, 0);
            client.saveExecutor.execute(new DictionaryLookupTask2(client, word, context, extra,
                    sourceLang, targetLang, callback));
            return;
        }
        // Reached when there is no client or the context is empty, in any mode.
        onWordLookupFailed(word, id, "DICTIONARY_NOT_READY");
    }

    public final void scheduleWordLookup(long waitMs) {
        // Removal comes before the checks, so a call that fails them still cancels an earlier
        // pending run.
        this.mainHandler.removeCallbacks(this.cleanupTask);
        if (!this.isInForeground || !this.hasStoredToken
                || this.dictionaryClient == null || this.emojiCompat == null
                || this.sessionId2.isEmpty()) {
            return;
        }
        // A negative wait is clamped to 0, so the task is posted without delay.
        this.mainHandler.postDelayed(this.cleanupTask, Math.max(0L, waitMs));
    }

    public final void updateTabStyles() {
        // When autoPlay is set, centerText gets the primary background at full alpha and
        // translationText the transport background at 0.72. Otherwise the two swap.
        this.centerText.setBackgroundResource(this.autoPlay ? R.drawable.tv_primary_button_background
                : R.drawable.tv_transport_button_background);
        this.translationText.setBackgroundResource(this.autoPlay ? R.drawable.tv_transport_button_background
                : R.drawable.tv_primary_button_background);
        this.centerText.setAlpha(this.autoPlay ? 1.0f : 0.72f);
        this.translationText.setAlpha(this.autoPlay ? 0.72f : 1.0f);
    }

    public final ArrayList buildSettingsItems() {
        ArrayList items = new ArrayList();
        androidx.emoji2.text.q_2 emoji = this.emojiCompat;
        // Without emojiCompat, the native language falls back to targetLanguage. A null override
        // means the phone language is followed, and only an override marks the row selected.
        String nativeLanguage = emoji == null ? this.targetLanguage : emoji.E();
        androidx.emoji2.text.q_2 emoji2 = this.emojiCompat;
        String override = emoji2 == null ? null : emoji2.F();
        String nativeValue = override == null
                ? this.getString(R.string.follow_phone_language, languageDisplayName(nativeLanguage))
                : this.getString(R.string.tv_language_override, languageDisplayName(override));
        items.add(new SettingItem(R.drawable.ic_tv_languages, this.getString(R.string.setting_native_language),
                nativeValue, override != null, false, new TvMenuAction(this, 23)));
        items.add(new SettingItem(R.drawable.ic_tv_captions, this.getString(R.string.setting_study_language),
                languageDisplayName(this.studyLanguage), false, false, new ValueAction(1)));

        androidx.emoji2.text.q_2 emoji3 = this.emojiCompat;
        String user;
        String rawUser;
        if (emoji3 != null
                && (rawUser = ((SharedPreferences) emoji3.n_3).getString("support_user_id", "")) != null) {
            // The stored id is trimmed and upper-cased. With no emojiCompat it stays empty and
            // shows the sync-pending text.
            user = rawUser.trim().toUpperCase();
        } else {
            user = "";
        }
        androidx.emoji2.text.q_2 emoji4 = this.emojiCompat;
        String label = "";
        if (emoji4 != null) {
            String rawLabel = ((SharedPreferences) emoji4.n_3).getString("linked_account_label", "");
            if (rawLabel != null) {
                String trimmed = rawLabel.trim();
                // The literal text "null", in any case, counts as no label.
                if (!"null".equalsIgnoreCase(trimmed)) {
                    label = trimmed;
                }
            }
        }
        androidx.emoji2.text.q_2 emoji5 = this.emojiCompat;
        boolean linked = emoji5 != null && emoji5.z() != null;
        // Without a label, the value shows linked status when z() returns a token and sync pending
        // otherwise.
        items.add(new SettingItem(R.drawable.ic_tv_linked, this.getString(R.string.setting_linked_account),
                label.isEmpty() ? this.getString(linked ? R.string.landing_linked_status : R.string.sync_pending) : label,
                false, false, new ValueAction(1)));
        items.add(new SettingItem(R.drawable.ic_tv_linked, this.getString(R.string.setting_user_id),
                user.isEmpty() ? this.getString(R.string.sync_pending) : user, false, false, new ValueAction(1)));
        items.add(new SettingItem(R.drawable.ic_tv_device, this.getString(R.string.setting_device),
                deviceName(), false, false, new ValueAction(1)));
        items.add(new SettingItem(R.drawable.ic_tv_info, this.getString(R.string.setting_app_version),
                "1.0.291-tv (291)\n"
                        + this.getString(R.string.update_open), false, false, new TvMenuAction(this, 24)));
        items.add(new SettingItem(R.drawable.ic_tv_remote, this.getString(R.string.setting_remote_guide),
                this.getString(R.string.setting_remote_guide_value), false, false, new TvMenuAction(this, 4)));
        androidx.emoji2.text.q_2 emoji6 = this.emojiCompat;
        // The unlink row appears only when z() returns non-null.
        if (emoji6 != null && emoji6.z() != null) {
            items.add(new SettingItem(R.drawable.ic_tv_linked, this.getString(R.string.setting_unlink_account),
                    this.getString(R.string.setting_unlink_account_value), false, false, new TvMenuAction(this, 25)));
        }
        return items;
    }

    public final MediaSource2 findCachedEntry(TranslationSegment translationPair) {
        // Returns the stored entry when the segment has timing, or when the entry's title matches
        // the key's display name ignoring case. Otherwise returns null.
        MediaSource2 api = this.settingsStore.getExternalHistoryEntry(
                System.currentTimeMillis(), translationPair.text, true);
        return (api == null || translationPair.timing != null
                || api.title.equalsIgnoreCase(MediaSource2.displayName(translationPair.key)))
                ? api : null;
    }

    public final void seekTo(long offsetMs) {
        Player p = this.player;
        if (p == null) {
            return;
        }
        // Cue end and seek target are cleared so no earlier cue boundary applies to the new
        // position.
        this.cueEndMs = -1L;
        this.cueSeekTargetMs = -1L;
        // Position and duration are floored at 0. media3 reports an unknown duration as a negative
        // value, which becomes 0 here and disables the upper clamp. At 95000 ms with duration
        // 100000, +10000 gives 100000. At 4000 ms, -10000 gives 0.
        long oldPosition = Math.max(0L, p.getCurrentPosition());
        long duration = Math.max(0L, this.player.getDuration());
        long target = Math.max(0L, oldPosition + offsetMs);
        if (duration > 0L) {
            target = Math.min(duration, target);
        }
        // Read before the seek, so seekToAndResume restores the play state from before the jump.
        boolean shouldResume = this.player.isPlaying() || this.player.getPlayWhenReady();
        flushPending(false);
        // The labels depend only on the sign of offsetMs, whatever its size.
        restoreSubtitleVisibility(offsetMs < 0L ? "seek_back_10" : "seek_forward_10");
        primeResumeSeek(target);
        this.landingState.reportSeek(oldPosition, target,
                offsetMs < 0L ? "tv_ui_seek_back_10" : "tv_ui_seek_forward_10");
        seekToAndResume(target, shouldResume, true);
        updatePlayPauseButton();
        String logLine = CommonHelpers.buildLongString(offsetMs, "transport_seek offset_ms=", " from_ms=")
                .append(oldPosition).append(" target_ms=").append(target)
                .append(" resume=").append(shouldResume).toString();
        Log.i("DualSubTvPlayer", logLine);
    }

    public final void updateLandingPageVisibility() {
        if (this.cardContainer == null) {
            return;
        }
        // When youtubeFiltered is set, the recommended row is always shown and channels and videos
        // are hidden, whatever landingPageIndex holds.
        boolean recommended = this.youtubeFiltered || this.landingPageIndex == 0;
        boolean channels = !this.youtubeFiltered && this.landingPageIndex == 1;
        boolean videos = !this.youtubeFiltered && this.landingPageIndex == 2;
        this.centerRow.setVisibility(recommended ? 0 : 8);
        this.channelRow.setVisibility(channels && this.bottomBar2.getChildCount() > 0 ? 0 : 8);
        this.continueLayout.setVisibility(videos && this.captionRow.getChildCount() > 0 ? 0 : 8);
        // The empty placeholder shows only when the selected channels or videos page has no
        // children. 0 is VISIBLE and 8 is GONE.
        this.findViewById(R.id.landing_youtube_page_empty)
                .setVisibility((channels && this.bottomBar2.getChildCount() == 0)
                                || (videos && this.captionRow.getChildCount() == 0) ? 0 : 8);
        this.findViewById(R.id.landing_youtube_page_heading)
                .setVisibility(this.youtubeFiltered ? 0 : 8);
        this.channelSubtitleView.setVisibility(8);
        this.headingLayout.setVisibility(8);
        // emptyStateView is the inverse of emptyMessageView: it is visible whenever the message is
        // not VISIBLE.
        this.emptyStateView.setVisibility(this.emptyMessageView.getVisibility() != 0 ? 0 : 8);
        // Page selection follows landingPageIndex even when filtering overrides which rows are
        // shown.
        this.findViewById(R.id.landing_youtube_recommended_page).setSelected(this.landingPageIndex == 0);
        this.findViewById(R.id.landing_youtube_channels_page).setSelected(this.landingPageIndex == 1);
        this.findViewById(R.id.landing_youtube_subscriptions_page).setSelected(this.landingPageIndex == 2);
    }

    public final ArrayList buildTrackSettings() {
        ArrayList items = new ArrayList();
        Player p = this.player;
        if (p == null) {
            return items;
        }
        ArrayList audio = buildTrackList(p.getCurrentTracks(), 1);
        ArrayList captions = buildTrackList(this.player.getCurrentTracks(), 3);
        if (!audio.isEmpty()) {
            String selectedAudio;
            Iterator it1 = audio.iterator();
            // The first track flagged isDefault names the value. With none flagged, the label is
            // "automatic".
            while (true) {
                if (!it1.hasNext()) {
                    selectedAudio = this.getString(R.string.automatic);
                    break;
                }
                SubtitleTrack2 info = (SubtitleTrack2) it1.next();
                if (info.isDefault) {
                    selectedAudio = info.language;
                    break;
                }
            }
            items.add(new SettingItem(R.drawable.ic_tv_volume, this.getString(R.string.setting_audio),
                    selectedAudio, false, false, new TvMenuAction(this, 1)));
        }
        if (!captions.isEmpty()) {
            String selectedText;
            Iterator it2 = captions.iterator();
            // Same rule as for audio: the first default track, else "automatic".
            while (true) {
                if (!it2.hasNext()) {
                    selectedText = this.getString(R.string.automatic);
                    break;
                }
                SubtitleTrack2 info = (SubtitleTrack2) it2.next();
                if (info.isDefault) {
                    selectedText = info.language;
                    break;
                }
            }
            items.add(new SettingItem(R.drawable.ic_tv_captions, this.getString(R.string.setting_subtitle_track),
                    selectedText, false, false, new TvMenuAction(this, 5)));
            // An empty display name falls back to the upper-cased language code, e.g. "en" shows
            // as "EN".
            String target = this.languageDisplayName(this.targetLanguage);
            items.add(new SettingItem(R.drawable.ic_tv_languages, this.getString(R.string.setting_translation_language),
                    target.isEmpty() ? this.targetLanguage.toUpperCase(Locale.ROOT) : target, false, false, new TvMenuAction(this, 6)));
        }
        if (!captions.isEmpty()) {
            items.add(new SettingItem(R.drawable.ic_tv_pause_circle, this.getString(R.string.setting_auto_pause),
                    this.getString(this.autoPauseEnabled ? R.string.enabled : R.string.disabled), this.autoPauseEnabled, true, new TvMenuAction(this, 7)));
        }
        SyncOffsets timing = this.cueTiming;
        String syncValue = "S" + SyncOffsets.formatOffset(timing.sourceOffsetMs)
                + " \u00b7 T" + SyncOffsets.formatOffset(timing.targetOffsetMs)
                + " \u00b7 P" + SyncOffsets.formatOffset(timing.pauseOffsetMs);
        SyncOffsets timing2 = this.cueTiming;
        // The sync row is always present. It is marked selected when any of the three offsets is
        // non-zero.
        boolean syncSelected = timing2.sourceOffsetMs != 0 || timing2.targetOffsetMs != 0 || timing2.pauseOffsetMs != 0;
        items.add(new SettingItem(R.drawable.ic_tv_repeat, this.getString(R.string.setting_sync),
                syncValue, syncSelected, false, new TvMenuAction(this, 9)));
        if (!captions.isEmpty()) {
            items.add(new SettingItem(R.drawable.ic_tv_captions, this.getString(R.string.setting_source_subtitle),
                    this.getString(this.subtitleVisibility.primaryState ? R.string.visible : R.string.hidden), this.subtitleVisibility.primaryState, true, new TvMenuAction(this, 10)));
            items.add(new SettingItem(R.drawable.ic_tv_languages, this.getString(R.string.setting_translation),
                    this.getString(this.subtitleVisibility.secondaryState ? R.string.visible : R.string.hidden), this.subtitleVisibility.secondaryState, true, new TvMenuAction(this, 11)));
            int srcValueIndex = TvYouTubeSupport.indexOfTextSize(this.subtitleSizeIndex, true);
            items.add(new SettingItem(R.drawable.ic_tv_captions, this.getString(R.string.setting_subtitle_size),
                    TvYouTubeSupport.sizeLabels[srcValueIndex], false, false, new TvMenuAction(this, 12)));
            int trnSizeValueIndex = TvYouTubeSupport.indexOfTextSize(this.translationSizeIndex, false);
            items.add(new SettingItem(R.drawable.ic_tv_languages, this.getString(R.string.setting_translation_size),
                    TvYouTubeSupport.sizeLabels[trnSizeValueIndex], false, false, new TvMenuAction(this, 13)));
            String srcColorValue = this.getString(TvSettingsHelper.subtitleColorNames[TvSettingsHelper.clampSubtitleIndex(this.subtitleColorIndex)]);
            items.add(new SettingItem(R.drawable.ic_tv_captions, this.getString(R.string.setting_subtitle_color),
                    srcColorValue, false, false, new TvMenuAction(this, 14)));
            String trnColorValue = this.getString(TvSettingsHelper.subtitleColorNames[TvSettingsHelper.clampSubtitleIndex(this.retryCount2)]);
            items.add(new SettingItem(R.drawable.ic_tv_languages, this.getString(R.string.setting_translation_color),
                    trnColorValue, false, false, new TvMenuAction(this, 2)));
            // An opacity of 0 or less reads as disabled and leaves the row unselected.
            String bgValue = this.backgroundOpacity <= 0 ? this.getString(R.string.disabled)
                    : IntLabelFormatter.format(new StringBuilder(), this.backgroundOpacity, " %");
            items.add(new SettingItem(R.drawable.ic_tv_subtitle_background, this.getString(R.string.setting_subtitle_background),
                    bgValue, this.backgroundOpacity > 0, false, new TvMenuAction(this, 3)));
        }
        items.add(new SettingItem(R.drawable.ic_tv_remote, this.getString(R.string.setting_remote_guide),
                this.getString(R.string.setting_remote_guide_value), false, false, new TvMenuAction(this, 4)));
        // In this demo step the highlighted settings move to the top of the list.
        if (this.demoMode && this.demoStep == 12) {
            ArrayList ordered = new ArrayList();
            ArrayList remaining = new ArrayList(items);
            int[] order = {R.string.setting_auto_pause, R.string.setting_source_subtitle,
                    R.string.setting_translation, R.string.setting_sync};
            // Each title moves only its first match, and titles that are absent are skipped. All
            // other items keep their relative order after these four. Matching compares the
            // localized title text.
            for (int titleRes : order) {
                String title = this.getString(titleRes);
                for (int i = 0; i < remaining.size(); ++i) {
                    if (title.equals(((SettingItem) remaining.get(i)).title)) {
                        ordered.add((SettingItem) remaining.remove(i));
                        break;
                    }
                }
            }
            ordered.addAll(remaining);
            return ordered;
        }
        return items;
    }

    public final boolean enterWordMode() {
        CharSequence translationValue = this.durationText.getText();
        // sourceCueText wins. The text shown in durationText is used only when it is empty, and
        // word mode is refused unless durationText is VISIBLE (0).
        String text = !TextUtils.isEmpty(this.sourceCueText)
                ? this.sourceCueText
                : translationValue == null ? "" : translationValue.toString();
        if (TextUtils.isEmpty(text) || this.durationText.getVisibility() != 0) {
            return false;
        }
        ArrayList tokens;
        try {
            tokens = toTrackList(text, this.sourceLanguage);
        } catch (RuntimeException | LinkageError error) {
            Log.e("DualSubTvPlayer", "word_mode_tokenization_failed", error);
            this.analytics.track("tv_word_mode_failed", Analytics.eventParams(
                    "reason", "tokenization",
                    "source_language", this.sourceLanguage,
                    "target_language", this.targetLanguage));
            return false;
        }
        if (tokens.isEmpty()) {
            return false;
        }
        CharSequence statusValue = this.statusText2.getText();
        // Records the visibility and text of both lines before the overlay and chrome are hidden
        // below.
        this.qualityMode = new FlaggedTextPair(
                this.durationText.getVisibility() == 0,
                text == null ? "" : text,
                this.statusText2.getVisibility() == 0,
                statusValue == null ? "" : statusValue.toString());
        Player p = this.player;
        if (p != null) {
            // Playback is paused before wordMode changes, so the play/pause button already shows
            // the paused state.
            p.pause();
            updatePlayPauseButton();
        }
        this.wordTokens.clear();
        this.wordTokens.addAll(tokens);
        // tokens is non-empty here, so get(0) always succeeds. The first token starts selected,
        // and the cached definition and pending target language are reset.
        this.wordMode = 2;
        this.selectedWordContext = text;
        this.currentCue = 0;
        this.selectedWord = ((WordToken) this.wordTokens.get(0)).text;
        this.definitionCache = "";
        this.pendingTargetLang = "";
        this.autoPlay = true;
        if (this.overlayView != null) {
            this.overlayView.setVisibility(8);
        }
        showHighlightedWord();
        // Chrome is hidden and the hide timer cancelled only while media is loaded. Focus then
        // moves to the player view.
        if (this.currentMedia != null) {
            this.autoPlay2 = false;
            this.audioRow.setVisibility(8);
            this.bottomChrome.setVisibility(8);
            updateBottomMargin();
            this.mainHandler.removeCallbacks(this.controlsHideTask);
            this.playerView.requestFocus();
        }
        Player current = this.player;
        this.analytics.track("tv_word_mode_entered", Analytics.eventParams(
                "token_count", this.wordTokens.size(),
                "source_language", this.sourceLanguage,
                "target_language", this.targetLanguage,
                "playback_seconds", current == null ? 0L : current.getCurrentPosition() / 1000L));
        reportRemoteState(true);
        return true;
    }

    public final void seekToAndResume(long positionMs, boolean resume, boolean showControls) {
        Player p = this.player;
        // Without a player nothing happens: no seek, no resume, no controls.
        if (p != null) {
            p.seekTo(positionMs);
            if (resume) {
                resumePlayer();
            }
            if (showControls) {
                showControls(true);
            }
        }
    }
}
