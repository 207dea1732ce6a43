package com.zenritor.tv;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import com.zenritor.R;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import history.RecentHistory;
import app.playback.ExternalPlaybackStore;
import app.tv2.ActionClickListener;
import player.ActivityTracker;
import app.tv2.Analytics;
import app.tv2.ArtworkLoader;
import player.DemoEntry;
import app.tv2.FocusScrollListener;
import app.tv2.LayoutChangeListener;
import app.tv2.ListApplyTask;
import app.tv2.MediaKeyMatcher;
import app.tv2.MediaSource2;
import app.tv2.PlaybackRecord;
import player.PlaybackSession;
import app.tv2.PlayerKeyListener;
import app.tv2.SintelTranslations;
import app.tv2.StremioItemId;
import app.tv2.TextPredicate;
import app.tv2.TranslationSegment;
import app.tv2.TvMenuAction;
import app.tv2.TvPlayerClickListener;
import app.tv2.TvPlayerLongClickListener;
import app.tv2.TvYouTubeSupport;
import player.WordSpan;
import player.YoutubeFilterItem;
import sync.SyncOffsets;
import text.StringConcat;
import app.util.CommonHelpers;

/**
 * Android TV home and player screen: builds the continue-watching row, pages YouTube result cards
 * onto the main thread a few at a time, and drives word highlighting and dictionary lookups.
 */
public final class TvPlayerActivity extends ComponentActivity {
    public boolean awaitingResume;
    public ProgressBar loadingProgress;
    public boolean homeFeedSource;
    public Button actionButton;
    public boolean hasSavedPairing;
    public MediaSource2 currentMedia;
    public EditText searchInput;
    public ExternalPlaybackStore settingsStore;
    public RecentHistory cacheIndex;
    public TextView emptyMessageView;
    public GridLayout settingsGrid;
    public int dictionaryRequestId;
    /**
     * Generation counter for result rendering. Each showResults call bumps it, and batches still
     * queued for an older generation stop on their next pass.
     */
    public int focusIndex;
    /**
     * Number of result cards rendered so far for the current generation, not a column count.
     */
    public int gridColumnCount;
    public int pageEnd;
    public boolean youtubeFiltered;
    public boolean hasMore;
    public ArtworkLoader artworkLoader;
    public boolean dualSubActive;
    public View overlayView;
    public Analytics analytics;
    public PlaybackSession playbackSession;
    public ImageView artworkImage;
    public ImageView placeholderImage;
    public TextView titleText;
    public boolean uiInitialized;
    public LinearLayout subtitlePanel;
    public LinearLayout contentRow;
    public TextView subtitleText;
    public LinearLayout menuContainer;
    public TextView statusText;
    public int savedPosition;
    public TextView detailText;
    public int savedOffset;
    public LinearLayout emptyState;
    public TextView headingText;
    public LinearLayout cardContainer;
    public View emptyStateView;
    public LinearLayout headingLayout;
    public int savedIndex;
    public LinearLayout secondaryContainer;
    public LinearLayout browseLayout;
    public boolean overlayShown;
    public TextView captionText;
    public TextView definitionText;
    public boolean isRightPanelOpen;
    public TextView labelText;
    public boolean pendingUpdate;
    public int selectedCardIndex;
    public View controlsOverlay;
    public LinearLayout heroContainer;
    public TextView footerText;
    public boolean externalResumeInProgress;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList cardViews = new ArrayList<>();
    public final ArrayList cardItems = new ArrayList<>();
    public final LinkedHashSet seenKeys = new LinkedHashSet<>();
    public final ArrayList wordTokens = new ArrayList<>();
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    public int wordMode = 1;
    /**
     * Starts at -1; showHighlightedWord clamps it to the first token before use.
     */
    public int currentCue = -1;
    public boolean firstLayout = true;
    public String cueMediaKey = "";
    public String selectedWord = "";
    public String definitionCache = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String pendingQuery = "";
    public boolean hasStoredToken = false;
    public int retryCount = 0;
    public ArrayList recentPlaybacks = new ArrayList<>();
    public int isDemoVideoLoaded;
    public String youtubeChannelId;
    public int focusedButtonIndex;
    public final ActivityTracker activityTracker;

