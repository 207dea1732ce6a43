package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.exoplayer.ExoPlayer;
import app.playback.ExternalPlaybackStore;
import app.tv2.ActionClickListener;
import app.tv2.Analytics;
import app.tv2.ArtworkLoader;
import app.tv2.ChannelItem;
import app.tv2.FlaggedTextPair;
import app.tv2.FocusScrollListener;
import app.tv2.GenericDismissListener;
import app.tv2.LanRemoteServer;
import app.tv2.MediaSource2;
import app.tv2.OwnedCatalog;
import app.tv2.ResumeState;
import app.tv2.StremioItemId;
import app.tv2.TvPlayerTask;
import app.tv2.TvYouTubeSupport;
import app.tv2.VideoMetadata;
import app.util.CommonHelpers;
import com.zenritor.R;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/*
 * This excerpt is one section of TvPlayerActivity, covering intent routing, the
 * premium gate, auto-pause and media-key handling, plus the channel row builder.
 * Members used here but declared in other sections:
 *   public static String describeLaunchSource(Intent intent);
 *   public static String describeSource(MediaSource2 media);
 *   public final void savePlaybackProgress();
 *   public final void handleIntent(Intent intent);
 *   public final void updateSettingsButtonDescription();
 *   public final void setupFocusNavigation();
 *   public final void seekToNextSubtitle();
 *   public final int getGridColumnCount();
 *   public final void readLocalLaunchIntent(Intent intent, MediaSource2 media);
 *   public final void showControls(boolean visible);
 *   public final void reportRemoteState(boolean connected);
 *   public final int dpToPx(int dp);
 *   public final void showLanding();
 *   public final void showPlayer();
 *   public final void flushPending(boolean force);
 *   public final void releasePlayback();
 *   public final void repeatCurrentCue(boolean enabled);
 *   public final void openMedia(MediaSource2 media);
 *   public final void togglePlayback();
 *   public final void resumePlayback();
 */
public final class TvPlayerActivity extends ComponentActivity {
    public ProgressBar loadingProgress;
    public boolean playbackFinished;
    public Button retryButton;
    public StremioItemId pendingStremioContent;
    public ExoPlayer player;
    public ResumeState resumeState;
    public Button settingsButton;
    public MediaSource2 currentMedia;
    public ExternalPlaybackStore settingsStore;
    public androidx.emoji2.text.q_2 youtubeLaunchContext;
    public LanRemoteServer controlsView;
    public int loadedChannelCount;
    public ArtworkLoader artworkLoader;
    public View overlayView;
    public Analytics analytics;
    public GenericDismissListener dismissListener;
    public ImageView thumbnailView;
    public ImageView downArrowView;
    public boolean challengeOpaqueOverride;
    public TextView statusText2;
    public boolean mediaPathOverride;
    public ObjectAnimator fadeAnimator;
    public View errorOverlay;
    public boolean autoPauseEnabled;
    public TextView timeText;
    public TextView titleText;
    public int landingFocusIndex;
    public TextView subtitleText;
    public int gridFocusIndex;
    public long lastProgressSaveMs;
    public boolean controlsVisible;
    public LinearLayout channelSection;
    public TextView hintText;
    public boolean subtitlesVisible;
    public LinearLayout channelRow;
    public TextView speedText;
    public boolean translationVisible;
    public boolean seekInProgress;
    public int pendingFocusIndex;
    public boolean buffering;
    public TextView errorText;
    public String catalogId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList pendingItems = new ArrayList<>();
    public final LinkedHashSet reportedKeys = new LinkedHashSet<>();
    public boolean autoPlay = true;
    public long cueSeekTargetMs = -1L;
    public boolean autoPlay2 = true;
    public FlaggedTextPair qualityMode = FlaggedTextPair.EMPTY;
    public String sourceLanguage = "auto";
    public String mediaUrl = "";
    public boolean hasStoredToken = false;
    public long lastHeartbeatMs = Long.MIN_VALUE;
    public int retryCount = 0;
    public long lastCueWallTimeMs = Long.MIN_VALUE;
    public androidx.emoji2.text.q_2 channelPager;
    public int landingSection;
    public final TvPlayerTask controlsHideTask;
    public final TvPlayerTask pairingTimeoutRunnable;

