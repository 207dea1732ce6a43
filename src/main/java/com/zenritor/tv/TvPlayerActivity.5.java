package com.zenritor.tv;

import app.translate.holder.SwitchableHolder;

import sync.SyncOffsets;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.q_2;
import androidx.fragment.app.f0_2;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import d.f_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import app.tv2.TvPlayerTask;
import core.PairingCode;
import app.tv2.ApiClient;
import app.tv2.ChannelItem;
import app.tv2.FlaggedTextPair;
import app.tv2.StremioItemId;
import app.tv2.Analytics;
import app.tv2.LanRemoteServer;
import app.tv2.SourceChangeDetector;
import app.tv2.VttParser;
import app.tv2.MediaSource2;
import app.tv2.TvMenuClickListener;
import app.tv2.ArtworkLoader;
import app.tv2.TvYouTubeSupport;
import core.AutoPauseState;
import app.tv2.TvMenuAction;
import app.tv2.PlaybackRecord;
import app.tv2.SubtitleTrack2;
import app.tv2.TvPlayerHandler;
import app.tv2.TvApiCall;
import app.tv2.SubtitleTranslator;

import history.RecentHistory;

import thumbnails.ThumbnailCache;

import app.playback.ExternalPlaybackStore;

public final class TvPlayerActivity extends q_2 {
    public View fallbackFocusView;
    public ImageView pairingIcon;
    public boolean controlsLocked;
    public boolean seekInProgress;
    public boolean demoMode;
    public long lastSeekTargetMs;
    public ImageButton menuButton;
    public boolean activityStarted;
    public Button closeButton;
    public Button captionsButton;
    public Button retryPairingButton;
    public Button thirdTabButton;
    public Button doneButton;
    public ExoPlayer player;
    public Button fifthTabButton;
    public Button filterButtonSix;
    public MediaSource2 currentMedia;
    public PairingCode demoCallback;
    public EditText searchInput;
    public ExternalPlaybackStore settingsStore;
    public TextView channelHeaderView;
    public RecentHistory cacheIndex;
    public TextView channelSubtitleView;
    public ThumbnailCache thumbnailCache;
    public TextView emptyMessageView;
    public SubtitleTranslator analyticsLogger;
    public TextView hintText;
    public SwitchableHolder accessRepository;
    public androidx.emoji2.text.q_2 emojiCompat;
    public int pendingSeekSteps;
    public LinearLayout youtubeSection;
    public ApiClient apiClient;
    public LinearLayout audioRow;
    public LanRemoteServer lanRemoteServer;
    public int seekStepCount;
    public LinearLayout bottomChrome;
    public VttParser translationTrack;
    public ArtworkLoader artworkLoader;
    public int lastDurationIndex;
    public View overlayView;
    public long holdUntilMillis;
    public View demoDpadGuide;
    public Analytics analytics;
    public ImageView checkmarkIcon;
    public int lastErrorCode;
    public ImageView dpadIconRight;
    public f_2 activityResultLauncher;
    public ImageView thumbnailView;
    public ImageView downArrowView;
    public boolean menuOpen;
    public boolean translationPending;
    public TextView centerLabel;
    public SubtitleView subtitleView;
    public ObjectAnimator guidePulseAnimator;
    public boolean resumeOnStart;
    public ImageView logoView;
    public SourceChangeDetector subtitleVisibility;
    public boolean autoPauseEnabled;
    public LinearLayout cardContainer;
    public TextView durationText;
    public TextView statusText2;
    public LinearLayout recentRow;
    public boolean pausedByUser;
    public LinearLayout continueLayout;
    public TextView titleText;
    public boolean cueSeekPending;
    public LinearLayout channelRow;
    public TextView subtitleText;
    public boolean dialogPending;
    public LinearLayout centerRow;
    public int lastCenterIndex;
    public View landingView;
    public TextView messageText;
    public int cueSequence;
    public int lastFooterIndex;
    public int lastHeaderIndex;
    public TextView pairingStatusText;
    public boolean isExtraVisible;
    public TextView pairingCodeText;
    public boolean hasCues;
    public boolean abandonedLogged;
    public TextView timeText;
    public final f_2 ownedCatalogLauncher = j(new f0_2(2), new TvPlayerHandler(this, 5));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList recentCards = new ArrayList<>();
    public final ArrayList cardViews = new ArrayList<>();
    public final ArrayList channelList = new ArrayList<>();
    public final ArrayList searchResults = new ArrayList<>();
    public final ArrayList localRecents = new ArrayList<>();
    public final LinkedHashSet loggedEvents = new LinkedHashSet<>();
    public final AutoPauseState controlState = new AutoPauseState();
    public boolean autoPlay2 = true;
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    /**
     * Long.MIN_VALUE + 1, Media3's unset-time value, meaning no seek position is queued.
     */
    public long pendingSeekPositionMs = -9223372036854775807L;
    public long lastProgressSaveMs = -1L;
    public String activeCueText = "";
    public String activeCueTranslation = "";
    public String activeCueExtra = "";
    public int wordMode = 1;
    public int selectedCueIndex = -1;
    public FlaggedTextPair currentTranslation = FlaggedTextPair.EMPTY;
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String translationSubtitleUrl = "";
    public String historyKey = "";
    public String localOrigin = "";
    public String localUri = "";
    public String localMimeType = "video/mp4";
    public String localMediaRequestId = "";
    public String episodeUrl = "";
    public String lastMediaKey = "";
    public int audioTrackIndex = -1;
    public int selectedSubtitleIndex = -1;
    public float playbackRate = 1.0F;
    public boolean hasStoredToken = false;
    public long lastBufferedMs = -9223372036854775807L;
    public int activeCueIndex = -1;
    /**
     * Long.MIN_VALUE marks the timestamps below as not yet recorded.
     */
    public long actionStartTime = Long.MIN_VALUE;
    public String lastAction = "";
    public long lastSeekMs = Long.MIN_VALUE;
    public long lastRenderMs = Long.MIN_VALUE;
    public long codeRequestTime = Long.MIN_VALUE;
    public long firstCueLatencyStart = Long.MIN_VALUE;
    public int focusedButtonIndex;
    public final TvPlayerTask controlsHideTask;
    public final TvPlayerTask hideGuideRunnable;
    public final TvPlayerTask autoPauseRunnable2;
    public final TvPlayerTask pairingTimeoutRunnable;
    public final TvPlayerTask hideOverlayTask;

