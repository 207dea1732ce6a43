package com.zenritor.tv;

import app.translate.holder.SwitchableHolder;

import sync.SyncOffsets;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.f0_2;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import result.ResultLauncher;
import java.util.concurrent.ExecutorService;

import landing.LandingStates;
import tvkit.EditorActionListener;
import app.tv2.PlayerControlClickListener;
import app.tv2.ApiClient;
import app.tv2.PlayerKeyListener;
import app.tv2.FirstDrawListener;
import app.tv2.PlayerFailureReporter;
import tvkit.SeekBarListener;
import app.tv2.TitleParser;
import app.tv2.Analytics;
import app.tv2.SourceChangeDetector;
import app.tv2.TvMenuClickListener;
import app.tv2.ArtworkLoader;
import tvkit.PlaybackMetrics2;
import app.tv2.TvSettingsHelper;
import app.tv2.TvYouTubeSupport;
import app.tv2.TvMenuAction;
import app.tv2.LayoutChangeListener;
import app.tv2.TvPlayerHandler;
import app.tv2.SubtitleTranslator;

import history.RecentHistory;

import thumbnails.ThumbnailCache;

import app.playback.ExternalPlaybackStore;

/**
 * Single TV activity that builds the landing page and the player UI in onCreate. It restores the
 * landing state and loads the subtitle settings, then routes the launch to a requested demo, the
 * first-run demo, an external video or the landing page.
 */