    /**
     * Routes an incoming intent to YouTube blocking, the premium gate, the landing screen or local
     * playback, and records external sources in the launch history.
     */
    public final void handleIntent2(Intent intent) {
        // YouTube links, in the data or in the extra, are refused outright; the landing screen is
        // shown only if nothing is already playing, so a current video keeps running.
        if (intent != null && (TvYouTubeSupport.isYouTubeUrl(intent.getDataString())
                || TvYouTubeActivity.parseVideoId(intent.getData()) != null
                || TvYouTubeActivity.isValidVideoId(intent.getStringExtra("dualsub_qa_youtube_video_id")))) {
            analytics.track("tv_youtube_blocked", Analytics.params("source", "intent"));
            if (currentMedia == null) showLanding();
            return;
        }
        if (intent != null) {
            String fallbackVideoId = intent.getStringExtra("dualsub_qa_youtube_video_id");
        }
        final String parsedYouTubeId = TvYouTubeActivity.parseVideoId(intent == null ? null : intent.getData());
        if (parsedYouTubeId != null) {
            if (gatePremiumFeature(intent, "youtube_direct")) return;
            String title = intent == null ? "" : intent.getStringExtra("title");
            androidx.emoji2.text.q_2 launchContext = youtubeLaunchContext;
            String launchContextPrimary = launchContext == null ? "" : launchContext.D();
            String launchContextSecondary = launchContext != null ? launchContext.E() : "";
            startActivity(TvYouTubeActivity.createIntent(this, parsedYouTubeId, title,
                    launchContextPrimary, launchContextSecondary));
            analytics.track("tv_youtube_opened", Analytics.params(
                    "launch_source", describeLaunchSource(intent), "event_result", "success"));
            return;
        }
        MediaSource2 media = MediaSource2.fromIntent(intent);
        // These overrides and the pending controls-hide are reset before any branch, so nothing
        // from the previous item leaks into the next one or into the landing screen.
        challengeOpaqueOverride = false;
        mediaPathOverride = false;
        mainHandler.removeCallbacks(controlsHideTask);

        // With no usable media, all playback state is dropped. Only ACTION_VIEW launches count as
        // rejections; other intents just return to landing.
        if (media == null) {
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                // Only the rejection reason is reported, never the rejected payload.
                analytics.track("tv_playback_intent_rejected", Analytics.params(
                        "event_result",
                        "failed",
                        "failure_reason",
                        "unsupported_or_missing_media",
                        "launch_source",
                        describeLaunchSource(intent)));
            }
            currentMedia = null;
            pendingStremioContent = null;
            releasePlayback();
            showLanding();
            return;
        }
        // The gate runs after the null check so the reported feature describes real media.
        if (gatePremiumFeature(intent, describeSource(media))) return;
        // Stored resume state applies only to playable, non-local-stream media with a matching
        // title that has no explicit start and no from-start request. It is cleared after any such
        // launch, matched or not, so it is used at most once.
        if (resumeState != null && MediaSource2.isPlayable(media.uri) && !media.isLocalStreamUrl()) {
            if (media.title.equalsIgnoreCase(MediaSource2.displayName(resumeState.key))
                    && !media.hasStartPosition && !media.fromStart) {
                long resumeAt = resumeState.startMs;
                if (resumeAt > 0L) {
                    media = media.withStartPosition(resumeAt);
                }
            }
            resumeState = null;
        }
        // Progress is saved before releasePlayback so the outgoing item is recorded first.
        savePlaybackProgress();
        releasePlayback();