    // Four cards per row, separated by three gaps.
    public final int getCardWidth() {
        int width = this.cardContainer.getWidth();
        int available;
        if (width <= 0) {
            available = this.getResources().getDisplayMetrics().widthPixels - this.dpToPx(64);
        } else {
            available = width;
        }

        return Math.max(1, (available - this.dpToPx(12) * 3) / 4);
    }

    public final void readLocalLaunchIntent(Intent intent, MediaSource2 media) {
        String origin;
        if (intent == null) {
            origin = "";
        } else {
            origin = intent.getStringExtra("dualsub_local_origin");
        }

        // Only "tv" and "mobile" origins count as local playback. A null intent or missing extra
        // yields a null or empty origin and falls into the reset branch, so no local state from a
        // previous video survives.
        if (!"tv".equals(origin) && !"mobile".equals(origin)) {
            this.historyKey = "";
            this.localOrigin = "";
            this.localUri = "";
            this.localMimeType = "video/mp4";
            this.translationSubtitleUrl = "";
            this.translationTrack = null;
            this.audioTrackIndex = -1;
            this.selectedSubtitleIndex = -1;
            this.dialogPending = false;
            this.playbackRate = 1.0F;
        } else {
            this.localOrigin = origin;
            this.historyKey = trimOrEmpty(intent.getStringExtra("dualsub_local_history_key"));
            String value;
            // Without an explicit history key, the media key identifies the history entry.
            if (this.historyKey.isEmpty()) {
                value = media.mediaKey;
                this.historyKey = value;
            }

            value = "";
            // Only TV-side files keep a replayable URI; mobile entries are reopened by key through
            // the phone.
            if ("tv".equals(origin)) {
                value = media.uri.toString();
            }

            this.localUri = value;
            value = !TextUtils.isEmpty(media.mimeType) ? media.mimeType : "video/mp4";
            this.localMimeType = value;
            this.sourceLanguage = normalizeLanguage(intent.getStringExtra("dualsub_local_source_language"), "auto");
            this.targetLanguage = this.settingsStore.resolveTargetLanguage(normalizeLanguage(intent.getStringExtra("dualsub_local_target_language"), this.targetLanguage));
            this.autoPauseEnabled = intent.getBooleanExtra("dualsub_local_auto_pause", this.autoPauseEnabled);
            this.subtitleVisibility = new SourceChangeDetector(intent.getBooleanExtra("dualsub_local_source_visible", true), intent.getBooleanExtra("dualsub_local_translation_visible", true));
            this.audioTrackIndex = intent.getIntExtra("dualsub_local_audio_track", -1);
            this.selectedSubtitleIndex = intent.getIntExtra("dualsub_local_subtitle_track", -1);
            boolean hasTrackChoice;
            // A pending track dialog is needed when either an audio or a subtitle index was
            // supplied; -1 means no choice.
            if (this.audioTrackIndex < 0) {
                if (this.selectedSubtitleIndex < 0) {
                    hasTrackChoice = false;
                } else {
                    hasTrackChoice = true;
                }
            } else {
                hasTrackChoice = true;
            }

            this.dialogPending = hasTrackChoice;
            // The requested rate is clamped to 0.25–2.0: an extra of 3.0 plays at 2.0, 0.1 plays
            // at 0.25, and a missing extra plays at 1.0.
            this.playbackRate = Math.max(0.25F, Math.min(2.0F, intent.getFloatExtra("dualsub_local_playback_rate", 1.0F)));
            this.translationSubtitleUrl = trimOrEmpty(intent.getStringExtra("dualsub_lan_translation_subtitle_url"));
            this.translationTrack = null;
            this.cacheIndex.add(new PlaybackRecord(this.historyKey, media.mediaKey, media.title, this.localUri, this.localMimeType, this.localOrigin, media.hasStartPosition ? media.startPositionMs : 0L, 0L, System.currentTimeMillis(), this.sourceLanguage, this.targetLanguage, this.audioTrackIndex, this.selectedSubtitleIndex, this.autoPauseEnabled, this.subtitleVisibility.primaryState, this.subtitleVisibility.secondaryState, this.playbackRate));
            this.refreshSubtitleBackgrounds();
            this.updateSettingsButtonDescription();
        }
    }