public final class TvPlayerActivity extends ComponentActivity {
    public View openLocalButton;
    public ImageView qrImageView;
    public View openMobileLocalButton;
    public ProgressBar loadingProgress;
    public Button landingContentTab;
    public SeekBar seekBar;
    public long lastSeekPositionMs;
    public Button landingYouTubeTab;
    public ImageButton playPauseButton;
    public boolean firstRun;
    public Button landingLocalTab;
    public ImageButton previousButton;
    public ImageButton landingSettingsButton;
    public ImageButton repeatButton;
    public ImageButton youTubeSearchButton;
    public ImageButton nextButton;
    public Button filterAllButton;
    public ImageButton settingsButton;
    public Button filterSeriesButton;
    public Button retryPairingButton;
    public Button filterCreatorsButton;
    public Button accessDemoButton;
    public Button filterTrailersButton;
    public Button filterDocumentariesButton;
    public Button filterTalksButton;
    public EditText searchInput;
    public ExternalPlaybackStore settingsStore;
    public TextView landingYouTubeTitle;
    public RecentHistory recentHistory;
    public TextView landingYouTubeSubtitle;
    public ThumbnailCache thumbnailCache;
    public TextView landingYouTubeEmpty;
    public SubtitleTranslator subtitleTranslator;
    public TextView landingLocalStatus;
    public SwitchableHolder accessRepository;
    public ProgressBar landingYouTubePageLoading;
    public androidx.emoji2.text.q_2 languageSettings;
    public LinearLayout accessPanel;
    public ApiClient dictionaryClient;
    public LinearLayout topChrome;
    public LinearLayout bottomChrome;
    public boolean youTubeFiltered;
    public LinearLayout subtitleStack;
    public ArtworkLoader artworkLoader;
    public View automaticRemoteGuide;
    public TitleParser titleParser;
    public View demoDpadGuide;
    public Analytics analytics;
    public ImageView demoDpadUpIcon;
    public PlaybackMetrics2 playbackMetrics;
    public ImageView demoDpadLeftIcon;
    public ResultLauncher activityResultLauncher;
    public ImageView demoDpadRightIcon;
    public ImageView demoDpadDownIcon;
    public PlayerView playerView;
    public TextView demoDpadCenter;
    public SubtitleView subtitleView;
    public LinearLayout searchPanel;
    public View demoGuidedCoach;
    public LinearLayout landingRecentSection;
    public ImageView demoGuidedCoachIcon;
    public SourceChangeDetector subtitleVisibility;
    public LinearLayout landingRecentList;
    public TextView demoGuidedCoachTitle;
    public boolean autoPauseEnabled;
    public LinearLayout catalogSection;
    public TextView demoGuidedCoachAction;
    public LinearLayout landingYouTubePane;
    public TextView statusText;
    public int backgroundOpacity;
    public LinearLayout landingLocalPane;
    public TextView videoTitle;
    public int sourceSubtitleSize;
    public LinearLayout landingContentEmpty;
    public TextView sourceSubtitle;
    public int translationSubtitleSize;
    public LinearLayout landingYouTubeList;
    public TextView translatedSubtitle;
    public int sourceSubtitleColor;
    public View landingYouTubeHorizontalList;
    public LinearLayout wordModeHint;
    public int translationSubtitleColor;
    public LinearLayout landingYouTubeGrid;
    public LinearLayout wordDictionaryPanel;
    public LinearLayout youTubeSubscriptionSection;
    public TextView wordDictionaryWord;
    public LinearLayout youTubeSubscriptionList;
    public TextView wordDictionaryTranslation;
    public LinearLayout youTubeChannelsSection;
    public TextView wordDictionaryContext;
    public LinearLayout youTubeChannelList;
    public TextView wordDictionaryCloseAction;
    public LinearLayout youTubeRecommendedSection;
    public TextView wordDictionarySaveAction;
    public View youTubeFilterScroll;
    public TextView currentTimeText;
    public LinearLayout youTubeFilters;
    public TextView durationText;
    public LinearLayout localRecentSection;
    public TextView pairingBodyText;
    public LinearLayout localRecentList;
    public TextView pairingCodeText;
    public LinearLayout localEmpty;
    public TextView pairingUrlText;
    public Button openStremioButton;
    public TextView attributionText;
    public String catalogId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SyncOffsets subtitleOffsets = new SyncOffsets(0, 0, 0);
    public int currentCue = -1;
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public boolean hasStoredToken = false;
    /**
     * Captured at construction, so both startup latencies measured from it include the time before
     * onCreate ran.
     */
    public final long startElapsedMs = SystemClock.elapsedRealtime();
    public int landingSection;
    public String youTubeChannelId;
    public String youTubeChannelTitle;
    public String youTubeChannelThumbnail;
    public String youTubeSearchQuery;
    public int youTubeFilter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityResultLauncher = j(new f0_2(2), new TvPlayerHandler(this, 1));
        h().a(this, new b0_2(this, 1));
        setContentView(R.layout.activity_tv_player);
        analytics = new Analytics(this);
        View rootView = getWindow().getDecorView();
        Analytics startupAnalytics = analytics;
        ExecutorService executor = PlayerFailureReporter.executor;
        // startElapsed is assigned inside the listener's argument list and read again for
        // startup_latency_ms. The first-draw and UI-ready timings therefore share the same
        // starting point.
        long startElapsed;
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new FirstDrawListener(rootView, startElapsed = this.startElapsedMs, startupAnalytics));
        playbackMetrics = new PlaybackMetrics2(analytics, new TvMenuAction(this, 17));
        getIntent();
        analytics.track(
                "tv_app_opened",
                Analytics.params(
                        "launch_source",
                        describeLaunchSource(getIntent()),
                        "premium_gate_enabled", Boolean.TRUE));
        initStartupState();

        playerView = (PlayerView) findViewById(R.id.player_view);
        subtitleView = (SubtitleView) findViewById(R.id.bitmap_subtitle);
        searchPanel = (LinearLayout) findViewById(R.id.landing_panel);
        landingRecentSection = (LinearLayout) findViewById(R.id.landing_recent_section);
        landingRecentList = (LinearLayout) findViewById(R.id.landing_recent_list);
        catalogSection = (LinearLayout) findViewById(R.id.landing_content_pane);
        landingYouTubePane = (LinearLayout) findViewById(R.id.landing_youtube_pane);
        landingLocalPane = (LinearLayout) findViewById(R.id.landing_local_pane);
        landingContentEmpty = (LinearLayout) findViewById(R.id.landing_content_empty);
        landingYouTubeList = (LinearLayout) findViewById(R.id.landing_youtube_list);
        landingYouTubeHorizontalList = findViewById(R.id.landing_youtube_horizontal_list);
        landingYouTubeGrid = (LinearLayout) findViewById(R.id.landing_youtube_grid);
        youTubeSubscriptionSection = (LinearLayout) findViewById(R.id.landing_youtube_subscription_section);
        youTubeSubscriptionList = (LinearLayout) findViewById(R.id.landing_youtube_subscription_list);
        youTubeChannelsSection = (LinearLayout) findViewById(R.id.landing_youtube_channels_section);
        youTubeChannelList = (LinearLayout) findViewById(R.id.landing_youtube_channel_list);
        youTubeRecommendedSection = (LinearLayout) findViewById(R.id.landing_youtube_recommended_section);
        youTubeFilterScroll = findViewById(R.id.landing_youtube_filter_scroll);
        youTubeFilters = (LinearLayout) findViewById(R.id.landing_youtube_filters);
        localRecentSection = (LinearLayout) findViewById(R.id.landing_local_recent_section);
        localRecentList = (LinearLayout) findViewById(R.id.landing_local_recent_list);
        localEmpty = (LinearLayout) findViewById(R.id.landing_local_empty);
        openStremioButton = (Button) findViewById(R.id.landing_open_stremio_button);
        openLocalButton = findViewById(R.id.landing_open_local_button);
        openMobileLocalButton = findViewById(R.id.landing_open_mobile_local_button);
        landingContentTab = (Button) findViewById(R.id.landing_content_tab);
        landingYouTubeTab = (Button) findViewById(R.id.landing_youtube_tab);
        landingLocalTab = (Button) findViewById(R.id.landing_local_tab);
        landingSettingsButton = (ImageButton) findViewById(R.id.landing_settings_button);
        youTubeSearchButton = (ImageButton) findViewById(R.id.landing_youtube_search_button);
        filterAllButton = (Button) findViewById(R.id.landing_youtube_filter_all);
        filterSeriesButton = (Button) findViewById(R.id.landing_youtube_filter_series);
        filterCreatorsButton = (Button) findViewById(R.id.landing_youtube_filter_creators);
        filterTrailersButton = (Button) findViewById(R.id.landing_youtube_filter_trailers);
        filterDocumentariesButton = (Button) findViewById(R.id.landing_youtube_filter_documentaries);
        filterTalksButton = (Button) findViewById(R.id.landing_youtube_filter_talks);
        searchInput = (EditText) findViewById(R.id.landing_youtube_search);
        landingYouTubeTitle = (TextView) findViewById(R.id.landing_youtube_title);
        landingYouTubeSubtitle = (TextView) findViewById(R.id.landing_youtube_subtitle);
        landingYouTubeEmpty = (TextView) findViewById(R.id.landing_youtube_empty);
        landingLocalStatus = (TextView) findViewById(R.id.landing_local_status);
        ProgressBar landingYouTubeLoading = (ProgressBar) findViewById(R.id.landing_youtube_loading);
        landingYouTubePageLoading = (ProgressBar) findViewById(R.id.landing_youtube_page_loading);
        accessPanel = (LinearLayout) findViewById(R.id.access_panel);
        topChrome = (LinearLayout) findViewById(R.id.top_chrome);
        bottomChrome = (LinearLayout) findViewById(R.id.bottom_chrome);
        subtitleStack = (LinearLayout) findViewById(R.id.subtitle_stack);
        automaticRemoteGuide = findViewById(R.id.automatic_remote_guide);
        demoDpadGuide = findViewById(R.id.demo_dpad_guide);
        demoDpadUpIcon = (ImageView) findViewById(R.id.demo_dpad_up);
        demoDpadLeftIcon = (ImageView) findViewById(R.id.demo_dpad_left);
        demoDpadRightIcon = (ImageView) findViewById(R.id.demo_dpad_right);
        demoDpadDownIcon = (ImageView) findViewById(R.id.demo_dpad_down);
        demoDpadCenter = (TextView) findViewById(R.id.demo_dpad_center);
        demoGuidedCoach = findViewById(R.id.demo_guided_coach);
        demoGuidedCoachIcon = (ImageView) findViewById(R.id.demo_guided_coach_icon);
        demoGuidedCoachTitle = (TextView) findViewById(R.id.demo_guided_coach_title);
        demoGuidedCoachAction = (TextView) findViewById(R.id.demo_guided_coach_action);
        statusText = (TextView) findViewById(R.id.status_text);
        videoTitle = (TextView) findViewById(R.id.video_title);
        sourceSubtitle = (TextView) findViewById(R.id.source_subtitle);
        translatedSubtitle = (TextView) findViewById(R.id.translated_subtitle);
        wordModeHint = (LinearLayout) findViewById(R.id.word_mode_hint);
        wordDictionaryPanel = (LinearLayout) findViewById(R.id.word_dictionary_panel);
        wordDictionaryWord = (TextView) findViewById(R.id.word_dictionary_word);
        wordDictionaryTranslation = (TextView) findViewById(R.id.word_dictionary_translation);
        wordDictionaryContext = (TextView) findViewById(R.id.word_dictionary_context);
        wordDictionaryCloseAction = (TextView) findViewById(R.id.word_dictionary_close_action);
        wordDictionarySaveAction = (TextView) findViewById(R.id.word_dictionary_save_action);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        durationText = (TextView) findViewById(R.id.duration_time);
        pairingBodyText = (TextView) findViewById(R.id.pairing_body);
        pairingCodeText = (TextView) findViewById(R.id.pairing_code);
        pairingUrlText = (TextView) findViewById(R.id.pairing_url);
        attributionText = (TextView) findViewById(R.id.demo_attribution);
        qrImageView = (ImageView) findViewById(R.id.pairing_qr);
        loadingProgress = (ProgressBar) findViewById(R.id.loading);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playPauseButton = (ImageButton) findViewById(R.id.play_button);
        previousButton = (ImageButton) findViewById(R.id.previous_button);
        repeatButton = (ImageButton) findViewById(R.id.repeat_button);
        nextButton = (ImageButton) findViewById(R.id.next_button);
        settingsButton = (ImageButton) findViewById(R.id.settings_button);
        retryPairingButton = (Button) findViewById(R.id.access_retry_button);
        accessDemoButton = (Button) findViewById(R.id.access_demo_button);
        // Transport is driven by this activity's own buttons and seek bar, so PlayerView's
        // controller stays off. With keep-content off, the last frame is cleared when the player
        // resets.
        playerView.setUseController(false);
        playerView.setKeepContentOnPlayerReset(false);
        // PlayerView's built-in subtitle view is hidden. The separate bitmap_subtitle view and the
        // subtitle stack are unaffected.
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(View.GONE);
        }

        // Move the subtitle stack into PlayerView's overlay so it renders above the video surface.
        ViewGroup exoOverlay = (FrameLayout) playerView.findViewById(androidx.media3.ui.R.id.exo_overlay);
        // The stack can only be added to the overlay after it leaves its current parent; addView
        // throws IllegalStateException for a view that still has one. The layout params are taken
        // first and passed to addView, so the stack keeps its size and gravity in the new parent.
        ViewParent stackParent = subtitleStack.getParent();
        // Comparing against the current parent means a second pass leaves the stack where it is.
        // If exo_overlay is absent, the stack stays in its layout position.
        if (exoOverlay != null && stackParent != exoOverlay) {
            // Without a ViewGroup parent the view cannot be detached, so this only logs and leaves
            // the stack in place.
            if (!(stackParent instanceof ViewGroup)) {
                Log.w("DualSubTvPlayer", "subtitle_overlay_attach_failed missing_parent");
            } else {
                ViewGroup.LayoutParams lp = subtitleStack.getLayoutParams();
                ((ViewGroup) stackParent).removeView(subtitleStack);
                exoOverlay.addView(subtitleStack, lp);
                Log.i("DualSubTvPlayer", "subtitle_overlay_attached target=exo_overlay");
            }
        }

        // State is only restored when the activity is recreated. On a fresh start the sections and
        // filter keep their int defaults of 0, and the YouTube strings stay null.
        if (savedInstanceState != null) {
            String landingSectionValue = savedInstanceState.getString("tv_landing_section", "");
            try {
                // An empty saved name leaves landingSection unchanged. An unrecognised name falls
                // back to section 1.
                if (!landingSectionValue.isEmpty()) {
                    landingSection = LandingStates.sectionFromName(landingSectionValue);
                }
            } catch (IllegalArgumentException ignored) {
                landingSection = 1;
            }
            // Section 2 is never restored as the active section; it becomes section 1.
            if (landingSection == 2) {
                landingSection = 1;
            }
            // These are normalised here because the filtered-state check below calls isEmpty on
            // them directly.
            youTubeChannelId = trimOrEmpty(savedInstanceState.getString("tv_youtube_channel_id"));
            youTubeChannelTitle = trimOrEmpty(savedInstanceState.getString("tv_youtube_channel_title"));
            youTubeChannelThumbnail = trimOrEmpty(savedInstanceState.getString("tv_youtube_channel_thumbnail"));
            youTubeSearchQuery = trimOrEmpty(savedInstanceState.getString("tv_youtube_search_query"));
            // A missing key is read as "ALL". A name the parser rejects falls back to filter 1.
            String rawYouTubeFilter = savedInstanceState.getString("tv_youtube_recommendation_filter", "ALL");
            try {
                youTubeFilter = LandingStates.filterFromName(rawYouTubeFilter);
            } catch (IllegalArgumentException ignored) {
                youTubeFilter = 1;
            }
            youTubeFiltered = savedInstanceState.getBoolean("tv_youtube_filtered", false)
                    && landingSection == 2
                    && (!youTubeChannelId.isEmpty() || !youTubeSearchQuery.isEmpty());
        }

        settingsStore = new ExternalPlaybackStore(this);
        recentHistory = new RecentHistory(this);
        thumbnailCache = new ThumbnailCache(this);
        artworkLoader = new ArtworkLoader();
        titleParser = new TitleParser();

        // The YouTube tab and pane stay hidden, and the content page's web-videos button is shown
        // in their place.
        landingYouTubeTab.setVisibility(View.GONE);
        landingYouTubePane.setVisibility(View.GONE);
        findViewById(R.id.landing_content_youtube_button).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.landing_content_empty_body)).setText(R.string.landing_body);
        // The D-pad focus links route around the hidden YouTube tab. Right from the content tab
        // and left from the local tab both land on the catalog tab.
        landingContentTab.setNextFocusRightId(R.id.landing_catalog_tab);
        landingLocalTab.setNextFocusLeftId(R.id.landing_catalog_tab);

        languageSettings = new androidx.emoji2.text.q_2(this, 23);
        accessRepository = new SwitchableHolder(16);
        dictionaryClient = new ApiClient();
        subtitleTranslator = new SubtitleTranslator(this, languageSettings, "tv_player");
        ExternalPlaybackStore store = settingsStore;
        androidx.emoji2.text.q_2 appLanguageSource = languageSettings;
        // The language comes from languageSettings when its J() check passes. Otherwise it is the
        // first system locale's language. Either way, resolveTargetLanguage decides the final
        // value.
        targetLanguage = store.resolveTargetLanguage(appLanguageSource != null && appLanguageSource.J()
                ? languageSettings.A()
                : getResources().getConfiguration().getLocales().get(0).getLanguage());
        androidx.emoji2.text.q_2 studyLanguageSource = languageSettings;
        // studyLanguage keeps its "en" default unless a language source is present.
        if (studyLanguageSource != null) {
            studyLanguage = studyLanguageSource.D();
        }
        // Both subtitle lines default to visible, and auto-pause defaults to off.
        subtitleVisibility = new SourceChangeDetector(
                ((SharedPreferences) settingsStore.preferences).getBoolean("source_visible", true),
                ((SharedPreferences) settingsStore.preferences).getBoolean("translation_visible", true));
        autoPauseEnabled = ((SharedPreferences) settingsStore.preferences).getBoolean("auto_pause", false);
        ExternalPlaybackStore offsetStore = settingsStore;
        SharedPreferences prefs;
        // Offsets are in milliseconds and each defaults to 0. They replace the (0, 0, 0) value the
        // field starts with.
        subtitleOffsets = new SyncOffsets(
                (prefs = (SharedPreferences) offsetStore.preferences).getInt("media_subtitle_offset_ms", 0),
                prefs.getInt("media_translation_offset_ms", 0),
                prefs.getInt("media_auto_pause_offset_ms", 0));
        backgroundOpacity = settingsStore.subtitleBackgroundOpacity();
        // Sizes are stored in sp and default to 28. They are snapped to the nearest supported
        // size, and the flag tells the source line from the translation line.
        sourceSubtitleSize = TvYouTubeSupport.nearestTextSize(
                ((SharedPreferences) settingsStore.preferences).getInt("media_source_subtitle_size_sp", 28),
                true);
        translationSubtitleSize = TvYouTubeSupport.nearestTextSize(
                ((SharedPreferences) settingsStore.preferences).getInt("media_translation_subtitle_size_sp", 28),
                false);
        // Colours are stored as indexes into subtitleColorValues, defaulting to 0 for the source
        // and 2 for the translation. Clamping keeps a stale or edited stored value from indexing
        // outside the table.
        sourceSubtitleColor = TvSettingsHelper.clampSubtitleIndex(
                ((SharedPreferences) settingsStore.preferences).getInt("source_subtitle_color", 0));
        translationSubtitleColor = TvSettingsHelper.clampSubtitleIndex(
                ((SharedPreferences) settingsStore.preferences).getInt("translation_subtitle_color", 2));

        TextView sourceView = this.sourceSubtitle;
        if (sourceView != null) {
            applyAutoSizeText(sourceView, sourceSubtitleSize);
        }
        TextView translatedView = this.translatedSubtitle;
        if (translatedView != null) {
            applyAutoSizeText(translatedView, translationSubtitleSize);
        }
        int[] colors = TvSettingsHelper.subtitleColorValues;
        TextView sourceColorView = this.sourceSubtitle;
        if (sourceColorView != null) {
            // The index is clamped again at use, so a later change to the field cannot index past
            // the table.
            sourceColorView.setTextColor(colors[TvSettingsHelper.clampSubtitleIndex(sourceSubtitleColor)]);
        }
        TextView translatedColorView = this.translatedSubtitle;
        if (translatedColorView != null) {
            translatedColorView.setTextColor(colors[TvSettingsHelper.clampSubtitleIndex(translationSubtitleColor)]);
        }
        // This runs after backgroundOpacity is read above, so the first backgrounds use the stored
        // opacity.
        refreshSubtitleBackgrounds();

        // Several controls share one listener class and differ only by the number passed in. That
        // number is the only thing telling them apart, so it must not be reused between controls.
        findViewById(R.id.back_button).setOnClickListener(new TvMenuClickListener(this, 1));
        playPauseButton.setOnClickListener(new TvMenuClickListener(this, 12));
        repeatButton.setOnClickListener(new TvMenuClickListener(this, 19));
        previousButton.setOnClickListener(new PlayerControlClickListener(this, 0));
        nextButton.setOnClickListener(new PlayerControlClickListener(this, 2));
        wordDictionaryCloseAction.setOnClickListener(new PlayerControlClickListener(this, 3));
        wordDictionarySaveAction.setOnClickListener(new PlayerControlClickListener(this, 4));
        settingsButton.setOnClickListener(new PlayerControlClickListener(this, 5));
        retryPairingButton.setOnClickListener(new PlayerControlClickListener(this, 6));
        findViewById(R.id.access_purchase_button).setOnClickListener(new PlayerControlClickListener(this, 7));
        accessDemoButton.setOnClickListener(new TvMenuClickListener(this, 2));

        // Landing page: section tabs
        landingContentTab.setOnClickListener(new TvMenuClickListener(this, 3));
        landingYouTubeTab.setOnClickListener(new TvMenuClickListener(this, 4));
        landingLocalTab.setOnClickListener(new TvMenuClickListener(this, 5));
        landingSettingsButton.setOnClickListener(new TvMenuClickListener(this, 6));

        // Landing page: content actions
        findViewById(R.id.landing_catalog_tab).setOnClickListener(new TvMenuClickListener(this, 7));
        findViewById(R.id.landing_content_catalog_button).setOnClickListener(new TvMenuClickListener(this, 8));
        findViewById(R.id.access_catalog_button).setOnClickListener(new TvMenuClickListener(this, 9));
        findViewById(R.id.landing_content_continue_page).setOnClickListener(new TvMenuClickListener(this, 10));
        findViewById(R.id.landing_content_history_page).setOnClickListener(new TvMenuClickListener(this, 11));
        findViewById(R.id.landing_youtube_recommended_page).setOnClickListener(new TvMenuClickListener(this, 13));
        findViewById(R.id.landing_youtube_channels_page).setOnClickListener(new TvMenuClickListener(this, 14));
        findViewById(R.id.landing_youtube_subscriptions_page).setOnClickListener(new TvMenuClickListener(this, 15));

        // Each landing container gets its own layout-change listener, numbered 1 to 4.
        searchPanel.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
        catalogSection.addOnLayoutChangeListener(new LayoutChangeListener(this, 2));
        landingYouTubePane.addOnLayoutChangeListener(new LayoutChangeListener(this, 3));
        landingLocalPane.addOnLayoutChangeListener(new LayoutChangeListener(this, 4));

        openStremioButton.setOnClickListener(new TvMenuClickListener(this, 16));

        TextView webVideosButton = (TextView) findViewById(R.id.landing_content_youtube_button);
        webVideosButton.setText(R.string.web_videos);
        webVideosButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tv_web_video, 0, 0, 0);
        webVideosButton.setOnClickListener(new TvMenuClickListener(this, 17));

        findViewById(R.id.landing_content_local_button).setOnClickListener(new TvMenuClickListener(this, 18));
        findViewById(R.id.landing_content_mobile_button).setOnClickListener(new TvMenuClickListener(this, 20));
        openLocalButton.setOnClickListener(new TvMenuClickListener(this, 21));
        openMobileLocalButton.setOnClickListener(new TvMenuClickListener(this, 22));

        youTubeSearchButton.setOnClickListener(new TvMenuClickListener(this, 23));
        filterAllButton.setOnClickListener(new TvMenuClickListener(this, 24));
        filterSeriesButton.setOnClickListener(new TvMenuClickListener(this, 25));
        filterCreatorsButton.setOnClickListener(new TvMenuClickListener(this, 26));
        filterTrailersButton.setOnClickListener(new TvMenuClickListener(this, 27));
        filterDocumentariesButton.setOnClickListener(new TvMenuClickListener(this, 28));
        filterTalksButton.setOnClickListener(new TvMenuClickListener(this, 29));
        // Focus arriving by D-pad does not raise the keyboard. Input is handled through the click,
        // key and editor-action listeners set below.
        searchInput.setShowSoftInputOnFocus(false);
        searchInput.setOnClickListener(new PlayerControlClickListener(this, 1));
        searchInput.setOnKeyListener(new PlayerKeyListener(this, 0));
        searchInput.setOnEditorActionListener(new EditorActionListener(this, 1));

        // Each D-pad key press moves the seek bar by 10 progress units. Key handling for the bar
        // is also routed through PlayerKeyListener.
        seekBar.setKeyProgressIncrement(10);
        seekBar.setOnKeyListener(new PlayerKeyListener(this, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));

        analytics.track(
                "tv_startup_ui_ready",
                Analytics.params(
                        "launch_source",
                        describeLaunchSource(getIntent()),
                        "startup_latency_ms",
                        elapsedSince(startElapsed),
                        "premium_gate_enabled",
                        Boolean.TRUE));

        // Both extras are read before anything else uses the intent. They are removed right after,
        // so later getIntent calls in this activity no longer see the demo request.
        String startDemoSource = getIntent().getStringExtra("com.zenritor.tv.extra.START_DEMO_SOURCE_LANGUAGE");
        String startDemoTarget = getIntent().getStringExtra("com.zenritor.tv.extra.START_DEMO_TARGET_LANGUAGE");
        getIntent().removeExtra("com.zenritor.tv.extra.START_DEMO_SOURCE_LANGUAGE");
        getIntent().removeExtra("com.zenritor.tv.extra.START_DEMO_TARGET_LANGUAGE");

        boolean noDemoSource = TextUtils.isEmpty(startDemoSource);
        Handler handler = mainHandler;
        // The requested demo starts only when both languages are non-empty. With only one of them,
        // the launch falls through to the normal routing below.
        if (!noDemoSource && !TextUtils.isEmpty(startDemoTarget)) {
            // The loading state is shown now and the demo work is posted to the main looper, so it
            // runs only after onCreate has returned and the views are attached.
            showLoadingState();
            handler.post(new androidx.emoji2.text.m_2(this, startDemoSource, startDemoTarget, 15));
        } else {
            Intent launchIntent = getIntent();
            // The first-run demo is offered only on a fresh MAIN launch with no stored or device
            // token, and only if it has not been presented before. A restored activity never
            // qualifies.
            if (!hasStoredToken
                    && savedInstanceState == null
                    && launchIntent != null
                    && "android.intent.action.MAIN".equals(launchIntent.getAction())
                    && !hasDeviceToken()
                    && !((SharedPreferences) settingsStore.preferences).getBoolean("first_run_demo_presented", false)) {
                ((SharedPreferences) settingsStore.preferences).edit().putBoolean("first_run_demo_presented", true).apply();
                // The flag is written before the demo starts, so the demo is offered once even if
                // it is abandoned. apply() writes asynchronously, but the in-memory preferences
                // see the value at once.
                firstRun = true;
                analytics.track(
                        "tv_first_run_demo_started",
                        Analytics.params(
                                "study_language",
                                studyLanguage,
                                "target_language",
                                targetLanguage,
                                "launch_source",
                                describeLaunchSource(getIntent())));
                showLoadingState();
                handler.post(new TvMenuAction(this, 21));
            } else if (isExternalVideoIntent(getIntent())) {
                handleIntent(getIntent());
            } else {
                // Section 2 is never used as the starting section, either from a restored state or
                // on a plain launch.
                if (landingSection == 2) {
                    landingSection = 1;
                }
                handleIntent2(getIntent());
            }
        }
    }
}