    /**
     * Column cards take the full width of the scroll viewport, so one column of three shows at a
     * time.
     */
    public final void fitCardSizes() {
        if (contentRow != null) {
            // Child 1 exists only when refreshHistoryRow added a scroll view after the hero card,
            // which needs at least two entries.
            int i = this.contentRow.getChildCount() > 1 ? 1 : 0;
            if (i != 0) {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) this.contentRow.getChildAt(i);
                LinearLayout linearLayout = (LinearLayout) horizontalScrollView.getChildAt(0);
                int width = horizontalScrollView.getWidth();
                // Clip bounds are set even when the width is still 0, so nothing draws outside the
                // viewport before the first real layout.
                horizontalScrollView.setClipBounds(new Rect(0, 0, width, horizontalScrollView.getHeight()));
                if (width > 0) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= linearLayout.getChildCount()) {
                            break;
                        }
                        View childAt = linearLayout.getChildAt(i2);
                        ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                        // Layout params are written only when they change, because setLayoutParams
                        // requests a new layout pass.
                        if (layoutParams.width != width) {
                            layoutParams.width = width;
                            childAt.setLayoutParams(layoutParams);
                        }
                        i2++;
                    }
                }
            }
            View view = this.heroContainer;
            if (view != null && view.getHeight() > dpToPx(90)) {
                // Hero tiles get a quarter of the screen width after 102dp of chrome, never less
                // than 120dp. Example at density 1: (1920 - 102) / 4 = 454px.
                int max = Math.max(dpToPx(120), (getResources().getDisplayMetrics().widthPixels - dpToPx(102)) / 4);
                for (int i3 = 0; i3 < this.heroContainer.getChildCount(); i3++) {
                    View childAt2 = this.heroContainer.getChildAt(i3);
                    ViewGroup.LayoutParams layoutParams2 = childAt2.getLayoutParams();
                    // Height is the container height minus 8dp, capped at 180dp. A 200dp container
                    // gives 180dp; a 150dp one gives 142dp.
                    int min = Math.min(dpToPx(180), this.heroContainer.getHeight() - dpToPx(8));
                    if (layoutParams2.width != max || layoutParams2.height != min) {
                        layoutParams2.width = max;
                        layoutParams2.height = min;
                        childAt2.setLayoutParams(layoutParams2);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole history row from scratch. Later sources replace earlier entries with the
     * same media key: recent playbacks first, then external history, then tv records from the
     * cache index.
     */
    public final void refreshHistoryRow() {
        View view = this.contentRow;
        if (view != null && this.subtitlePanel != null) {
            // Focus is read before removeAllViews, because removing the children drops it.
            boolean hasFocus = view.hasFocus();
            this.contentRow.removeAllViews();
            this.contentRow.setTag(null);
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.setFillViewport(true);
            horizontalScrollView.setClipChildren(true);
            horizontalScrollView.setClipToPadding(true);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(0);
            horizontalScrollView.addView(linearLayout, new FrameLayout.LayoutParams(-2, -1));
            ArrayList arrayList = new ArrayList(this.recentPlaybacks);
            ExternalPlaybackStore store = this.settingsStore;
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences preferences = (SharedPreferences) store.target;
            ArrayList arrayList2 = new ArrayList();
            // External history entries that are neither local streams nor external content
            for (Object entryKey : ExternalPlaybackStore.parseHashList(preferences.getString("external_history_order", ""))) {
                String str = (String) entryKey;
                MediaSource2 externalHistoryEntry = store.getExternalHistoryEntry(currentTimeMillis, str, true);
                if (externalHistoryEntry != null && !externalHistoryEntry.isLocalStreamUrl() && store.getExternalHistoryContent(currentTimeMillis, str, true) == null) {
                    long j = store.getPlaybackPosition(str);
                    // Only entries with a saved position are listed. Duration is clamped to zero
                    // or more, so progress never divides by a negative.
                    if (j > 0L) {
                        arrayList2.add(new TranslationSegment(externalHistoryEntry.title, str, j, Math.max(0L, preferences.getLong("duration_" + str, 0L)), preferences.getLong(ExternalPlaybackStore.externalHistoryKey(str, "created_at"), 0L), false, "", "tv", null));
                    }
                }
            }
            for (Object entry : arrayList2) {
                TranslationSegment segment = (TranslationSegment) entry;
                arrayList.removeIf(new MediaKeyMatcher(0, segment));
                arrayList.add(segment);
            }
            for (Object record : this.cacheIndex.getRecords()) {
                PlaybackRecord playbackRecord = (PlaybackRecord) record;
                // Cache records count only when their source is tv and some position has been
                // saved.
                if ("tv".equals(playbackRecord.source) && playbackRecord.position > 0L) {
                    arrayList.removeIf(new MediaKeyMatcher(1, playbackRecord));
                    arrayList.add(new TranslationSegment(playbackRecord.title, playbackRecord.key, playbackRecord.position, playbackRecord.duration, playbackRecord.createdAt, false, "", "tv", null));
                }
            }
            arrayList.sort(new androidx.media3.datasource.cache.a_2(4));
            arrayList.removeIf(new TextPredicate(0));
            LinearLayout linearLayout2 = null;
            View view2 = null;
            int i = 0;
            for (Object obj : arrayList) {
                TranslationSegment translationSegment = (TranslationSegment) obj;
                // The first entry is the hero card; the rest fill columns of three
                if (i > 0 && (i - 1) % 3 == 0) {
                    linearLayout2 = new LinearLayout(this);
                    linearLayout2.setOrientation(1);
                    linearLayout2.setPadding(dpToPx(3), 0, dpToPx(3), 0);
                    linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(dpToPx(240), -1));
                    TextView textView = new TextView(this);
                    // Page label over each column. For 7 entries the columns read 1/2 and 2/2,
                    // since (7 + 1) / 3 = 2.
                    textView.setText(getString(R.string.home_history) + "  " + ((i - 1) / 3 + 1) + "/" + (arrayList.size() + 1) / 3);
                    textView.setTextColor(getColor(R.color.tv_text_muted));
                    textView.setTextSize(12.0f);
                    linearLayout2.addView(textView, new LinearLayout.LayoutParams(-1, dpToPx(24)));
                }
                int i2 = i == 0 ? R.layout.view_tv_continue_hero : R.layout.view_tv_history_column_card;
                View inflate = LayoutInflater.from(this).inflate(i2, i == 0 ? this.contentRow : linearLayout2, false);
                TextView textView2 = (TextView) inflate.findViewById(R.id.recent_title);
                TextView textView3 = (TextView) inflate.findViewById(R.id.recent_source);
                TextView textView4 = (TextView) inflate.findViewById(R.id.recent_progress_label);
                ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.recent_progress);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.recent_artwork);
                ImageView imageView2 = (ImageView) inflate.findViewById(R.id.recent_placeholder);
                View findViewById = inflate.findViewById(R.id.recent_open);
                View findViewById2 = inflate.findViewById(R.id.recent_close);
                // Every card is inflated from the same layout, so its open and close buttons get
                // fresh ids to keep them unique within the row.
                findViewById.setId(View.generateViewId());
                if (findViewById2 != null) {
                    findViewById2.setId(View.generateViewId());
                }
                if (i == 0) {
                    view2 = findViewById;
                }
                String str2 = translationSegment.title;
                StremioItemId stremioId = translationSegment.stremioId;
                String str3 = translationSegment.key;
                textView2.setText(str2);
                MediaSource2 cachedEntry = findCachedEntry(translationSegment);
                boolean z;
                // Artwork is loaded only for Stremio items, local stream URLs, or entries that
                // have external history content.
                if (stremioId != null) {
                    z = true;
                } else if (cachedEntry == null) {
                    z = false;
                } else if (cachedEntry.isLocalStreamUrl()) {
                    z = true;
                } else {
                    z = this.settingsStore.getExternalHistoryContent(System.currentTimeMillis(), str3, true) != null;
                }
                // The source label is Stremio for those. Entries with no cached media entry and no
                // cache record show the playback label; the rest show the file label.
                textView3.setText(z ? R.string.stremio_content_source : (cachedEntry == null && this.cacheIndex.findRecord(str3) == null) ? R.string.tv_playback_source : R.string.tv_file_source);
                long j = translationSegment.duration;
                // Progress is in thousandths, capped at 1000, and 0 when the duration is unknown.
                // Example: 450000 of 900000 gives 500, shown as 50%.
                int min = j > 0 ? (int) Math.min(1000L, (translationSegment.position * 1000) / j) : 0;
                progressBar.setProgress(min);
                textView4.setText(getString(R.string.watched_percent, Math.round(min / 10.0f)));
                findViewById.setContentDescription(((Object) textView2.getText()) + ". " + getString(R.string.continue_watching));
                findViewById.setOnClickListener(new TvPlayerClickListener(this, translationSegment, 0));
                if (findViewById2 != null) {
                    findViewById2.setContentDescription(getString(R.string.home_options) + ": " + ((Object) textView2.getText()));
                    findViewById2.setOnClickListener(new TvPlayerClickListener(this, translationSegment, 1));
                }
                // The tag holds the media key from before any reassignment below.
                imageView.setTag(str3);
                if (z) {
                    ArtworkLoader artworkLoader = this.artworkLoader;
                    if (artworkLoader != null) {
                        androidx.media3.exoplayer.hls.a_2 artworkTarget = new androidx.media3.exoplayer.hls.a_2(translationSegment, imageView, imageView2, 9);
                        String url = ArtworkLoader.resolveUrl(translationSegment.artworkUrl);
                        if (url.isEmpty()) {
                            if (stremioId == null) {
                                url = "";
                            } else {
                                String[] parts;
                                // A series video id of the form id:season:episode yields an
                                // episode still. Any other Stremio item falls back to its poster.
                                if ("series".equals(stremioId.type) && (parts = stremioId.videoId.split(":")).length == 3) {
                                    url = ArtworkLoader.resolveUrl(StringConcat.builder("https://episodes.metahub.space/", stremioId.id, "/").append(parts[1]).append("/").append(parts[2]).append("/w780.jpg").toString());
                                } else {
                                    url = ArtworkLoader.resolveUrl("https://images.metahub.space/poster/medium/" + stremioId.id + "/img");
                                }
                            }
                        }
                        // Cache key: the artwork URL when there is one, then the Stremio
                        // type:id:videoId triple, and otherwise the media key.
                        if (!url.isEmpty()) {
                            str3 = url;
                        } else if (stremioId != null) {
                            str3 = stremioId.type + ":" + stremioId.id + ":" + stremioId.videoId;
                        }
                        Bitmap bitmap = (Bitmap) artworkLoader.cache.get(str3);
                        // A cached bitmap is applied right away. Only a cache miss goes to the
                        // loader's executor.
                        if (bitmap != null) {
                            artworkTarget.d(bitmap);
                        } else {
                            artworkLoader.executor.execute(new com.revenuecat.purchases.d_2(artworkLoader, url, translationSegment, str3, artworkTarget, 1));
                        }
                    }
                }
                inflate.setTag(R.id.recent_open, findViewById);
                inflate.setTag(R.id.recent_close, findViewById2);
                // Long press is wired only on column cards, never on the hero.
                if (i > 0) {
                    findViewById.setOnLongClickListener(new TvPlayerLongClickListener(this, translationSegment));
                }
                if (i == 0) {
                    this.contentRow.addView(inflate, new LinearLayout.LayoutParams(0, -1, 2.0f));
                } else {
                    linearLayout2.addView(inflate);
                }
                i++;
            }
            View view3 = horizontalScrollView;
            if (i > 1) {
                // Number of cards in the last column. Weighted spacers pad it to three slots so
                // its cards keep the height of full columns. Example: 6 entries leave 2 in the
                // last column, so one spacer is added.
                int i4 = (i - 1) % 3;
                if (i4 != 0) {
                    while (i4 < 3) {
                        linearLayout2.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1.0f));
                        i4++;
                    }
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
                layoutParams.setMarginStart(dpToPx(12));
                this.contentRow.addView(view3, layoutParams);
                view3.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));
            }
            // The row's tag points at the hero's open button, or is null when the row is empty.
            this.contentRow.setTag(view2);
            int[] iArr = {R.id.landing_content_catalog_button, R.id.landing_content_youtube_button, R.id.landing_content_local_button, R.id.landing_content_mobile_button, R.id.landing_open_stremio_button};
            for (int i5 = 0; i5 < 5; i5++) {
                findViewById(iArr[i5]).setOnKeyListener(new PlayerKeyListener(this, 3));
            }
            // Exactly one of the history panel and the empty state is visible.
            this.subtitlePanel.setVisibility(i > 0 ? 0 : 8);
            this.emptyState.setVisibility(i > 0 ? 8 : 0);
            linkLandingFocus();
            this.contentRow.post(new TvMenuAction(this, 0));
            // The follow-up action is posted only when the row held focus before the rebuild.
            if (hasFocus) {
                this.contentRow.post(new TvMenuAction(this, 15));
            }
        }
    }

    /**
     * Renders list items from index i up to i2 for generation i3. It returns early when a newer
     * generation has started or the activity is going away.
     */
    public final void renderCards(List list, int i, int i2, int i3) {
        if (i3 != this.focusIndex || isFinishing() || isDestroyed()) {
            return;
        }
        // Adds one card per pass and posts the remainder to keep the UI responsive
        int min = Math.min(i + 1, i2);
        while (i < min) {
            YoutubeFilterItem youtubeFilterItem = (YoutubeFilterItem) list.get(i);
            String badge;
            // Results inside a channel view carry no language badge.
            if (!this.youtubeChannelId.isEmpty()) {
                badge = "";
            } else {
                badge = youtubeFilterItem.language.toUpperCase(Locale.ROOT);
            }
            View buildYouTubeVideoCard = buildYouTubeVideoCard(youtubeFilterItem.videoId, youtubeFilterItem.title, youtubeFilterItem.subtitle, youtubeFilterItem.thumbnailUrl, youtubeFilterItem.language, badge);
            buildYouTubeVideoCard.setOnFocusChangeListener(new FocusScrollListener(this, i, 2));
            this.cardContainer.addView(buildYouTubeVideoCard);
            // Only filtered results are kept in cardViews.
            if (this.youtubeFiltered) {
                this.cardViews.add(buildYouTubeVideoCard);
            }
            i++;
        }
        this.gridColumnCount = min;
        // Each remaining batch runs 24ms later. Focus navigation is wired only once the last card
        // exists.
        if (min < i2) {
            mainHandler.postDelayed(new ListApplyTask(this, list, min, i2, i3), 24L);
        } else {
            this.hasMore = false;
            setupFocusNavigation();
        }
    }

    public final void scrollToChild(int i) {
        GridLayout gridLayout = this.settingsGrid;
        if (gridLayout == null || gridLayout.getChildCount() == 0) {
            return;
        }
        // The index is clamped into range. With 10 children, 15 becomes 9 and -3 becomes 0.
        View childAt = gridLayout.getChildAt(Math.max(0, Math.min(i, gridLayout.getChildCount() - 1)));
        childAt.post(new androidx.activity.m_2(18, childAt));
    }

    public final void logDemoLanding(String str) {
        Object[] objArr = new Object[6];
        objArr[0] = "demo_source";
        objArr[1] = str;
        objArr[2] = "first_run";
        // The first-run flag is read before it is cleared, so the event still reports whether this
        // landing was the first one.
        boolean firstRun = this.homeFeedSource;
        this.homeFeedSource = false;
        this.isDemoVideoLoaded = 1;
        showLanding();
        Analytics analytics = this.analytics;
        objArr[3] = firstRun;
        objArr[4] = "premium_access";
        // Analytics params alternate key and value.
        objArr[5] = this.hasStoredToken;
        analytics.track("tv_demo_youtube_landing_reached", Analytics.params(objArr));
    }

    public final void showHighlightedWord() {
        // Highlighting applies only in word mode 2, with tokens present and cue text to mark.
        if (this.wordMode != 2 || this.wordTokens.isEmpty() || TextUtils.isEmpty(this.cueMediaKey)) {
            return;
        }
        // The cue index is clamped into the token range and written back, so later moves start
        // from a valid token.
        int min = Math.max(0, Math.min(this.currentCue, this.wordTokens.size() - 1));
        this.currentCue = min;
        WordSpan wordSpan = (WordSpan) this.wordTokens.get(min);
        String str = wordSpan.word;
        int i = wordSpan.end;
        int i2 = wordSpan.start;
        this.selectedWord = str;
        SpannableString spannableString = new SpannableString(this.cueMediaKey);
        // Token start and end must lie within cueMediaKey, or setSpan throws. Flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new BackgroundColorSpan(Color.argb(220, 139, 92, 246)), i2, i, 33);
        spannableString.setSpan(new ForegroundColorSpan(-1), i2, i, 33);
        spannableString.setSpan(new StyleSpan(1), i2, i, 33);
        this.headingText.setText(spannableString);
        this.headingText.setVisibility(0);
        this.browseLayout.setVisibility(8);
        this.headingLayout.setVisibility(0);
        refreshLayout();
        reportRemoteState(true);
    }

    /**
     * Result of the local service check. It is ignored once the activity is finishing.
     */
    public final void onServiceResult(boolean z) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        this.externalResumeInProgress = false;
        // A failed check leaves a resume pending.
        this.awaitingResume = !z;
        if (this.hasSavedPairing) {
            // Recovery needs both a successful check and a current media item. Anything else shows
            // the failure message.
            if (z) {
                MediaSource2 media = this.currentMedia;
                if (media != null) {
                    restoreExternalMedia(media);
                    Log.i("DualSubTvPlayer", "stremio_local_service_recovered");
                    return;
                }
            }
            this.isRightPanelOpen = true;
            this.loadingProgress.setVisibility(8);
            showTimedMessage(0L, getString(R.string.stremio_resume_failed));
            reportRemoteState(true);
            Log.i("DualSubTvPlayer", "stremio_local_service_unavailable");
            return;
        }
        // Without a saved pairing, a failed return to Stremio keeps the resume pending whatever
        // the check said.
        if (!returnToStremio()) {
            this.awaitingResume = true;
        }
        Log.i("DualSubTvPlayer", z ? "stremio_local_service_recovered_return_pending" : "stremio_local_service_unavailable_return_pending");
    }

    public final void openYoutubeSearch() {
        if (restartWithReason("youtube_search")) {
            return;
        }
        this.dualSubActive = true;
        reportRemoteState(true);
        // Soft input on focus is enabled before requesting focus, so the keyboard can open on the
        // TV.
        this.searchInput.setShowSoftInputOnFocus(true);
        this.searchInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this.searchInput, 1);
        }
        this.searchInput.postDelayed(new TvMenuAction(this, 22), 350L);
    }

    public final void showResults(ArrayList arrayList) {
        // Bumping focusIndex cancels any batches still queued from the previous result set.
        this.selectedCardIndex = 0;
        int i = this.focusIndex + 1;
        this.focusIndex = i;
        this.cardContainer.removeAllViews();
        this.emptyStateView.scrollTo(0, 0);
        this.secondaryContainer.removeAllViews();
        this.cardViews.clear();
        this.cardItems.clear();
        this.cardItems.addAll(arrayList);
        int i2 = this.gridColumnCount;
        this.gridColumnCount = 0;
        // The first page is 8 cards. In filtered mode it is as many as were already shown, if
        // more, so the list does not shrink on refresh. Either way it is capped at the result
        // count; 20 shown with 30 results gives 20.
        this.pageEnd = Math.min(this.youtubeFiltered ? Math.max(8, i2) : 8, arrayList.size());
        this.hasMore = this.pageEnd > 0;
        if (this.youtubeFiltered) {
            this.controlsOverlay.setVisibility(8);
        }
        this.emptyStateView.setVisibility(0);
        this.secondaryContainer.setVisibility(8);
        // Without filtering, with the button at index 1 focused, a demo card comes first and the
        // empty message stays hidden.
        boolean z = !this.youtubeFiltered && this.focusedButtonIndex == 1;
        TextView textView = this.emptyMessageView;
        int i3 = (arrayList.isEmpty() && !z) ? 0 : 8;
        textView.setVisibility(i3);
        if (z) {
            ViewGroup cardContainer = this.cardContainer;
            // Study languages with no demo fall back to the English demo.
            String studyLanguage = TvYouTubeSupport.findDemo(this, this.studyLanguage) == null ? "en" : this.studyLanguage;
            boolean c = SintelTranslations.usesSintelDemo(studyLanguage);
            DemoEntry findDemo = TvYouTubeSupport.findDemo(this, studyLanguage);
            // The Sintel demo has no video id. It uses a bundled thumbnail instead of a YouTube
            // one.
            String str = (c || findDemo == null) ? "" : findDemo.videoId;
            String createThumbnailUrl = str.isEmpty() ? "" : CommonHelpers.concatTriple("https://i.ytimg.com/vi/", str, "/hqdefault.jpg");
            String demoTitle = getString(R.string.demo_title);
            String string = getString(R.string.demo_try);
            String detail = getString(R.string.demo_badge);
            View buildYouTubeVideoCard = buildYouTubeVideoCard(str, demoTitle, string, createThumbnailUrl, studyLanguage, detail);
            if (c) {
                ImageView imageView = (ImageView) buildYouTubeVideoCard.findViewById(R.id.youtube_artwork);
                ImageView imageView2 = (ImageView) buildYouTubeVideoCard.findViewById(R.id.youtube_placeholder);
                imageView.setImageResource(R.drawable.tv_demo_sintel_thumbnail);
                imageView2.setVisibility(8);
            }
            buildYouTubeVideoCard.setOnClickListener(new ActionClickListener(this, studyLanguage, 0));
            cardContainer.addView(buildYouTubeVideoCard);
            this.analytics.track("tv_demo_card_impression", Analytics.params("section", "youtube_recommended", "study_language", this.studyLanguage, "target_language", this.targetLanguage));
        }
        renderCards(this.cardItems, 0, this.pageEnd, i);
    }

    public final void onWordLookupFailed(String str, int i, String str2) {
        // Stale replies are dropped: the request id, word mode 3 and a case-insensitive word match
        // must all hold.
        if (i == this.dictionaryRequestId && this.wordMode == 3 && str.equalsIgnoreCase(this.selectedWord)) {
            // A definition already shown keeps its caption; the no-translation text appears only
            // when none is cached.
            if (TextUtils.isEmpty(this.definitionCache)) {
                this.captionText.setText(R.string.tv_word_dictionary_no_translation);
            }
            this.definitionText.setText("");
            this.definitionText.setVisibility(8);
            // Only the word's length is reported. A missing reason is sent as UNKNOWN.
            this.analytics.track("tv_word_dictionary_lookup_failed", Analytics.params("selected_word_length", str.length(), "source_language", this.sourceLanguage, "target_language", this.targetLanguage, "reason", str2 == null ? "UNKNOWN" : str2));
            reportRemoteState(true);
        }
    }
}
