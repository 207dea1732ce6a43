package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.f0_2;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.SubtitleView;
import com.google.common.collect.UnmodifiableListIterator;
import com.zenritor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import actions.ActionHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playback.ActivityResultHandler;
import app.tv2.Analytics;
import playback.AutoPauseState;
import playback.FilterKeys;
import playback.FocusKeyListener;
import playback.GridItemKeyListener;
import app.tv2.LanRemoteServer;
import playback.PageButtonClickListener;
import playback.PagerKeyListener;
import playback.PlaybackHelper;
import playback.PlayerRunnable;
import playback.RecommendedVideo;
import playback.SubtitleCue;
import app.tv2.TrackChangeRearmTask;
import app.tv2.TrackChoice;
import app.tv2.TvPlayerTask;
import playback.TvSettings;
import playback.YoutubeChannel;

import app.playback.ExternalPlaybackStore;

import sync.SyncOffsets;

import tasks.RefreshTask;

import text.StringConcat;

import app.util.CommonHelpers;

public final class TvPlayerActivity extends ComponentActivity {
    /**
     * Delays for the three re-arm tasks posted by selectTrack, in attempt order.
     */
    public static final long[] REARM_DELAYS_MS = {180L, 520L, 1050L};
    public View recentFallbackFocusView;
    public boolean resumeOnStart;
    public Button libraryTabButton;
    public Button youtubeTabButton;
    public Button recentTabButton;
    public ImageButton youtubeSearchButton;
    public Button recFilter1Button;
    public Button recFilter2Button;
    public Button secondaryButton;
    public Button recFilter3Button;
    public Button tertiaryButton;
    public Button recFilter4Button;
    public ExoPlayer player;
    public Button recFilter5Button;
    public MediaSession mediaSession;
    public Button recFilter6Button;
    public PlaybackHelper playbackHelper;
    public EditText youtubeSearchInput;
    public ExternalPlaybackStore externalPlaybackStore;
    public TextView youtubeResultsTitle;
    public TextView youtubeResultsSubtitle;
    public TvSettings tvSettings;
    public androidx.emoji2.text.q_2 youtubeLibraryCache;
    public int renderGeneration;
    public LinearLayout youtubeHeaderRow;
    public int renderedCount;
    public LanRemoteServer lanRemoteServer;
    public int renderEnd;
    public LinearLayout youtubeFilterRow;
    public boolean youtubeRestoreMode;
    public boolean renderingBatch;
    public boolean youtubeFocusPending;
    public View overlayView;
    public long trackChangeStableUntilMs;
    public Analytics analytics;
    public int trackChangeGeneration;
    public ImageView posterImage;
    public PlayerRunnable pendingCueTask;
    public boolean hasActiveCue;
    public SubtitleView subtitleView;
    public ObjectAnimator pulseAnimator;
    public boolean autoSubtitleSelected;
    public boolean autoSubtitleConfirmed;
    public LinearLayout controlsLayout;
    public ImageView coverImage;
    public boolean autoPauseEnabled;
    public LinearLayout libraryTabContent;
    public TextView dictionaryWordText;
    public LinearLayout youtubeTabContent;
    public TextView dictionaryDefinitionText;
    public LinearLayout recentTabContent;
    public TextView dictionaryExampleText;
    public TextView primaryCaptionText;
    public int pendingSeekCount;
    public LinearLayout youtubeChannelList;
    public TextView secondaryCaptionText;
    public LinearLayout libraryList;
    public LinearLayout youtubeVideoList;
    public LinearLayout dictionaryPanel;
    public boolean controlsVisible;
    public LinearLayout youtubeRecommendedSection;
    public LinearLayout youtubeSubscriptionsGrid;
    public boolean seekInProgress;
    public LinearLayout youtubeChannelSection;
    public LinearLayout youtubeChannelsGrid;
    public TextView statusText;
    public boolean subtitlesReady;
    public boolean translationPending;
    public int youtubePage;
    public LinearLayout youtubeSearchSection;
    public TextView titleText;
    public int youtubeGridPage;
    public View youtubeFilterBar;
    public TextView positionText;
    public int subtitleVersion;
    public LinearLayout youtubeFilterButtons;
    public TextView durationText;
    public LinearLayout recentList;
    public boolean translationShown;
    public TextView hintText;
    public final ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new f0_2(2), new ActivityResultHandler(this, 6));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single-thread executor runs its tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList subtitleCues = new ArrayList<>();
    public final ArrayList channelVideos = new ArrayList<>();
    public final ArrayList searchResults = new ArrayList<>();
    public final ArrayList recommendedVideos = new ArrayList<>();
    public final ArrayList youtubeGridVideos = new ArrayList<>();
    /**
     * Keeps words in insertion order and drops duplicates.
     */
    public final LinkedHashSet savedWords = new LinkedHashSet<>();
    public final AutoPauseState autoPauseState = new AutoPauseState();
    public final ActionHolder actionHolder = new ActionHolder(19, false);
    public final ArrayList wordTokens = new ArrayList<>();
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    /**
     * This is Long.MIN_VALUE + 1, the value Media3 uses for an unset time. It marks that no cue is
     * current.
     */
    public long currentCueStartMs = -9223372036854775807L;
    public String currentCueText = "";
    public String currentTranslation = "";
    public String currentCueKey = "";
    public int wordMode = 1;
    public int selectedWordIndex = -1;
    public boolean firstLaunch = true;
    public String pendingVideoId = "";
    public String selectedWord = "";
    public String subtitleLanguage = "auto";
    public String studyLanguage = "en";
    public String lastTranslatedText = "";
    public String lastTranslation = "";
    public boolean periodicSyncEnabled = false;
    public long autoPauseCueStartMs = -9223372036854775807L;
    public int autoPauseCueIndex = -1;
    public long autoSubtitleSelectedAtMs = -9223372036854775807L;
    public String autoSubtitleLanguage = "";
    public int retryAttempts = 0;
    public long resumeRequestedAtMs = Long.MIN_VALUE;
    public String resumeRequestSource = "";
    public long audioTrackChangeUntilMs = Long.MIN_VALUE;
    public long lastSeekAtMs = Long.MIN_VALUE;
    public androidx.emoji2.text.q_2 youtubeLibrary;
    public int libraryTab;
    public String savedChannelId;
    public String savedChannelTitle;
    public String savedChannelThumbnail;
    public String savedSearchQuery;
    public int recommendationFilter;
    public final RefreshTask recommendationRefreshTask;
    public final TvPlayerTask playerTask;
    public long lastPeriodicSyncMs;

    public final void updateYoutubePageIndicator() {
        TvPagedGridLayout layout = currentYoutubeGrid();
        int itemCount = gridItemCount(layout);
        int pageSize = layout.itemsPerPage();
        View focusedChild = layout.getFocusedChild();
        if (focusedChild != null) {
            youtubeGridPage = layout.indexOfChild(focusedChild) / pageSize;
        }
        // The page is clamped to the last existing page. With 17 items and 8 per page, the last
        // index is 16 / 8 = 2. With 0 items, (-1) / 8 truncates to 0. itemsPerPage must be
        // positive or these divisions throw.
        youtubeGridPage = Math.min(youtubeGridPage, Math.max(0, (itemCount - 1) / pageSize));
        ((TextView) findViewById(R.id.landing_youtube_page_number))
                .setText(getString(R.string.youtube_page_number, Integer.valueOf(youtubeGridPage + 1),
                Integer.valueOf(Math.max(1, (itemCount + pageSize - 1) / pageSize))));
        // 0 is VISIBLE and 8 is GONE. The pager is hidden when the grid is empty.
        findViewById(R.id.landing_youtube_pager).setVisibility(itemCount > 0 ? 0 : 8);
        findViewById(R.id.landing_youtube_previous).setEnabled(youtubeGridPage > 0);
        // Next stays enabled while another page exists. On page 1 with 8 per page and 17 items, 16
        // < 17, so it is enabled.
        findViewById(R.id.landing_youtube_next).setEnabled((youtubeGridPage + 1) * pageSize < itemCount);
    }

    public final JSONArray tracksToJson(int trackType) throws JSONException {
        JSONArray array = new JSONArray();
        Player player = this.player;
        if (player != null) {
            // Each entry's index is its position in listTracks, the same index selectTrackRemotely
            // accepts. Without a player the array is empty.
            ArrayList list = listTracks(player.getCurrentTracks(), trackType);
            for (int index = 0; index < list.size(); index++) {
                TrackChoice track = (TrackChoice) list.get(index);
                array.put(new JSONObject().put("index", index).put("label", track.label).put("language", track.language)
                        .put("selected", track.selected));
            }
        }
        return array;
    }

    public final void loadMoreVideosIfNeeded(int position) {
        if (!renderingBatch) {
            int rendered = renderedCount;
            ArrayList list = youtubeGridVideos;
            if (rendered < list.size()) {
                int start = renderedCount;
                // The next 8 items are rendered once the focused position comes within 8 of the
                // rendered count. With 16 rendered, position 8 triggers rendering of 16..24,
                // capped at the list size. renderingBatch blocks a second batch until the first
                // ends.
                if (position >= start - 8) {
                    start += 8;
                    // renderEnd records where this batch stops, and the render generation is
                    // passed along with it.
                    int end = renderEnd = Math.min(start, list.size());
                    renderingBatch = true;
                    renderVideoBatch(list, renderedCount, end, renderGeneration);
                }
            }
        }
    }

    public final void seekToCue(long positionMs, boolean fromUser) {
        Player player = this.player;
        if (player == null) {
            return;
        }
        // Whether to resume is decided before the hold is released, so a player that is only
        // auto-paused still counts as playing after the seek.
        boolean resume = player.getPlayWhenReady() || autoPauseState.active;
        setAutoPauseHold(false);
        updateSeekPosition(positionMs);
        performSeek(positionMs, resume, fromUser);
    }

    public final void cancelPendingCueTask() {
        PlayerRunnable task = this.pendingCueTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
            this.pendingCueTask = null;
        }
        // Clears the pending action even when there was no task to remove.
        actionHolder.pending = null;
    }

    // Moves focus along the explicit up/down focus ids for D-pad up (19) and down (20).
    public final boolean handleVerticalFocusKey(View view, int keyCode, KeyEvent event) {
        // Only key-down (action 0) moves focus. Key-up returns false and is left to default
        // handling.
        if (event.getAction() != 0) {
            return false;
        }
        int nextFocusId;
        if (keyCode == 19) {
            nextFocusId = view.getNextFocusUpId();
        } else if (keyCode == 20) {
            nextFocusId = view.getNextFocusDownId();
        } else {
            nextFocusId = -1;
        }
        View target;
        if (nextFocusId == -1) {
            target = null;
        } else {
            target = findViewById(nextFocusId);
        }
        // The move is consumed only when the target is shown and actually takes focus. Otherwise
        // default handling proceeds.
        return target != null && target.isShown() && target.requestFocus();
    }

    public final void selectLibraryTab(int tab, boolean requestFocus) {
        boolean recentSelected = true;
        // Requests for the YouTube tab fall back to the library tab.
        if (tab == 2) {
            tab = 1;
        }
        this.libraryTab = tab;
        if (tab != 2) {
            youtubeFocusPending = false;
        }
        boolean librarySelected;
        if (tab == 1) {
            librarySelected = true;
        } else {
            librarySelected = false;
        }
        boolean youtubeSelected;
        if (tab == 2) {
            youtubeSelected = true;
        } else {
            youtubeSelected = false;
        }
        if (tab != 3) {
            recentSelected = false;
        }
        // 0 is VISIBLE and 8 is GONE. Exactly one tab's content is visible for tabs 1 and 3.
        libraryTabContent.setVisibility(librarySelected ? 0 : 8);
        youtubeTabContent.setVisibility(youtubeSelected ? 0 : 8);
        recentTabContent.setVisibility(recentSelected ? 0 : 8);
        libraryTabButton.setSelected(librarySelected);
        youtubeTabButton.setSelected(youtubeSelected);
        recentTabButton.setSelected(recentSelected);
        if (youtubeSelected && youtubeChannelList.getChildCount() == 0 && youtubeVideoList.getChildCount() == 0
                && youtubeRestoreMode) {
            if (!savedChannelId.isEmpty()) {
                openYoutubeChannel(new YoutubeChannel(savedChannelId,
                        savedChannelTitle.isEmpty() ? getString(R.string.youtube_your_channels) : savedChannelTitle,
                        savedChannelThumbnail));
                channelVideos.isEmpty();
            } else if (!savedSearchQuery.isEmpty()) {
                String query = savedSearchQuery;
                youtubeSearchInput.setText(query);
                ArrayList list = searchResults;
                if (!list.isEmpty()) {
                    youtubeRecommendedSection.setVisibility(8);
                    youtubeChannelSection.setVisibility(8);
                    youtubeSearchSection.setVisibility(0);
                    youtubeResultsTitle.setText(getString(R.string.youtube_search_results, query));
                    youtubeResultsSubtitle.setText(R.string.youtube_search_results_subtitle);
                    showYoutubeVideos(list);
                }
            }
        }
        if (recentSelected) {
            loadRecentItems();
        }
        updateTabButtons();
        refreshLibraryHeader();
        RefreshTask refreshTask = this.recommendationRefreshTask;
        Handler handler = mainHandler;
        if (youtubeSelected) {
            handler.removeCallbacks(refreshTask);
        } else {
            handler.removeCallbacks(refreshTask);
        }
        analytics.logEvent("tv_library_tab_selected",
                Analytics.params("tab", CommonHelpers.tabName(tab).toLowerCase(Locale.ROOT)));
        if (!requestFocus) {
            return;
        }
        if (librarySelected) {
            focusLibraryTab();
            return;
        }
        if (youtubeSelected) {
            focusYoutubeTab();
            return;
        }
        // On the recent tab, focus goes to the first item's open button when it exists. Otherwise
        // it goes to the fallback view.
        if (recentList.getChildCount() > 0) {
            View firstChild = recentList.getChildAt(0);
            View openButton;
            if (firstChild == null) {
                openButton = null;
            } else {
                openButton = firstChild.findViewById(R.id.recent_open);
            }
            if (openButton != null) {
                openButton.requestFocus();
                return;
            }
            recentFallbackFocusView.requestFocus();
            return;
        }
        recentFallbackFocusView.requestFocus();
    }

    // Runs the periodic sync at most once every 30 seconds.
    public final void maybeRunPeriodicSync() {
        if (periodicSyncEnabled) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long lastSync = this.lastPeriodicSyncMs;
            // Long.MIN_VALUE marks that no sync has run yet. It is tested on its own because
            // subtracting it from the clock would overflow.
            if (lastSync == Long.MIN_VALUE || elapsedRealtime - lastSync >= 30000L) {
                this.lastPeriodicSyncMs = elapsedRealtime;
                runPeriodicSync();
                return;
            }
        }
    }

    public final void moveWordSelection(int step) {
        ArrayList tokens = wordTokens;
        if (tokens.isEmpty()) {
            return;
        }
        int size = tokens.size();
        // Moves with wraparound. With 5 tokens, index 0 and step -1 give 4. With no selection (-1)
        // and step +1 the result is 0. This holds only while the step is no larger than the size.
        selectedWordIndex = (selectedWordIndex + step + size) % size;
        renderWordSelection();
    }

    public final void selectTrackRemotely(int trackType, int index) {
        Player player = this.player;
        if (player == null) {
            return;
        }
        // Type 3 is Media3's text type and 1 is audio. A negative subtitle index turns subtitles
        // off. Any other out-of-range index is logged and ignored.
        if (trackType == 3 && index < 0) {
            disableSubtitles();
            return;
        }
        ArrayList list = listTracks(player.getCurrentTracks(), trackType);
        if (index >= 0 && index < list.size()) {
            selectTrack((TrackChoice) list.get(index), trackType, false);
            return;
        }
        Log.w("DualSubTvPlayer", "remote_track_selection_ignored type=" + trackType + " index=" + index + " count=" + list.size());
    }

    public final void setupYoutubeFocus() {
        if (youtubeSearchInput != null && youtubeSearchButton != null) {
            refreshYoutubeSearchBar();
            int page = this.youtubePage;
            // Page 1 maps to the channels tab, 2 to subscriptions, and any other value to
            // recommended.
            View pageButton = findViewById(page == 1 ? R.id.landing_youtube_channels_page
                    : page == 2 ? R.id.landing_youtube_subscriptions_page : R.id.landing_youtube_recommended_page);
            TvPagedGridLayout layout = currentYoutubeGrid();
            layout.onPageChanged = new PlayerRunnable(this, 18);
            int pageSize = layout.itemsPerPage();
            View searchInput = youtubeSearchInput;
            int childCount = layout.getChildCount();
            int index = 0;
            // Down from the search box goes to the first grid item, or to the page tab when the
            // grid is empty. The search button follows the same target.
            searchInput.setNextFocusDownId(childCount > 0 ? layout.getChildAt(0).getId() : pageButton.getId());
            youtubeSearchButton.setNextFocusDownId(youtubeSearchInput.getNextFocusDownId());
            youtubeSearchButton.setOnKeyListener(new FocusKeyListener(this, 3));
            boolean focusFilters;
            // Focus goes to the filters first only on page 0 when the filter bar is visible (0 is
            // VISIBLE) and restore mode is off.
            if (!youtubeRestoreMode && this.youtubePage == 0 && youtubeFilterBar.getVisibility() == 0) {
                focusFilters = true;
            } else {
                focusFilters = false;
            }
            View downTarget = focusFilters ? firstFilterButton()
                    : layout.getChildCount() > 0 ? layout.getChildAt(0) : pageButton;
            int[] pageIds = {R.id.landing_youtube_recommended_page, R.id.landing_youtube_channels_page,
                    R.id.landing_youtube_subscriptions_page};
            for (int i = 0; i < 3; i++) {
                View pageTab = findViewById(pageIds[i]);
                pageTab.setNextFocusUpId(R.id.landing_youtube_tab);
                pageTab.setNextFocusDownId(downTarget.getId());
                pageTab.setOnKeyListener(new FocusKeyListener(this, 3));
            }
            for (int i = 0; i < youtubeFilterButtons.getChildCount(); i++) {
                View childAt = youtubeFilterButtons.getChildAt(i);
                childAt.setNextFocusUpId(pageButton.getId());
                // Filter button i points down to grid child i, limited to child 3 and to the last
                // child. With an empty grid it points to itself, so focus stays put.
                childAt.setNextFocusDownId(layout.getChildCount() > 0
                        ? layout.getChildAt(Math.min(i, Math.min(3, layout.getChildCount() - 1))).getId()
                        : childAt.getId());
                childAt.setOnKeyListener(new FocusKeyListener(this, 3));
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                View childAt = layout.getChildAt(i);
                // Grid children need real ids because the focus links above refer to them. -1 is
                // View.NO_ID.
                if (childAt.getId() == -1) {
                    childAt.setId(View.generateViewId());
                }
                childAt.setOnKeyListener(new GridItemKeyListener(this, i, pageSize, focusFilters, pageButton, layout));
            }
            findViewById(R.id.landing_youtube_previous)
                    .setOnClickListener(new PageButtonClickListener(this, layout, pageSize, 0));
            findViewById(R.id.landing_youtube_next)
                    .setOnClickListener(new PageButtonClickListener(this, layout, pageSize, 1));
            int[] pagerIds = {R.id.landing_youtube_previous, R.id.landing_youtube_next};
            for (; index < 2; index++) {
                findViewById(pagerIds[index]).setOnKeyListener(new PagerKeyListener(this, layout, pageSize));
            }
            updateYoutubePageIndicator();
            // Posted so it runs after the views just wired up have gone through layout.
            youtubeTabContent.post(new PlayerRunnable(this, 0));
        }
    }

    public final void closeDictionary() {
        // Mode 1 is left unchanged. Any other mode becomes 2, the panel is hidden and the
        // selection is redrawn.
        if (wordMode == 1) {
            return;
        }
        wordMode = 2;
        dictionaryPanel.setVisibility(8);
        renderWordSelection();
        analytics.logEvent("tv_word_dictionary_closed", Analytics.params("selected_word_length", selectedWord.length()));
    }

    public final void nextSubtitle() {
        if (player == null) {
            return;
        }
        recordRemoteAction("next_subtitle");
        boolean autoPaused = autoPauseState.active;
        long fallbackPosition = 0L;
        // While auto-paused, this key resumes playback instead of skipping ahead. The request time
        // and source are recorded first.
        if (autoPaused) {
            resumeRequestedAtMs = SystemClock.elapsedRealtime();
            resumeRequestSource = "remote_right";
            StringBuilder builder = new StringBuilder("playback_resume_requested action=remote_right position_ms=");
            Player player = this.player;
            Log.i("DualSubTvPlayer", builder.append(player != null ? player.getCurrentPosition() : fallbackPosition).toString());
            resumePlayback();
            updatePlayPauseButton();
            showControls(true);
            return;
        }
        long currentPosition = player.getCurrentPosition();
        ArrayList list = subtitleCues;
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object item = list.get(i);
            i++;
            long startMs = ((SubtitleCue) item).startMs;
            // Only a cue starting more than 500 ms after the current position counts. At 10000 ms,
            // a cue at 10400 is skipped and one at 10600 is chosen. The first match in list order
            // wins, so the cues must be in start order.
            if (startMs > 500L + currentPosition) {
                long target = Math.max(0L, startMs);
                Log.i("DualSubTvPlayer",
                        CommonHelpers.longBuilder(target, "next_subtitle target_ms=", " from_ms=").append(currentPosition).toString());
                seekToCue(target, true);
                return;
            }
        }
        // No later cue exists, so playback is held and set to wait for the next cue to arrive.
        setAutoPauseHold(true);
        armNextCueWait();
        updatePlayPauseButton();
        Log.i("DualSubTvPlayer", "next_subtitle_wait_for_cue from_ms=" + currentPosition);
        showControls(true);
    }

    public final void selectTrack(TrackChoice track, int trackType, boolean automatic) {
        if (player != null) {
            // Bumping the generation before anything else gives this change a number that differs
            // from every earlier change. The re-arm tasks posted below are tagged with it.
            int generation = trackChangeGeneration + 1;
            trackChangeGeneration = generation;
            autoPauseCueIndex = -1;
            boolean isAudio;
            if (trackType == 1) {
                isAudio = true;
            } else {
                isAudio = false;
            }
            setAutoPauseHold(isAudio);
            clearPendingCueTimers();
            autoPauseCueStartMs = -9223372036854775807L;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long stableUntil = trackChangeStableUntilMs;
            // Each track change holds the window open for 1300 ms. The max keeps a later deadline
            // from an earlier change: if one still runs to 2000 ms and now plus 1300 is 1500, 2000
            // is kept.
            long settleUntil = elapsedRealtime + 1300L;
            trackChangeStableUntilMs = Math.max(stableUntil, settleUntil);
            // Only an audio change sets its own deadline. A subtitle change resets it to
            // Long.MIN_VALUE.
            audioTrackChangeUntilMs = !isAudio ? Long.MIN_VALUE : settleUntil;
            Log.i("DualSubTvPlayer",
                    StringConcat.builder("track_change_auto_pause_stabilizing generation=", generation, " type=")
                    .append(trackType == 1 ? "audio" : "subtitle").append(" auto_pause=").append(autoPauseEnabled).toString());
            TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
            // Old overrides of this type are cleared and the type is re-enabled before the new
            // override is added. This brings back a type that had been disabled, such as subtitles
            // after disableSubtitles.
            builder.clearOverridesOfType(trackType);
            builder.setTrackTypeDisabled(trackType, false);
            builder.addOverride(new TrackSelectionOverride(track.group.getMediaTrackGroup(), track.trackIndex));
            player.setTrackSelectionParameters(builder.build());
            // Three re-arm tasks fire at 180, 520 and 1050 ms, all inside the 1300 ms settle
            // window set above. Each task carries this call's generation, and the loop bound must
            // stay equal to the length of REARM_DELAYS_MS.
            for (int attempt = 0; attempt < 3; attempt++) {
                TrackChangeRearmTask rearmTask = new TrackChangeRearmTask(this, generation, trackType, attempt);
                long delay = REARM_DELAYS_MS[attempt];
                mainHandler.postDelayed(rearmTask, delay);
            }
            analytics.logEvent("tv_track_selected",
                    Analytics.params("track_type", trackType == 1 ? "audio" : "subtitle", "track_language", track.language,
                    "selection_mode", automatic ? "automatic" : "manual"));
            if (trackType == 3) {
                // An automatic pick is remembered. A manual pick forgets any earlier automatic
                // choice, so it is not treated as auto-selected later.
                if (automatic) {
                    rememberAutoSubtitle(track);
                } else {
                    autoSubtitleSelected = false;
                    autoSubtitleConfirmed = false;
                    autoSubtitleSelectedAtMs = -9223372036854775807L;
                    autoSubtitleLanguage = "";
                }
                subtitleLanguage = track.language;
                reloadSubtitles();
                if (wordMode != 1) {
                    refreshWordMode(false);
                }
                // Cue state from the previous subtitle track is wiped so its text is never shown
                // under the new language. Visibility 4 is INVISIBLE, so the caption views keep
                // their layout space while empty.
                currentCueText = "";
                currentTranslation = "";
                currentCueKey = "";
                hasActiveCue = false;
                currentCueStartMs = -9223372036854775807L;
                translationShown = false;
                subtitleView.setCues(Collections.EMPTY_LIST);
                subtitleView.setVisibility(4);
                subtitleVersion++;
                this.primaryCaptionText.setVisibility(4);
                secondaryCaptionText.setVisibility(4);
                refreshSubtitleDisplay(true);
            }
        }
    }

    public final int gridItemCount(TvPagedGridLayout layout) {
        if (layout == youtubeChannelsGrid) {
            return ((List) youtubeLibrary.n_3).size();
        }
        if (layout == youtubeSubscriptionsGrid) {
            return ((List) youtubeLibrary.o).size();
        }
        int size = youtubeGridVideos.size();
        int extra;
        if (!youtubeRestoreMode) {
            int filter = this.recommendationFilter;
            // The recommended grid gets one extra slot beyond its videos when filter 1 is active
            // outside restore mode. For example, 20 videos count as 21 items.
            extra = 1;
            if (filter != 1) {
                extra = 0;
            }
        } else {
            extra = 0;
        }
        return size + extra;
    }

    /**
     * Returns only supported tracks of the given type, in group order. Positions in this list are
     * the indexes used by tracksToJson and selectTrackRemotely.
     */
    public final ArrayList listTracks(Tracks tracks, int trackType) {
        ArrayList list = new ArrayList<>();
        Set set = new LinkedHashSet<>();
        UnmodifiableListIterator iterator = tracks.getGroups().listIterator(0);
        int number = 1;
        while (iterator.hasNext()) {
            Tracks.Group group = (Tracks.Group) iterator.next();
            if (group.getType() != trackType) {
                continue;
            }
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (group.isTrackSupported(trackIndex)) {
                    Format trackFormat = group.getTrackFormat(trackIndex);
                    String language = normalizeLanguageCode(trackFormat.language);
                    String languageName = languageDisplayName(language);
                    String label = trackFormat.label;
                    // The fallback label uses the running number, which counts only supported
                    // tracks across all groups of this type, starting at 1.
                    String string = getString(R.string.unknown_track, Integer.valueOf(number));
                    String trimmedName = languageName.trim();
                    String lowerLabel = "";
                    String trimmedLabel;
                    if (label == null) {
                        trimmedLabel = "";
                    } else {
                        trimmedLabel = label.trim();
                    }
                    // Label rules: the language name alone, the track label alone, or "name ·
                    // label". When the label already contains the name, ignoring case, the label
                    // alone is used. "English" with "SDH" gives "English · SDH", while "English
                    // (forced)" stays as it is.
                    if (trimmedName.isEmpty()) {
                        if (!trimmedLabel.isEmpty()) {
                            string = trimmedLabel;
                        }
                    } else if (trimmedLabel.isEmpty()) {
                        string = trimmedName;
                    } else {
                        Locale locale = Locale.ROOT;
                        if (!trimmedLabel.toLowerCase(locale).contains(trimmedName.toLowerCase(locale))) {
                            string = CommonHelpers.concat(trimmedName, " \u00b7 ", trimmedLabel);
                        } else {
                            string = trimmedLabel;
                        }
                    }
                    // Keep labels unique by appending the running track number.
                    if (set.contains(string)) {
                        // For example, a second "English" read as the third track becomes "English
                        // 3".
                        string = string + " " + number;
                    }
                    set.add(string);
                    boolean trackSelected = group.isTrackSelected(trackIndex);
                    String formatLabel = trackFormat.label;
                    boolean forced;
                    // Bit 2 of selectionFlags is Media3's forced flag. A track is also marked
                    // forced when its label contains "forced", ignoring case.
                    if ((trackFormat.selectionFlags & 2) == 0) {
                        if (formatLabel != null) {
                            lowerLabel = formatLabel.trim().toLowerCase(Locale.ROOT);
                        }
                        if (!lowerLabel.contains("forced")) {
                            forced = false;
                        } else {
                            forced = true;
                        }
                    } else {
                        forced = true;
                    }
                    int selectionFlags = trackFormat.selectionFlags;
                    list.add(new TrackChoice(group, trackIndex, string, language, trackSelected, forced, selectionFlags));
                    number++;
                }
            }
        }
        return list;
    }

    public final void selectRecommendationFilter(int filter) {
        // Does nothing in restore mode or when the filter is unchanged, so repeated presses
        // neither re-render nor log again.
        if (!youtubeRestoreMode && this.recommendationFilter != filter) {
            this.recommendationFilter = filter;
            ArrayList list = recommendedVideos;
            boolean empty = list.isEmpty();
            int i = 0;
            // The filter bar is shown only when there are recommendations to filter.
            if (!empty && !youtubeRestoreMode) {
                recFilter1Button.setSelected(this.recommendationFilter == 1);
                recFilter2Button.setSelected(this.recommendationFilter == 2);
                recFilter3Button.setSelected(this.recommendationFilter == 3);
                recFilter4Button.setSelected(this.recommendationFilter == 4);
                recFilter5Button.setSelected(this.recommendationFilter == 5);
                recFilter6Button.setSelected(this.recommendationFilter == 6);
                youtubeFilterBar.setVisibility(0);
            } else {
                youtubeFilterBar.setVisibility(8);
            }
            String key = FilterKeys.normalize(CommonHelpers.filterName(this.recommendationFilter));
            ArrayList filtered;
            // "all" copies the whole list. Any other key keeps only videos whose category equals
            // the normalized key exactly.
            if ("all".equals(key)) {
                filtered = new ArrayList<>(list);
            } else {
                filtered = new ArrayList<>();
                int size = list.size();
                while (i < size) {
                    Object item = list.get(i);
                    i++;
                    RecommendedVideo video = (RecommendedVideo) item;
                    if (key.equals(video.category)) {
                        filtered.add(video);
                    }
                }
            }
            showYoutubeVideos(filtered);
            analytics.logEvent("tv_youtube_rec_filter_selected",
                    Analytics.params("filter", CommonHelpers.filterName(filter), "result_count", filtered.size(),
                    "study_language", studyLanguage));
        }
    }
}
