package com.zenritor.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import com.zenritor.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.sync.SyncOffsets;
import app.tv2.TvPlayerTask;
import app.tv.RemoteCommand;
import app.tv2.StremioItemId;
import app.tv2.Analytics;
import app.tv2.LanRemoteServer;
import app.tv2.PinStore;
import app.tv2.SourceChangeDetector;
import app.tv.MediaEntry;
import app.tv2.PlaybackSnapshot;
import app.tv2.TvSettingsHelper;
import app.tv2.TrackChoice;
import app.tv2.PlaybackRecord;
import app.tv2.PairingCheckTask;

import app.history.RecentHistory;

import org.json.JSONObject;

import app.playback.ExternalPlaybackStore;

public final class TvPlayerActivity extends ComponentActivity {
    /**
     * Allowed target-language codes for set_translation_language from a remote. Any other code is
     * ignored.
     */
    public static final String[] SUPPORTED_TRANSLATION_LANGUAGES = {"en", "es", "fr", "de", "it", "pt", "nl", "pl",
            "ru", "uk", "tr", "ar", "fa", "hi", "bn", "zh", "ja", "ko", "th", "vi", "id", "ms", "sv", "no", "da", "fi",
            "cs", "ro", "hu", "el", "he"};
    public boolean subtitlesLoaded;
    public ProgressBar loadingIndicator;
    public boolean controlsLocked;
    public boolean demoMode;
    public Button playPauseButton;
    public Button settingsButton;
    public boolean hasSavedPairing;
    public Button subtitleButton;
    public StremioItemId pendingStremioContent;
    public ExoPlayer player;
    public MediaSession mediaSession;
    public Button nextButton;
    public MediaEntry currentMedia;
    public EditText searchInput;
    public ExternalPlaybackStore settingsStore;
    public RecentHistory cacheIndex;
    public TextView hintText;
    public LanRemoteServer lanRemoteServer;
    public LinearLayout subtitleContainer;
    public boolean searchInputReady;
    public View controlsOverlay;
    public View demoDpadGuide;
    public Analytics analytics;
    public boolean menuOpen;
    public boolean translationPending;
    public boolean isPrepared;
    public boolean resumeHandled;
    public LinearLayout searchPanel;
    public View dictionaryOverlay;
    public ImageView posterImage;
    public SourceChangeDetector subtitleVisibility;
    public TextView statusText;
    public int audioTrackIndex;
    public int subtitleTrackIndex;
    public long lastInteractionAt;
    public boolean autoPauseEnabled;
    public TextView captionText;
    public boolean autoPaused;
    public LinearLayout recentList;
    public TextView definitionText;
    public boolean sourceVisible;
    public TextView sourceSubtitleText;
    public boolean translationVisible;
    public boolean wordModeActive;
    public int retryCount;
    public boolean seekPending;
    public int cueSequence;
    public TextView translationSubtitleText;
    public boolean landingVisible;
    public LinearLayout libraryPanel;
    public long lastCueEndMs;
    public LinearLayout wordPanel;
    public TextView wordText;
    public TextView titleText;
    public TextView attributionText;
    public boolean externalResumeInProgress;
    public String catalogId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList<PlaybackSnapshot> subtitleCues = new ArrayList<>();
    public final ArrayList translationCues = new ArrayList<>();
    public final ArrayList recentItems = new ArrayList<>();
    public final TrackChoice controlState = new TrackChoice();
    public boolean firstLaunch = true;
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    /**
     * Equals C.TIME_UNSET, meaning no cue start is known.
     */
    public long cueStartMs = -9223372036854775807L;
    public long pendingSeekMs = -1L;
    public String activeCueTranslation = "";
    public String activeCueExtra = "";
    public int wordMode = 1;
    public int cueIndex = 0;
    public String selectedWord = "";
    public String definitionCache = "";
    public String pendingTargetLang = "";
    public String lastSavedWord = "";
    public String targetLanguage = "en";
    public String sourceLanguage = "";
    public String mediaUrl = "";
    public String localMediaRequestId = "";
    public String episodeUrl = "";
    public String lastMediaKey = "";
    public int selectedRecentIndex = 0;
    public final TvPlayerTask hideStatusTask;
    public final TvPlayerTask hideOverlayTask;