        final long launchedAt = System.currentTimeMillis();
        SharedPreferences pendingPrefs = (SharedPreferences) settingsStore.prefs;
        long pendingCreatedAt = pendingPrefs.getLong("pending_stremio_created_at", 0L);
        long pendingPosition;
        // The pending position counts only within 300000 ms (five minutes) of its stored time. A
        // launch time earlier than the stored time is also rejected. Example: stored at 1000000
        // and launched at 1250000 gives a 250000 ms gap, which is accepted.
        if (pendingCreatedAt > 0L && launchedAt >= pendingCreatedAt && launchedAt - pendingCreatedAt <= 300000L) {
            pendingPosition = Math.max(0L, pendingPrefs.getLong("pending_stremio_position_ms", 0L));
        } else {
            pendingPosition = 0L;
        }
        ExternalPlaybackStore store = settingsStore;
        SharedPreferences storePrefs = (SharedPreferences) store.prefs;
        long contentCreatedAt = storePrefs.getLong("pending_stremio_created_at", 0L);
        StremioItemId pendingContent = StremioItemId.of(storePrefs.getString("pending_stremio_type", ""),
                storePrefs.getString("pending_stremio_meta_id", ""), storePrefs.getString("pending_stremio_video_id", ""),
                storePrefs.getString("pending_stremio_title", ""));
        // The pending keys are read before this clear. The clear happens whether or not the item
        // turns out to be valid, so a pending item is consumed by the first launch that reads it.
        store.clearPendingStremio();
        // Pending Stremio content is only honoured within five minutes of being stored.
        if (pendingContent == null || contentCreatedAt <= 0L || launchedAt < contentCreatedAt
                || launchedAt - contentCreatedAt > 300000L) {
            pendingContent = null;
        }
        // Pending content is kept only for local stream URLs or launches from that calling
        // package. Using equals on the literal is null-safe when there is no calling package.
        if (!media.isLocalStreamUrl() && !"com.stremio.one".equals(getCallingPackage())) {
            pendingContent = null;
        }
        pendingStremioContent = pendingContent;
        // A surviving pending position replaces any start set from resume state above.
        if (pendingContent != null && pendingPosition > 0L) {
            // Resume the pending Stremio item from its stored position.
            media = media.withStartPosition(pendingPosition);
        }
        Uri externalUri = media.uri;
        readLocalLaunchIntent(intent, media);
        // Cleared on every launch so a previous catalog id never carries over; it is set again
        // only on an exact match.
        catalogId = "";

        // Detect owned catalog videos
        String catalogVideoId = intent != null ? intent.getStringExtra("dualsub_owned_catalog_id") : null;
        // Both the id and the media URL must match a catalog entry. Any failure loading the
        // catalog just plays the item as non-catalog.
        if (catalogVideoId != null) {
            try {
                List<VideoMetadata> ownedCatalog = OwnedCatalog.loadCatalog(this);
                VideoMetadata match = null;
                for (VideoMetadata entry : ownedCatalog) {
                    if (entry.videoId.equals(catalogVideoId)) {
                        match = entry;
                        break;
                    }
                }
                if (match != null && match.mediaUrl.equals(externalUri.toString())) {
                    catalogId = match.videoId;
                    sourceLanguage = "en";
                    analytics.track("tv_catalog_playback_started",
                            Analytics.params("catalog_video_id", catalogId, "topic", match.topic));
                }
            } catch (Exception ignored) {
            }
        }

        currentMedia = media;