    public final void openLocalVideo(PlaybackRecord record) {
        if (!this.restartWithReason("local_recent")) {
            String origin = record.origin;
            String uri = record.uri;
            String key = record.historyKey;
            if ("mobile".equals(origin)) {
                this.requestMobileLocalVideo("recent", key);
            } else if (TextUtils.isEmpty(uri)) {
                this.cacheIndex.remove(key);
                this.refreshRecentList();
                this.showTimedMessage(5000L, this.getString(R.string.local_video_open_failed));
            } else {
                String title = record.title;
                // This rebuilds the launch under the same extra names that readLocalLaunchIntent
                // reads, so a recent entry restores its languages, tracks, auto-pause, visibility
                // and rate. Flag 1 grants read permission on the content URI.
                Intent intent = (new Intent("android.intent.action.VIEW")).setDataAndType(Uri.parse(uri), record.mimeType).addFlags(1).putExtra("title", title).putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true).putExtra("dualsub_local_origin", "tv").putExtra("dualsub_local_history_key", key).putExtra("dualsub_local_source_language", record.sourceLanguage).putExtra("dualsub_local_target_language", record.targetLanguage).putExtra("dualsub_local_audio_track", record.audioTrack).putExtra("dualsub_local_subtitle_track", record.subtitleTrack).putExtra("dualsub_local_auto_pause", record.autoPause).putExtra("dualsub_local_source_visible", record.sourceVisible).putExtra("dualsub_local_translation_visible", record.translationVisible).putExtra("dualsub_local_playback_rate", record.playbackRate);
                long positionMs = record.positionMs;
                // "startfrom" is only sent for a positive position, so a zero position starts from
                // the beginning.
                if (positionMs > 0L) {
                    intent.putExtra("startfrom", positionMs);
                }

                this.handleIntent2(intent);
            }
        }
    }

    /**
     * The window width is a fraction of the screen width, e.g. 1920 × 0.6 = 1152 px.
     */
    public final void sizeDialogWindow(Dialog dialog, float widthFraction) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so the default window background is not drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps every field not overwritten below.
            params.copyFrom(window.getAttributes());
            params.width = Math.round((float) this.getResources().getDisplayMetrics().widthPixels * widthFraction);
            int height;
            // Dialogs with the settings scroll get 88% of the screen height (1080 × 0.88 → 950
            // px). Other dialogs wrap their content (-2).
            if (dialog.findViewById(R.id.settings_scroll) != null) {
                height = Math.round((float) this.getResources().getDisplayMetrics().heightPixels * 0.88F);
            } else {
                height = -2;
            }

            params.height = height;
            // The dim amount only takes effect together with FLAG_DIM_BEHIND.
            params.dimAmount = 0.72F;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public final void openLocalVideoPicker() {
        if (!this.restartWithReason("local_video")) {
            if (this.activityResultLauncher != null) {
                // Captured before clearing, so the remote is told about the change only when a
                // request id was actually pending.
                boolean hadNoRequest = this.localMediaRequestId.isEmpty();
                this.localMediaRequestId = "";
                this.episodeUrl = "";
                this.lastMediaKey = "";
                this.mainHandler.removeCallbacks(this.hideOverlayTask);
                this.hintText.setVisibility(8);
                if (!hadNoRequest) {
                    this.reportRemoteState(true);
                }

                try {
                    this.activityResultLauncher.a(new Intent(this, TvLocalVideoPickerActivity.class));
                    this.analytics.log("tv_local_picker_opened", Analytics.params("event_result", "started", "picker_source", "tv_library"));
                } catch (ActivityNotFoundException | SecurityException e) {
                    this.analytics.log("tv_local_picker_opened", Analytics.params("event_result", "failed", "failure_reason", e.getClass().getSimpleName()));
                    this.showTimedMessage(5000L, this.getString(R.string.local_video_open_failed));
                    this.fallbackFocusView.requestFocus();
                }
            }
        }
    }

    /**
     * The index is a position in buildTrackList's list, not in the player's track groups. It is -1
     * without a player or when no track is flagged default.
     */
    public final int findSelectedTrackIndex(int trackType) {
        Player currentPlayer = this.player;
        int result;
        if (currentPlayer == null) {
            result = -1;
        } else {
            ArrayList tracks = buildTrackList(currentPlayer.getCurrentTracks(), trackType);

            for (int index = 0; ; ++index) {
                if (index >= tracks.size()) {
                    result = -1;
                    break;
                }

                if (((SubtitleTrack2) tracks.get(index)).isDefault) {
                    result = index;
                    break;
                }
            }
        }

        return result;
    }

    public final void resumePlaybackFromPause() {
        if (this.player == null) {
            return;
        }
        this.mainHandler.removeCallbacks(this.autoPauseRunnable2);
        this.clearPendingSubtitle();
        androidx.recyclerview.widget.c pendingCue = null;
        // Only an auto-pause lock needs the extra steps; otherwise this is a plain resume.
        if (this.controlState.locked) {
            // The held language and delay are copied out first because the lock state is cleared
            // before they are replayed.
            String language = this.controlState.language;
            if (language != null) {
                pendingCue = new androidx.recyclerview.widget.c(language, this.controlState.delayMs);
            }

            this.controlState.locked = false;
            this.controlState.language = null;
            this.controlState.delayMs = 0L;
        } else {
            this.resumePlayer();
            return;
        }

        // lastSeekMs uses the elapsedRealtime clock and is set 450 ms ahead of now.
        this.lastSeekMs = SystemClock.elapsedRealtime() + 450L;
        if (pendingCue != null) {
            this.onSubtitleCue(pendingCue.n, (String) pendingCue.o);
        }

        this.resumePlayer();
        this.updatePlayPauseButton();
        Log.i("DualSubTvPlayer", "auto_pause_resume_direct position_ms=" + this.player.getCurrentPosition() + " seek_performed=false");
    }

    public final void openOwnedCatalog() {
        Intent intent = new Intent(this, TvOwnedCatalogActivity.class);
        this.ownedCatalogLauncher.a(intent);
    }

    /**
     * Indexes 2–6 map to specific buttons; any other value, including 0 and 1, returns the close
     * button.
     */
    public final Button getFocusedButton() {
        int index = this.focusedButtonIndex;
        Button button;
        if (index == 2) {
            button = this.captionsButton;
        } else if (index == 3) {
            button = this.thirdTabButton;
        } else if (index == 4) {
            button = this.doneButton;
        } else if (index == 5) {
            button = this.fifthTabButton;
        } else if (index == 6) {
            button = this.filterButtonSix;
        } else {
            button = this.closeButton;
        }

        return button;
    }

    public final void beginPairing() {
        TextView title = this.findViewById(R.id.tv_access_title);
        title.setText(R.string.pairing_title);
        this.retryPairingButton.setText(R.string.retry_pairing);
        this.lastRenderMs = SystemClock.elapsedRealtime();
        this.firstCueLatencyStart = Long.MIN_VALUE;
        this.lastCenterIndex = 0;
        this.lastFooterIndex = 0;
        this.lastHeaderIndex = 0;
        this.isExtraVisible = false;
        this.abandonedLogged = false;
        this.analytics.log("tv_pairing_started", Analytics.params("pairing_method", "qr_or_code"));
        // A timeout left over from an earlier attempt is cancelled before the new one starts.
        this.mainHandler.removeCallbacks(this.pairingTimeoutRunnable);
        this.demoCallback = null;
        this.pairingCodeText.setVisibility(8);
        this.timeText.setVisibility(8);
        this.pairingIcon.setVisibility(8);
        this.retryPairingButton.setVisibility(8);
        this.pairingStatusText.setText(R.string.pairing_preparing);
        // Pairing needs both the repository and the token source; without them the failure message
        // is shown instead.
        if (this.accessRepository != null && this.emojiCompat != null) {
            // Each pairing attempt takes a fresh request id, which the response callback is given
            // along with the attempt number.
            int requestId = ++this.lastDurationIndex;
            this.requestPairingCode(requestId, 0);
        } else {
            this.showPairingFailure(R.string.pairing_not_configured);
        }

    }

    public final void openStremioSource(StremioItemId item, String mediaKey, long startPositionMs, boolean retrySlow) {
        if (!TextUtils.isEmpty(mediaKey)) {
            long now = System.currentTimeMillis();
            MediaSource2 media = this.settingsStore.findPrivateHistoryMedia(now, mediaKey, retrySlow);
            StremioItemId storedItem = this.settingsStore.findPrivateHistoryItem(now, mediaKey, retrySlow);
            // Private history is used only when both the media and its stored item exist and type,
            // id and extra all match the requested item; any mismatch falls back to the canonical
            // Stremio launch.
            if (media != null && storedItem != null && item.type.equals(storedItem.type) && item.id.equals(storedItem.id) && item.extra.equals(storedItem.extra)) {
                // A non-positive start position keeps the position saved with the history media.
                if (startPositionMs > 0L) {
                    media = media.withStartPosition(startPositionMs);
                }

                // Only the first eight characters of the media key go to the log.
                String keyPrefix = mediaKey.substring(0, 8);
                String prefix;
                if (retrySlow) {
                    prefix = "stremio_private_history_retry_slow media_key=";
                } else {
                    prefix = "stremio_private_history_resume media_key=";
                }

                String message = prefix + keyPrefix;
                Log.i("DualSubTvPlayer", message);
                this.resumeExternalMedia(media, storedItem);
                return;
            }

            Log.i("DualSubTvPlayer", "stremio_private_history_miss falling_back=canonical");
        }

        ExternalPlaybackStore store = this.settingsStore;
        long positionMs = Math.max(0L, startPositionMs);
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor editor = ((SharedPreferences) store.prefs).edit();
        String type = item.type;
        String metaId = item.id;
        // The pending selection is written before the launch so it already exists if the external
        // app returns; both failure paths clear it again.
        editor.putString("pending_stremio_type", type).putString("pending_stremio_meta_id", metaId)
                .putString("pending_stremio_video_id", item.extra).putString("pending_stremio_title", item.title)
                .putLong("pending_stremio_position_ms", Math.max(0L, positionMs))
                .putLong("pending_stremio_created_at", Math.max(0L, currentTimeMillis)).apply();
        Intent intent = (new Intent("android.intent.action.VIEW", Uri.parse(item.toStremioUri()))).addCategory("android.intent.category.BROWSABLE");

        try {
            this.startActivity(intent);
            Log.i("DualSubTvPlayer", "stremio_source_selection_requested content_type=" + item.type + " meta_id=" + metaId);
        } catch (SecurityException e) {
            this.settingsStore.clearPendingStremio();
            this.showTimedMessage(5000L, this.getString(R.string.stremio_not_available));
            Log.w("DualSubTvPlayer", "stremio_launch_failed reason=security_exception");
        } catch (ActivityNotFoundException e) {
            this.settingsStore.clearPendingStremio();
            this.showTimedMessage(5000L, this.getString(R.string.stremio_not_available));
            Log.w("DualSubTvPlayer", "stremio_launch_failed reason=handler_not_found");
        }
    }

    /**
     * Returns false whenever hasStoredToken is set, and true when a device token exists. Otherwise
     * null, MAIN and YouTube intents are not external, while parseable media or any VIEW action
     * is.
     */
    public final boolean isExternalVideoIntent(Intent intent) {
        boolean external = true;
        if (!this.hasStoredToken) {
            if (this.hasDeviceToken()) {
                return external;
            }

            if (intent == null || "android.intent.action.MAIN".equals(intent.getAction()) || TvYouTubeSupport.isYouTubeUrl(intent.getDataString()) || TvYouTubeActivity.parseVideoId(intent.getData()) != null) {
                return false;
            }

            if (TvYouTubeActivity.parseVideoId(intent.getData()) != null) {
                return external;
            }

            if (MediaSource2.fromIntent(intent) != null) {
                return external;
            }

            if ("android.intent.action.VIEW".equals(intent.getAction())) {
                return external;
            }
        }

        external = false;
        return external;
    }

    public final void requestPairingCode(int requestId, int attempt) {
        if (this.accessRepository != null && this.emojiCompat != null) {
            this.codeRequestTime = SystemClock.elapsedRealtime();
            this.analytics.log("tv_pairing_code_request_started", Analytics.params("retry_attempt", attempt, "pairing_method", "qr_or_code"));
            SwitchableHolder repository = this.accessRepository;
            String token = this.emojiCompat.G();
            String name = deviceName();
            androidx.media3.exoplayer.analytics.x_2 callback = new androidx.media3.exoplayer.analytics.x_2(requestId, attempt, 1, this);
            repository.submitTask(callback, new TvApiCall(repository, token, name, 0));
        }
    }

    public final void showYouTubeChannel(ChannelItem channel) {
        this.continueLayout.setVisibility(8);
        this.channelRow.setVisibility(8);
        this.centerRow.setVisibility(0);
        TextView header = this.channelHeaderView;
        String headerText = this.getString(R.string.youtube_channel_videos, channel.title);
        header.setText(headerText);
        this.channelSubtitleView.setText(R.string.youtube_channel_videos_subtitle);
        this.emptyMessageView.setText(R.string.youtube_channel_no_compatible_videos);
        this.showResults(this.channelList);
        // The keyboard must not pop up when focus falls back to the search field on a channel
        // without cards.
        this.searchInput.setShowSoftInputOnFocus(false);
        View firstCard;
        if (this.cardViews.isEmpty()) {
            firstCard = null;
        } else {
            firstCard = (View) this.cardViews.get(0);
        }

        // Focus goes to the first card, or to the search field when the channel has no compatible
        // videos.
        if (firstCard != null) {
            firstCard.requestFocus();
        } else {
            this.searchInput.requestFocus();
        }

    }

    public final View buildYouTubeVideoCard(String videoId, String title, String channelName, String artworkUrl, String extra, String badge) {
        View card = LayoutInflater.from(this).inflate(R.layout.view_tv_youtube_video, (ViewGroup) null, false);
        card.setId(View.generateViewId());
        ImageView artworkView = card.findViewById(R.id.youtube_artwork);
        ImageView placeholderView = card.findViewById(R.id.youtube_placeholder);
        TextView titleView = card.findViewById(R.id.youtube_video_title);
        TextView channelView = card.findViewById(R.id.youtube_channel);
        TextView badgeView = card.findViewById(R.id.youtube_badge);
        View artworkFrame = card.findViewById(R.id.youtube_artwork_frame);
        // The artwork frame is 16:9 to the card width, e.g. 446 × 9 / 16 = 250.9 → 251 px.
        artworkFrame.getLayoutParams().height = Math.round((float) this.getCardWidth() * 9.0F / 16.0F);
        titleView.setText(title);
        channelView.setText(channelName);
        // A blank or whitespace-only badge hides the badge view.
        if (badge.trim().isEmpty()) {
            badgeView.setVisibility(8);
        } else {
            badgeView.setText(badge);
            badgeView.setVisibility(0);
        }

        StringBuilder description = new StringBuilder();
        card.setContentDescription(description.append(title).append(". ").append(channelName).toString());
        TvMenuClickListener clickListener = new TvMenuClickListener(this, videoId, title, channelName, artworkUrl, extra);
        card.setOnClickListener(clickListener);
        // The tag holds the video id this view was built for; the load callback receives the same
        // id and view.
        artworkView.setTag(videoId);
        ArtworkLoader loader = this.artworkLoader;
        androidx.media3.exoplayer.hls.a_2 artworkCallback = new androidx.media3.exoplayer.hls.a_2(videoId, artworkView, placeholderView, 12);
        loader.loadArtwork(videoId, artworkUrl, artworkCallback);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(this.getCardWidth(), -2);
        params.setMarginEnd(this.dpToPx(12));
        card.setLayoutParams(params);
        return card;
    }

    public final void resumePlayer() {
        if (this.player != null) {
            this.player.play();
            TvMenuAction action = new TvMenuAction(this, 16);
            this.mainHandler.postDelayed(action, 120L);
        }
    }

    /**
     * The guide is never shown in demo mode or with the bundled-demo extra, and needs a player,
     * media and overlay. cueSeekPending makes it show once unless force is set.
     */
    public final void showRemoteGuide(String source, boolean force) {
        if (!this.demoMode) {
            if (!this.getIntent().getBooleanExtra("com.zenritor.tv.extra.FORCE_BUNDLED_DEMO", false)) {
                if (force || !this.cueSeekPending) {
                    if (this.player != null) {
                        if (this.currentMedia != null) {
                            if (this.overlayView != null) {
                                this.cueSeekPending = true;
                                Handler handler = this.mainHandler;
                                TvPlayerTask hideGuide = this.hideGuideRunnable;
                                // Removing the earlier hide callback restarts the 8-second window
                                // on every display.
                                handler.removeCallbacks(hideGuide);
                                this.overlayView.animate().cancel();
                                // Alpha is reset to 0 after cancelling so the 180 ms fade always
                                // starts from invisible.
                                this.overlayView.setAlpha(0.0F);
                                this.overlayView.setVisibility(0);
                                this.overlayView.animate().alpha(1.0F).setDuration(180L).start();
                                handler.postDelayed(hideGuide, 8000L);
                                String message = "remote_guide_shown mode=compact duration_ms=8000 playback_continues=true source=" + source + " demo_mode=" + this.demoMode;
                                Log.i("DualSubTvPlayer", message);
                                this.analytics.log("tv_remote_guide_shown", Analytics.params("source", source, "display_mode", "compact", "auto_dismiss_ms", 8000L, "demo_mode", this.demoMode));
                            }
                        }
                    }
                }
            }
        }

    }

    public final String buildActionLogSuffix() {
        String suffix;
        // Long.MIN_VALUE means no action is timed, giving an empty suffix. Otherwise the result
        // looks like " action=<lastAction> latency_ms=35", with latency never negative.
        if (this.actionStartTime == Long.MIN_VALUE) {
            suffix = "";
        } else {
            long latencyMs = Math.max(0L, SystemClock.elapsedRealtime() - this.actionStartTime);
            StringBuilder builder = new StringBuilder().append(" action=").append(this.lastAction).append(" latency_ms=");
            suffix = builder.append(latencyMs).toString();
        }

        return suffix;
    }

    public final void showControls(boolean requestFocus) {
        // Does nothing without current media.
        if (this.currentMedia != null) {
            this.autoPlay2 = true;
            this.audioRow.setVisibility(0);
            this.bottomChrome.setVisibility(0);
            this.updateBottomMargin();
            if (requestFocus) {
                if (!this.menuOpen) {
                    this.menuButton.requestFocus();
                }
            }

            // Auto-hide is scheduled only with the menu closed and wordMode 1. Otherwise any
            // pending hide is cancelled so the controls stay up.
            if (!this.menuOpen && this.wordMode == 1) {
                this.scheduleControlsHide();
            } else {
                this.mainHandler.removeCallbacks(this.controlsHideTask);
            }

        }
    }

    public final void resetPlayback() {
        if (this.player != null) {
            // Both lastErrorCode and cueSequence are incremented on every reset.
            ++this.lastErrorCode;
            this.activeCueIndex = -1;
            this.resetQueuedCueTiming(false);
            this.resetPlaybackState();
            this.lastBufferedMs = -9223372036854775807L;
            this.holdUntilMillis = 0L;
            this.lastSeekMs = Long.MIN_VALUE;
            // Track type 3 is Media3's text type: overrides for it are cleared and it is disabled,
            // so no embedded subtitle track keeps rendering after the reset.
            TrackSelectionParameters parameters = this.player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(3).setTrackTypeDisabled(3, true).build();
            this.player.setTrackSelectionParameters(parameters);
            this.activeCueText = "";
            this.activeCueTranslation = "";
            this.activeCueExtra = "";
            this.translationPending = false;
            this.hasCues = false;
            this.subtitleView.setCues(Collections.emptyList());
            // INVISIBLE (4) keeps the subtitle and status views' layout space, unlike GONE.
            this.subtitleView.setVisibility(4);
            ++this.cueSequence;
            this.durationText.setVisibility(4);
            this.statusText2.setVisibility(4);
            this.reportRemoteState(true);
        }
    }

    public final void applySubtitleLanguages() {
        SubtitleTranslator translator = this.analyticsLogger;
        if (translator != null) {
            String source = SubtitleTranslator.canonicalLanguage(this.sourceLanguage, "auto");
            String target = SubtitleTranslator.canonicalLanguage(this.targetLanguage, "en");
            // A translator is prepared only for a known source language that differs from the
            // target. "auto" or identical languages skip it.
            if (!"auto".equals(source) && !source.equals(target)) {
                translator.translationCache.prepare(source, target);
            }
        }
    }

    public final void showDirectionHint(String key) {
        if (this.demoDpadGuide != null) {
            View highlighted;
            // Each arrow or OK label highlights one icon of the guide. Any other key passes null.
            if ("↑".equals(key)) {
                highlighted = this.checkmarkIcon;
            } else if ("←".equals(key)) {
                highlighted = this.dpadIconRight;
            } else if ("→".equals(key)) {
                highlighted = this.thumbnailView;
            } else if ("↓".equals(key)) {
                highlighted = this.downArrowView;
            } else if ("OK".equals(key)) {
                highlighted = this.centerLabel;
            } else {
                highlighted = null;
            }

            this.highlightSelectedView(highlighted);
            this.demoDpadGuide.animate().cancel();
            // Fading in only when hidden avoids restarting the animation. A visible guide is
            // snapped to full alpha because the cancel above may have stopped a fade partway.
            if (this.demoDpadGuide.getVisibility() != View.VISIBLE) {
                this.demoDpadGuide.setAlpha(0.0F);
                this.demoDpadGuide.setVisibility(View.VISIBLE);
                this.demoDpadGuide.animate().alpha(1.0F).setDuration(180L).start();
            } else {
                this.demoDpadGuide.setAlpha(1.0F);
            }

        }
    }

}