    /**
     * Dispatches a remote command. Commands that work without a player are handled first. After
     * that, a missing player fails the command. Each handled player command updates the play/pause
     * button, reports state and logs latency.
     */
    public final void handleRemoteCommand(RemoteCommand command) {
        String commandName = command.command;
        if ("open_youtube_video".equals(commandName)) {
            analytics.log("tv_remote_command_failed",
                    Analytics.eventParams("command", commandName, "failure_reason", "youtube_disabled"));
            return;
        }
        if ("update_youtube_search_text".equals(commandName)
                || "submit_youtube_search".equals(commandName)) {
            analytics.log("tv_remote_command_failed",
                    Analytics.eventParams("command", commandName, "failure_reason", "youtube_disabled"));
            return;
        }
        // elapsedRealtime is monotonic, so wall-clock changes do not distort the latency logged
        // for this command.
        long receivedAt = SystemClock.elapsedRealtime();
        if ("sync_local_library".equals(commandName)) {
            // Seeded with the existing history so local entries missing from the incoming list
            // survive replaceAll. Overwriting an existing key in a LinkedHashMap keeps its
            // original position. New keys are appended.
            Map<String, PlaybackRecord> merged = new LinkedHashMap<>();
            for (PlaybackRecord record : cacheIndex.getAll()) merged.put(record.mediaKey, record);
            // Only the first 12 incoming cards are considered; the rest are ignored.
            for (int cardIndex = 0; cardIndex < Math.min(12, command.libraryItems.length()); cardIndex++) {
                JSONObject card = command.libraryItems.optJSONObject(cardIndex);
                if (card == null) continue;
                // After truncation to 96 chars only the lower bound and the character set can
                // fail. A key shorter than 4 chars, or one with any other character, skips the
                // card.
                String key = RecentHistory.truncateKey(96, card.optString("mediaKey", ""));
                if (!key.matches("[A-Za-z0-9_-]{4,96}")) continue;
                // The playback key is the SHA-256 hex of the prefixed key, not the raw key.
                String playbackKey = MediaEntry.sha256Hex("dualsub-local:".concat(key));
                long updatedAt = card.optLong("updatedAt", 0L);
                PlaybackRecord local = cacheIndex.find(key);
                // The local record wins only when strictly newer; on equal timestamps the incoming
                // card wins. Each field comes from the same side, so a record is never mixed.
                boolean localNewer = local != null && local.updatedAt > updatedAt;
                long positionMs = card.optLong("positionMs", 0L);
                long duration = card.optLong("durationMs", 0L);
                merged.put(key, new PlaybackRecord(
                        key, playbackKey, card.optString("title", "Local video"), "",
                        "video/mp4", "mobile",
                        localNewer ? local.positionMs : positionMs,
                        localNewer ? local.durationMs : duration,
                        Math.max(0L, localNewer ? local.updatedAt : updatedAt),
                        localNewer ? local.sourceLanguage : card.optString("sourceLanguage", "auto"),
                        localNewer ? local.targetLanguage : card.optString("targetLanguage", "en"),
                        localNewer ? local.audioTrack : card.optInt("selectedAudioTrackIndex", -1),
                        localNewer ? local.subtitleTrack : card.optInt("selectedSubtitleTrackIndex", -1),
                        localNewer ? local.autoPause : card.optBoolean("autoPauseEnabled", false),
                        localNewer ? local.sourceVisible : card.optBoolean("sourceVisible", true),
                        localNewer ? local.translationVisible : card.optBoolean("translationVisible", true),
                        localNewer ? local.playbackRate : (float) card.optDouble("playbackRate", 1.0)));
            }
            List<PlaybackRecord> values = new ArrayList<>(merged.values());
            cacheIndex.replaceAll(values);
            // This runs after replaceAll, so what it saves for the playing item lands on top of
            // the synced list rather than being replaced by it.
            if ("mobile".equals(mediaUrl) && currentMedia != null) {
                savePlaybackProgress();
            }
            if (searchPanel.getVisibility() == View.VISIBLE) refreshRecentPlayback();
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("open_stremio_content".equals(commandName)) {
            StremioItemId contentId = StremioItemId.parse(
                    ("open_stremio_content".equals(commandName) ? command.contentType : ""),
                    ("open_stremio_content".equals(commandName) ? command.metaId : ""),
                    ("open_stremio_content".equals(commandName) ? command.videoId : ""),
                    ("open_stremio_content".equals(commandName) ? command.title : ""));
            // Rejected when the reference does not parse or no pairing is saved. The command is
            // still logged as received.
            if (contentId == null || !hasSavedPairing) {
                Log.w("DualSubTvPlayer", "stremio_launch_rejected reason=invalid_reference");
            } else {
                openStremioSource(contentId, command.historyKey, command.positionMs, command.autoStart);
            }
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("open_lan_media".equals(commandName)) {
            String mimeType = command.mimeType;
            Uri uri = Uri.parse(command.mediaUrl);
            String host = uri.getHost();
            Intent media = null;
            // Only HTTPS media on a private IPv4 address with an unprivileged port is accepted.
            if ("https".equalsIgnoreCase(uri.getScheme()) && host != null && uri.getPort() >= 1024
                    && uri.getPort() <= 65_535) {
                // A host name, or anything not made of four numeric parts, clears validAddress.
                // Each part must also fall in 0..255.
                String[] bytes = host.split("\\.");
                boolean validAddress = bytes.length == 4;
                int[] ip = new int[4];
                for (int index = 0; validAddress && index < ip.length; index++) {
                    try {
                        ip[index] = Integer.parseInt(bytes[index]);
                    } catch (NumberFormatException exception) {
                        validAddress = false;
                        break;
                    }
                    if (ip[index] < 0 || ip[index] > 255) validAddress = false;
                }
                boolean privateAddress = validAddress && (ip[0] == 10
                        || (ip[0] == 172 && ip[1] >= 16 && ip[1] <= 31)
                        || (ip[0] == 192 && ip[1] == 168));
                // The path must be "/media/" plus 24 to 64 letters, digits, underscores or
                // hyphens. The query must be empty. The fragment must be "sha256=" plus exactly 64
                // lowercase hex digits, so an uppercase digest is rejected.
                if (privateAddress && uri.getPath() != null
                        && uri.getPath().matches("/media/[A-Za-z0-9_-]{24,64}")
                        && TextUtils.isEmpty(uri.getQuery()) && uri.getFragment() != null
                        && uri.getFragment().matches("sha256=[a-f0-9]{64}")) {
                    // If pinning throws, media stays null and the command fails below as
                    // invalid_lan_media_uri.
                    boolean pinned;
                    try {
                        PinStore.pin(uri);
                        pinned = true;
                    } catch (IOException exception) {
                        pinned = false;
                    }
                    if (pinned) {
                        Uri sourceSubtitle = resolveSubtitleUri(uri, command.sourceSubtitleUrl, "source");
                        Uri translationSubtitle = resolveSubtitleUri(
                                uri, command.translationSubtitleUrl, "translation");

                        // Any MIME type not starting with "video/" falls back to "video/mp4".
                        String type = mimeType.startsWith("video/") ? mimeType : "video/mp4";
                        media = new Intent(this, TvPlayerActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .setDataAndType(uri, type)
                                .putExtra("title", MediaEntry.displayName(command.title))
                                .putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true)
                                .putExtra("dualsub_local_media_key", command.mediaKey)
                                .putExtra("dualsub_local_origin", "mobile")
                                .putExtra("dualsub_local_history_key", command.mediaKey)
                                .putExtra("dualsub_local_source_language", command.sourceLanguage)
                                .putExtra("dualsub_local_target_language", command.targetLanguage)
                                .putExtra("dualsub_local_audio_track", command.audioTrack)
                                .putExtra("dualsub_local_subtitle_track", command.subtitleTrack)
                                .putExtra("dualsub_local_auto_pause", command.autoPause)
                                .putExtra("dualsub_local_source_visible", command.sourceVisible)
                                .putExtra("dualsub_local_translation_visible", command.translationVisible)
                                .putExtra("dualsub_local_playback_rate", command.playbackRate);
                        if (sourceSubtitle != null) {
                            media.putExtra("subs", sourceSubtitle.toString());
                        }
                        if (translationSubtitle != null) {
                            media.putExtra("dualsub_lan_translation_subtitle_url", translationSubtitle.toString());
                        }
                        // Only a positive position is passed. It may be raised by the resume logic
                        // below.
                        if (command.positionMs > 0L) {
                            media.putExtra("startfrom", command.positionMs);
                        }
                    }
                }
            }
            if (media == null) {
                analytics.log("tv_remote_command_failed",
                        Analytics.eventParams("command", commandName, "failure_reason", "invalid_lan_media_uri"));
                return;
            }
            MediaEntry mediaSource = MediaEntry.fromIntent(media);
            if (mediaSource != null) {
                long persistedPosition = settingsStore.getPlaybackPosition(mediaSource.key);
                PlaybackRecord record = cacheIndex.find(command.mediaKey);
                // Resume uses the furthest of three positions: the command's, the persisted one
                // and the history record's. For example, command 0, persisted 90000 and record
                // 120000 give 120000. This replaces any startfrom set above.
                long resumePosition = Math.max(command.positionMs,
                        record == null
                                ? persistedPosition
                                : Math.max(persistedPosition, record.positionMs));
                if (resumePosition > 0L) {
                    media.putExtra("startfrom", resumePosition);
                }
                // The saved record's language, track and display settings override the command's
                // only when reopening the same key from the recent list. This check must run
                // before episodeUrl and lastMediaKey are cleared below.
                if (record != null
                        && "recent".equals(episodeUrl)
                        && command.mediaKey.equals(lastMediaKey)) {
                    media.putExtra("dualsub_local_source_language", record.sourceLanguage)
                            .putExtra("dualsub_local_target_language", record.targetLanguage)
                            .putExtra("dualsub_local_audio_track", record.audioTrack)
                            .putExtra("dualsub_local_subtitle_track", record.subtitleTrack)
                            .putExtra("dualsub_local_auto_pause", record.autoPause)
                            .putExtra("dualsub_local_source_visible", record.sourceVisible)
                            .putExtra("dualsub_local_translation_visible", record.translationVisible)
                            .putExtra("dualsub_local_playback_rate", record.playbackRate);
                }
            }
            // These markers are cleared only after the checks above have read them, and before the
            // intent is handed to handlePlaybackIntent.
            mainHandler.removeCallbacks(hideOverlayTask);
            localMediaRequestId = "";
            episodeUrl = "";
            lastMediaKey = "";
            hintText.setVisibility(View.GONE);
            handlePlaybackIntent(media);
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("open_youtube_video".equals(commandName)) {
            if (!TvYouTubeActivity.isValidVideoId(command.videoId)) {
                analytics.log("tv_remote_command_failed",
                        Analytics.eventParams("command", commandName, "failure_reason", "invalid_youtube_video_id"));
                return;
            }
            startActivity(TvYouTubeActivity.createIntent(
                    this, command.videoId, command.title, command.sourceLanguage, command.targetLanguage));
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("resume_last_external".equals(commandName)) {
            long now = System.currentTimeMillis();
            // With no historyKey the most recent external entry is used; otherwise the entry for
            // that key.
            MediaEntry externalMedia = TextUtils.isEmpty(command.historyKey)
                    ? settingsStore.getLastExternalEntry(now, false)
                    : settingsStore.getExternalHistoryEntry(
                    now, command.historyKey, false);
            if (externalMedia == null) {
                Log.w("DualSubTvPlayer", "external_resume_rejected reason=not_available");
                reportRemoteState(true);
            } else {
                StremioItemId content;
                if (TextUtils.isEmpty(command.historyKey)) {
                    SharedPreferences preferences = (SharedPreferences) settingsStore.preferences;
                    // The content reference is read from the stored last_external_* preferences
                    // only while a last entry is still available.
                    content = settingsStore.getLastExternalEntry(now, false) == null ? null
                            : StremioItemId.parse(preferences.getString("last_external_content_type", ""),
                            preferences.getString("last_external_meta_id", ""),
                            preferences.getString("last_external_video_id", ""),
                            preferences.getString("last_external_content_title", ""));
                } else {
                    content = settingsStore.getExternalHistoryContent(
                            now, command.historyKey, false);
                }
                resumeExternalMedia(externalMedia, content);
            }
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("update_youtube_search_text".equals(commandName)) {
            if (searchPanel.getVisibility() != View.VISIBLE || !searchInputReady) {
                analytics.log("tv_remote_command_failed",
                        Analytics.eventParams("command", commandName, "failure_reason",
                                "youtube_search_input_unavailable"));
                return;
            }
            setLibraryTab(2, false);
            searchInput.setText(command.searchText);
            searchInput.setSelection(searchInput.length());
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("submit_youtube_search".equals(commandName)) {
            if (searchPanel.getVisibility() != View.VISIBLE || command.searchText.isEmpty()) {
                analytics.log("tv_remote_command_failed",
                        Analytics.eventParams("command", commandName, "failure_reason", "youtube_search_unavailable"));
                return;
            }
            setLibraryTab(2, false);
            searchInput.setText(command.searchText);
            searchInput.setSelection(searchInput.length());
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        // Every command below needs a player. The failure is logged with its latency, and no state
        // is reported.
        if (player == null) {
            analytics.log("tv_remote_command_failed", Analytics.eventParams("command", commandName, "failure_reason", "player_unavailable", "response_latency_ms", elapsedSince(receivedAt)));
            return;
        }
        boolean handled = true;
        switch (commandName) {
            case "play": resumePlayback(); break;
            case "pause": player.pause(); break;
            case "play_pause": togglePlayback(); break;
            case "previous_subtitle": {
                if (player == null) break;
                restoreSubtitleVisibility("previous_subtitle");
                // A locked control state counts as playing, so the seek resumes playback
                // afterwards.
                boolean wasPlaying = player.getPlayWhenReady() || controlState.locked;
                flushPending(false);
                long currentPosition = player.getCurrentPosition();
                // The list given to findPreviousCueStart holds each cue's durationMs, in cue
                // order.
                List<Long> cueStarts = new ArrayList<>(subtitleCues.size());
                for (PlaybackSnapshot cue : subtitleCues) {
                    cueStarts.add(cue.durationMs);
                }
                // Clamped so the target is never before the start of the media.
                long target = Math.max(0L, TvSettingsHelper.findPreviousCueStart(
                        cueStarts, cueStartMs, currentPosition));
                primeResumeSeek(target);
                Log.i("DualSubTvPlayer", "previous_subtitle target_ms=" + target
                        + " from_ms=" + currentPosition);
                seekToAndResume(target, wasPlaying, true);
                break;
            }
            case "next_subtitle": seekToNextSubtitle(); break;
            case "seek_absolute": {
                // getDuration() is negative (C.TIME_UNSET) while unknown. Clamping it to 0 skips
                // the upper cap: with duration 60000 a target of 90000 becomes 60000, and with an
                // unknown duration 90000 stays 90000.
                long duration = Math.max(0L, player.getDuration());
                long target = Math.max(0L, command.positionMs);
                seekAndPlay(duration > 0L ? Math.min(duration, target) : target, false);
                break;
            }
            case "seek_relative": {
                long duration = Math.max(0L, player.getDuration());
                // A backward jump past the start stops at 0. For example, position 3000 with delta
                // -10000 gives 0.
                long target = Math.max(0L, player.getCurrentPosition() + command.seekDeltaMs);
                seekAndPlay(duration > 0L ? Math.min(duration, target) : target, false);
                break;
            }
            case "toggle_configured_source": toggleSourceVisibility(false); break;
            case "toggle_configured_translation": toggleTranslationVisibility(false); break;
            case "toggle_source": toggleTemporarySourceVisibility(false); break;
            case "toggle_translation": toggleTemporaryTranslationVisibility(false); break;
            case "toggle_auto_pause": toggleAutoPause(false); break;
            case "select_audio_track": selectRemoteTrack(C.TRACK_TYPE_AUDIO, command.trackIndex); break;
            case "select_subtitle_track": selectRemoteTrack(C.TRACK_TYPE_TEXT, command.trackIndex); break;
            case "repeat_subtitle": repeatCurrentCue(true); break;
            case "set_word_dictionary_result":
                applyWordDictionaryResult(
                        command.word, command.wordTranslation, command.wordPronunciation, true); break;
            case "word_save_synced":
                // The toast appears only when the confirmation matches the word saved last.
                if (command.word.equals(lastSavedWord)) {
                    Toast.makeText(this, R.string.tv_word_dictionary_synced,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case "set_translation_language":
                // The code must normalise to a non-empty entry of SUPPORTED_TRANSLATION_LANGUAGES.
                // Otherwise it is ignored, but the command still counts as handled and state is
                // reported.
                String code = normalizeLanguage(command.translationLanguage);
                if (code.isEmpty() || !Arrays.asList(SUPPORTED_TRANSLATION_LANGUAGES).contains(code)) {
                    Log.w("DualSubTvPlayer", "remote_translation_language_ignored language=" + command.translationLanguage);
                } else {
                    targetLanguage = code;
                    settingsStore.setTargetLanguageOverride(code);
                    applySubtitleLanguages();
                    activeCueExtra = "";
                    translationPending = false;
                    cueSequence++;
                    onDictionaryLanguageChanged("mobile_companion");
                    // The active cue's text is translated again in the new target language.
                    if (!activeCueTranslation.isEmpty()) {
                        requestTranslation(activeCueTranslation);
                    }
                    Log.i("DualSubTvPlayer", "remote_translation_language language=" + targetLanguage);
                    analytics.log("tv_translation_language_changed", Analytics.eventParams("target_language", targetLanguage, "control_origin", "mobile_companion"));
                }
                break;
            // Unknown commands are logged as unsupported and do not trigger a state report.
            default: handled = false; break;
        }
        if (handled) {
            updatePlayPauseButton();
            reportRemoteState(true);
            Log.i("DualSubTvPlayer", "remote_command_applied command=" + commandName + " command_id=" + command.commandId);
            logRemoteCommand(receivedAt, commandName);
        } else {
            analytics.log("tv_remote_command_failed", Analytics.eventParams("command", commandName, "failure_reason", "unsupported_command", "response_latency_ms", elapsedSince(receivedAt)));
        }
    }

    /**
     * Cancels any running animation and restores alpha and offset, so the next show starts from
     * normal values. In demo mode the attribution text is shown again.
     */
    public final void hideDictionaryOverlay() {
        if (dictionaryOverlay == null) return;
        dictionaryOverlay.animate().cancel();
        dictionaryOverlay.setVisibility(View.GONE);
        dictionaryOverlay.setAlpha(1f);
        dictionaryOverlay.setTranslationY(0f);
        if (demoMode && attributionText != null) {
            attributionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips only the temporary translation flag; the configured setting is left unchanged.
     * Controls are shown only when the toggle came from the TV remote.
     */
    public final void toggleTemporaryTranslationVisibility(boolean fromTvRemote) {
        subtitleVisibility.lastSecondaryState = !subtitleVisibility.lastSecondaryState;
        refreshSubtitleViews();
        updateSettingsButtonDescription();
        Log.i("DualSubTvPlayer", "translation_visibility temporary=true visible="
                + subtitleVisibility.lastSecondaryState);
        analytics.log("tv_subtitle_visibility_changed",
                Analytics.eventParams("visibility_target", "translation",
                        "visibility_scope", "temporary", "visible",
                        subtitleVisibility.lastSecondaryState, "control_origin",
                        fromTvRemote ? "tv_remote" : "mobile_companion"));
        reportRemoteState(true);
        if (fromTvRemote) showControls(true);
    }

    public final void applyWordDictionaryResult(
            String word,
            String translation,
            String pronunciation,
            boolean show) {
        // Applies only in word mode 3 and for the word still selected, compared case-insensitively
        // after trimming. Results for any other word are dropped.
        if (wordMode != 3 || TextUtils.isEmpty(selectedWord)
                || !selectedWord.equalsIgnoreCase(word.trim())) return;
        // A blank translation keeps the cached definition. The placeholder appears only when show
        // is set and nothing is cached.
        if (!TextUtils.isEmpty(translation.trim())) {
            definitionCache = translation.trim();
            captionText.setText(definitionCache);
        } else if (show && TextUtils.isEmpty(definitionCache)) {
            captionText.setText(R.string.tv_word_dictionary_no_translation);
        }
        if (!TextUtils.isEmpty(pronunciation.trim())) {
            pendingTargetLang = pronunciation.trim();
            definitionText.setText(pendingTargetLang);
            definitionText.setVisibility(View.VISIBLE);
        } else if (show) {
            pendingTargetLang = "";
            definitionText.setText("");
            definitionText.setVisibility(View.GONE);
        }
        reportRemoteState(true);
    }

    public final void hideWordPopup() {
        if (demoDpadGuide == null) return;
        // The highlight is cleared before the guide is hidden.
        highlightSelectedView(null);
        demoDpadGuide.animate().cancel();
        demoDpadGuide.setVisibility(View.GONE);
        demoDpadGuide.setAlpha(1f);
    }

    public final void resumeExternalMedia(MediaEntry externalMedia, StremioItemId content) {
        // Restores directly only when there is no content reference and no reconnect is needed.
        // Otherwise a background pairing check runs first.
        if (content == null && !externalMedia.needsReconnect()) {
            pendingStremioContent = null;
            restoreExternalMedia(externalMedia);
            return;
        }
        // Only one pairing check runs at a time. A repeated request just shows the reconnecting
        // message again.
        if (externalResumeInProgress) {
            showTimedMessage(0L, getString(R.string.stremio_resume_reconnecting));
            return;
        }
        pendingStremioContent = content;
        externalResumeInProgress = true;
        showTimedMessage(0L, getString(R.string.stremio_resume_reconnecting));
        backgroundExecutor.execute(
                new PairingCheckTask(this, externalMedia, 0));
    }

    public final void restoreExternalMedia(MediaEntry externalMedia) {
        mainHandler.removeCallbacks(hideStatusTask);
        statusText.setVisibility(View.GONE);
        // When the same media key is already loaded, playback simply resumes without reloading.
        if (currentMedia != null && player != null && currentMedia.key.equals(externalMedia.key)) {
            resumePlayback();
            updatePlayPauseButton();
            reportRemoteState(true);
            Log.i("DualSubTvPlayer", "external_resume_applied mode=current");
            return;
        }
        // Progress for the outgoing media is saved before the player is released and currentMedia
        // is replaced.
        savePlaybackProgress();
        releasePlayback();
        currentMedia = externalMedia;
        readLocalLaunchIntent(null, externalMedia);
        catalogId = "";
        controlsLocked = false;
        menuOpen = false;
        isPrepared = false;
        showPlayer();
        openMedia(externalMedia);
        // Only the first 8 characters of the key are logged, or fewer if the key is shorter.
        String keyPrefix = externalMedia.key;
        keyPrefix = keyPrefix.substring(0,
                Math.min(8, keyPrefix.length()));
        Log.i("DualSubTvPlayer", "external_resume_applied mode=restored media_key=" + keyPrefix);
    }
}