        // Last-source and history records are written only when mediaUrl is empty.
        if (mediaUrl.isEmpty()) {
            // Both grant bits must be present, not just one. A failed take is ignored and playback
            // goes on with whatever access the intent granted.
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(externalUri.getScheme())
                    && intent != null
                    && (intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)) == (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)) {
                try {
                    getContentResolver().takePersistableUriPermission(
                            externalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
            StremioItemId savedContent = pendingStremioContent;
            long createdAt = System.currentTimeMillis();
            SharedPreferences prefs = (SharedPreferences) settingsStore.prefs;
            String cacheKey = media.cacheKey;
            String mimeType = media.mimeType;
            String title = media.title;
            if (MediaSource2.isPlayable(externalUri)) {
                // Remember the most recent external source.
                SharedPreferences.Editor editor = prefs.edit().putString("last_external_uri", externalUri.toString())
                        .putString("last_external_title", title)
                        .putString("last_external_mime", mimeType == null ? "" : mimeType)
                        .putString("last_external_media_key", cacheKey)
                        .putBoolean("last_external_source_slow", false)
                        .putLong("last_external_created_at", Math.max(0L, createdAt));
                // With no Stremio item, stale content keys from an earlier source are removed so
                // they don't attach to this URI.
                if (savedContent == null) {
                    editor.remove("last_external_content_type").remove("last_external_meta_id")
                            .remove("last_external_video_id").remove("last_external_content_title");
                } else {
                    editor.putString("last_external_content_type", savedContent.contentType)
                            .putString("last_external_meta_id", savedContent.metaId)
                            .putString("last_external_video_id", savedContent.videoId)
                            .putString("last_external_content_title", savedContent.title);
                }
                editor.apply();

                // Move this source to the front of the history and keep at most 12 entries.
                String historyKey = ExternalPlaybackStore.normalizeHistoryKey(cacheKey);
                if (!historyKey.isEmpty()) {
                    ArrayList<String> historyOrder = ExternalPlaybackStore.parseHistoryOrder(
                            prefs.getString("external_history_order", ""));
                    String normalizedKey = ExternalPlaybackStore.normalizeHistoryKey(historyKey);
                    if (!normalizedKey.isEmpty()) {
                        // Remove-then-insert deduplicates. Example: [b, a, c] with a becomes [a,
                        // b, c]; a new key d becomes [d, b, a, c].
                        historyOrder.remove(normalizedKey);
                        historyOrder.add(0, normalizedKey);
                    }
                    // Only the newest 12 keys are kept. The current key is always at index 0, so
                    // it is never trimmed.
                    int limit = Math.max(1, 12);
                    // Copied out of the subList view so later changes to historyOrder cannot
                    // affect it.
                    ArrayList<String> keptKeys = new ArrayList<>(historyOrder.subList(0, Math.min(limit, historyOrder.size())));
                    SharedPreferences.Editor historyEditor = prefs.edit()
                            .putString(ExternalPlaybackStore.historyPrefKey(historyKey, "uri"), externalUri.toString())
                            .putString(ExternalPlaybackStore.historyPrefKey(historyKey, "title"), title)
                            .putString(ExternalPlaybackStore.historyPrefKey(historyKey, "mime"), mimeType == null ? "" : mimeType)
                            .putBoolean(ExternalPlaybackStore.historyPrefKey(historyKey, "source_slow"), false)
                            .putLong(ExternalPlaybackStore.historyPrefKey(historyKey, "created_at"), Math.max(0L, createdAt));
                    StringBuilder joinedOrder = new StringBuilder();
                    for (int i = 0; i < keptKeys.size(); i++) {
                        if (i > 0) {
                            joinedOrder.append(",");
                        }
                        joinedOrder.append(keptKeys.get(i));
                    }
                    historyEditor = historyEditor.putString("external_history_order", joinedOrder.toString());
                    if (savedContent == null) {
                        historyEditor.remove(ExternalPlaybackStore.historyPrefKey(historyKey, "content_type"))
                                .remove(ExternalPlaybackStore.historyPrefKey(historyKey, "meta_id"))
                                .remove(ExternalPlaybackStore.historyPrefKey(historyKey, "video_id"))
                                .remove(ExternalPlaybackStore.historyPrefKey(historyKey, "content_title"));
                    } else {
                        historyEditor.putString(ExternalPlaybackStore.historyPrefKey(historyKey, "content_type"), savedContent.contentType)
                                .putString(ExternalPlaybackStore.historyPrefKey(historyKey, "meta_id"), savedContent.metaId)
                                .putString(ExternalPlaybackStore.historyPrefKey(historyKey, "video_id"), savedContent.videoId)
                                .putString(ExternalPlaybackStore.historyPrefKey(historyKey, "content_title"), savedContent.title);
                    }
                    // Drop entries that fell out of the kept history.
                    ArrayList<String> previousOrder = ExternalPlaybackStore.parseHistoryOrder(
                            prefs.getString("external_history_order", ""));
                    // The previous order is read from prefs before historyEditor.apply, so it is
                    // still the old order. Any old key that fell past the limit has its entry
                    // removed in the same edit.
                    for (String previousKey : previousOrder) {
                        if (!keptKeys.contains(previousKey)) {
                            ExternalPlaybackStore.removeHistoryEntry(historyEditor, previousKey);
                        }
                    }
                    historyEditor.apply();
                }
            }
        }
        playbackFinished = false;
        showPlayer();
        openMedia(media);
    }

    /**
     * Returns false when a stored token exists. Otherwise it reports the prompt, passes the intent
     * to handleIntent and returns true so the caller stops.
     */
    public final boolean gatePremiumFeature(Intent intent, String feature) {
        if (hasStoredToken) return false;
        analytics.track("tv_premium_gate_prompted", Analytics.params(
                "feature", feature,
                "landing_section", CommonHelpers.landingSectionName(landingSection).toLowerCase(Locale.US)));
        handleIntent(intent);
        return true;
    }

    public final void toggleAutoPause(boolean fromTvSettings) {
        // Flips the flag and persists the new value before notifying the remote side.
        boolean enabled = autoPauseEnabled ^= true;
        ((SharedPreferences) settingsStore.prefs).edit().putBoolean("auto_pause", enabled).apply();
        reportRemoteState(true);
        // Turning auto-pause off forces flushPending; turning it on does not call it.
        if (!autoPauseEnabled) {
            flushPending(true);
        }
        updateSettingsButtonDescription();
        Log.i("DualSubTvPlayer", "auto_pause enabled=" + autoPauseEnabled);
        analytics.track("tv_auto_pause_changed", Analytics.params(
                "enabled", autoPauseEnabled,
                "control_origin", fromTvSettings ? "tv_settings" : "mobile_companion"));
        // Controls are shown only for changes made on the TV.
        if (fromTvSettings) {
            showControls(true);
        }
    }

    // Adds the next batch of up to 12 channels to the channel row.
    public final void appendChannelBatch() {
        // Adds at most 12 cards per call, clamped to the list size. Once every channel is loaded,
        // no views are added and only visibility and focus are refreshed.
        int end = Math.min(loadedChannelCount + 12, ((List) channelPager.n_3).size());
        for (int index = loadedChannelCount; index < end; index++) {
            ChannelItem channel = (ChannelItem) ((List) channelPager.n_3).get(index);
            View view = LayoutInflater.from(this).inflate(R.layout.view_tv_youtube_channel, channelRow, false);
            ImageView artworkView = (ImageView) view.findViewById(R.id.youtube_channel_artwork);
            TextView initialView = (TextView) view.findViewById(R.id.youtube_channel_initial);
            TextView titleView = (TextView) view.findViewById(R.id.youtube_channel_title);
            // Each card gets a generated id so setupFocusNavigation can link cards across batches.
            view.setId(View.generateViewId());
            String channelId = channel.channelId;
            String title = channel.title;
            titleView.setText(title);
            // An empty title shows "?". Locale.ROOT keeps the initial independent of the device
            // locale.
            initialView.setText(title.isEmpty() ? "?" : title.substring(0, 1).toUpperCase(Locale.ROOT));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(getGridColumnCount(), dpToPx(112));
            params.setMarginEnd(dpToPx(12));
            view.setLayoutParams(params);
            view.setContentDescription(title);
            view.setOnClickListener(new ActionClickListener(this, channel, 1));
            artworkView.setTag(channelId);
            artworkLoader.load(CommonHelpers.concat("channel:", channelId), channel.artworkUrl,
                    new androidx.media3.exoplayer.hls.a_2(channel, artworkView, initialView, 13));
            view.setOnFocusChangeListener(new FocusScrollListener(this, index, 1));
            channelRow.addView(view);
        }
        loadedChannelCount = end;
        // The section stays hidden while no channels have been loaded.
        channelSection.setVisibility(end <= 0 ? View.GONE : View.VISIBLE);
        setupFocusNavigation();
    }

    /**
     * Dispatches a media key, dropping a repeat of the same key that arrives within 300 ms. Here
     * retryCount holds the last handled key code and lastHeartbeatMs its time.
     */
    public final void handleMediaKey(int keyCode, String source) {
        final long now = SystemClock.elapsedRealtime();
        // Long.MIN_VALUE means no key has been handled yet. Dropped repeats do not update the
        // time. Example: handled at 1000; the same key at 1250 is ignored; at 1300 it is handled.
        if (keyCode == retryCount && lastHeartbeatMs != Long.MIN_VALUE
                && now >= lastHeartbeatMs
                && now - lastHeartbeatMs < 300) {
            Log.i("DualSubTvPlayer", "media_key_duplicate_ignored key=" + keyCode + " source=" + source);
            return;
        }
        retryCount = keyCode;
        lastHeartbeatMs = now;
        Log.i("DualSubTvPlayer", "media_key_handled key=" + keyCode + " source=" + source);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayback();
            case KeyEvent.KEYCODE_MEDIA_REWIND -> repeatCurrentCue(true);
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> seekToNextSubtitle();
            case KeyEvent.KEYCODE_MEDIA_PLAY -> resumePlayback();
            // A pause arriving before a player exists does nothing.
            case KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (player != null) player.pause();
            }
        }
    }
}
