package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.ComponentActivity;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.f0_2;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DataSource;
import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import actions.ValueAction;
import app.playback.ExternalPlaybackStore;
import app.translate.holder.SwitchableHolder;
import app.tv2.RemoteCommand;
import app.tv2.ActionClickListener;
import app.tv2.Analytics;
import app.tv2.ApiClient;
import app.tv2.ArtworkLoader;
import app.tv2.ChannelItem;
import app.tv2.DelayedDismissClickListener;
import app.tv2.DialogDismissClickListener;
import app.tv2.DialogDismissHandler;
import app.tv2.DialogDismissListener;
import app.tv2.DialogFocusListener;
import app.tv2.DialogShowListener;
import app.tv2.DictionaryLookupCallback;
import app.tv2.DictionaryLookupTask;
import app.tv2.DictionaryLookupTask2;
import app.tv2.DpadDownKeyListener;
import app.tv2.DpadKeyListener;
import app.tv2.FirstDrawListener;
import app.tv2.FlaggedTextPair;
import app.tv2.FocusColorListener;
import app.tv2.FocusScrollListener;
import app.tv2.GridItemFocusTask;
import app.tv2.GenericDismissListener;
import app.tv2.GridKeyNavigator;
import app.tv2.HistoryEntry;
import app.tv2.LanRemoteServer;
import app.tv2.LayoutChangeListener;
import app.tv2.LibraryVideo;
import app.tv2.ListApplyTask;
import app.tv2.MediaButtonCallback;
import app.tv2.MediaKeyMatcher;
import app.tv2.MediaSource2;
import app.tv2.OwnedCatalog;
import app.tv2.PagerClickListener;
import app.tv2.PairingCheckTask;
import app.tv2.PairingPollConfig;
import app.tv2.PinStore;
import app.tv2.PlaybackExitDismissListener;
import app.tv2.PlaybackMetrics2;
import app.tv2.PlaybackSample;
import app.tv2.PhraseMatcher;
import app.tv2.PlaybackSnapshot;
import app.tv2.PlaybackWatchdogTask;
import app.tv2.PlayerControlClickListener;
import app.tv2.PlayerEventListener;
import app.tv2.PlayerFailureReporter;
import app.tv2.PlayerKeyListener;
import app.tv2.RemoteDataLoader;
import app.tv2.ScrollToFocusListener;
import app.tv2.SeekBarListener;
import app.tv2.SettingItem;
import app.tv2.SintelTrack;
import app.tv2.SintelTranslations;
import app.tv2.SourceChangeDetector;
import app.tv2.StremioItemId;
import app.tv2.StringListener;
import app.tv2.SubtitleApplyTask;
import app.tv2.SubtitleCue;
import app.tv2.SubtitleOptionClickListener;
import app.tv2.SubtitleSizeClickListener;
import app.tv2.SubtitleTrack;
import app.tv2.SubtitleTrack2;
import app.tv2.SubtitleTranslator;
import app.tv2.SwitchingDataSource;
import app.tv2.TextPredicate;
import app.tv2.TextSpan;
import app.tv2.TitleParser;
import app.tv2.TrackChangeRearmTask;
import app.tv2.TrackChoiceListener;
import app.tv2.TranslationSegment;
import app.tv2.TvApiCall;
import app.tv2.TvGridKeyListener;
import app.tv2.TvGridKeyListener2;
import app.tv2.TvIndexSetter;
import app.tv2.TvItem;
import app.tv2.TvLanguageCallback;
import app.tv2.TvLoadErrorPolicy;
import app.tv2.TvMenuAction;
import app.tv2.TvMenuClickListener;
import app.tv2.TvPlayerChoiceListener;
import app.tv2.TvPlayerClickListener;
import app.tv2.TvPlayerHandler;
import app.tv2.TvPlayerItemClickListener;
import app.tv2.TvPlayerLongClickListener;
import app.tv2.TvPlayerTask;
import app.tv2.TvRequestCallback;
import app.tv2.TvSettingsHelper;
import app.tv2.TvYouTubeSupport;
import app.tv2.UiTask;
import app.tv2.ValueMatchPredicate;
import app.tv2.VideoMetadata;
import app.tv2.VttParser;
import app.util.CommonHelpers;
import callbacks.IndexedCallback;
import com.google.common.collect.UnmodifiableListIterator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenritor.R;
import compat.WindowApi30;
import d.f_2;
import format.IntLabelFormatter;
import history.RecentHistory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.tv2.CaptionController;
import playback.LanEndpoint;
import playback.RecommendedVideo;
import app.tv2.YoutubeFilterItem;
import support.AutoSizeCompat;
import startup.ContextTask;
import sync.SyncOffsets;
import tasks.DeferredCommand;
import text.StringConcat;
import thumbnails.ThumbnailCache;
import tvcore.SettingsDismissListener;
import tvsupport.UrlEditorActionListener;
import widget.AutoSizingTextView;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class TvPlayerActivity extends ComponentActivity {
    private static final String TAG = "DualSubTvPlayer";
    private static final String APP_VERSION = "1.0.291-tv";
    private static final long REMOTE_STATE_THROTTLE_MS = 2000L;
    private static final String KEY_LANDING_SECTION = "tv_landing_section";
    private static final String KEY_YOUTUBE_FILTERED = "tv_youtube_filtered";
    private static final String KEY_YOUTUBE_CHANNEL_ID = "tv_youtube_channel_id";
    private static final String KEY_YOUTUBE_CHANNEL_TITLE = "tv_youtube_channel_title";
    private static final String KEY_YOUTUBE_CHANNEL_THUMBNAIL = "tv_youtube_channel_thumbnail";
    private static final String KEY_YOUTUBE_SEARCH_QUERY = "tv_youtube_search_query";
    private static final String KEY_YOUTUBE_RECOMMENDATION_FILTER = "tv_youtube_recommendation_filter";
    /**
     * Delays grow with each attempt: 180 ms, then 520 ms, then 1050 ms.
     */
    public static final long[] retryDelaysMs = {180L, 520L, 1050L};
    /**
     * Every code here passes the normalizeLanguage pattern.
     */
    public static final String[] SUPPORTED_TRANSLATION_LANGUAGES = {"en", "es", "fr", "de", "it", "pt", "nl", "pl",
            "ru", "uk", "tr", "ar", "fa", "hi", "bn", "zh", "ja", "ko", "th", "vi", "id", "ms", "sv", "no", "da", "fi",
            "cs", "ro", "hu", "el", "he"};
    public View openLocalButton;
    public ImageView qrImageView;
    public boolean awaitingResume;
    public boolean offerShown;
    public View openMobileLocalButton;
    public ProgressBar loadingProgress;
    public boolean controlsLocked;
    public boolean demoMode;
    public boolean demoFirstValueSent;
    public Button landingContentTab;
    public SeekBar seekBar;
    public long lastSeekPositionMs;
    public boolean demoFirstSubtitleSent;
    public boolean demoFinished;
    public Button landingYouTubeTab;
    public ImageButton playPauseButton;
    public boolean demoAutoPauseLogged;
    public boolean firstRun;
    public Button landingLocalTab;
    public ImageButton previousButton;
    public boolean savedAutoPauseEnabled;
    public ImageButton landingSettingsButton;
    public ImageButton repeatButton;
    public boolean savedShowSource;
    public boolean isRightPanelOpen;
    public ImageButton youTubeSearchButton;
    public ImageButton nextButton;
    public boolean isInForeground;
    public Button filterAllButton;
    public ImageButton settingsButton;
    public boolean savedShowTranslation;
    public boolean firstSubtitleRendered;
    public Button filterSeriesButton;
    public Button retryPairingButton;
    public boolean activityStarted;
    public boolean isTrackSwitching;
    public Button filterCreatorsButton;
    public Button accessDemoButton;
    public StremioItemId pendingStremioContent;
    public boolean playbackStarted;
    public Button filterTrailersButton;
    public ExoPlayer player;
    public TranslationSegment resumeState;
    public int translationRequestCount;
    public Button filterDocumentariesButton;
    public MediaSession mediaSession;
    public Intent launchIntent;
    public int translationSuccessCount;
    public Button filterTalksButton;
    public MediaSource2 currentMedia;
    public PairingPollConfig pairingSession;
    public int translationFailureCount;
    public EditText searchInput;
    public ExternalPlaybackStore settingsStore;
    public Dialog settingsDialog;
    public long translationLatencyTotalMs;
    public TextView landingYouTubeTitle;
    public RecentHistory recentHistory;
    public AlertDialog alertDialog1;
    public int autoPauseCount;
    public TextView landingYouTubeSubtitle;
    public ThumbnailCache thumbnailCache;
    public AlertDialog confirmDialog;
    public TextView landingYouTubeEmpty;
    public SubtitleTranslator subtitleTranslator;
    public GridLayout settingsGrid;
    public TextView landingLocalStatus;
    public SwitchableHolder accessRepository;
    public int dictionaryRequestId;
    public boolean remoteSyncEnabled;
    public ProgressBar landingYouTubePageLoading;
    public androidx.emoji2.text.q_2 languageSettings;
    public PendingIntent notificationIntent;
    public int focusIndex;
    public LinearLayout accessPanel;
    public ApiClient apiClient;
    public int settingsFocusIndex;
    public int channelsShown;
    public int lastVisibleIndex;
    public LinearLayout topChrome;
    public LanRemoteServer lanRemoteServer;
    public long lastRemoteSeekMs;
    public int renderEnd;
    public int lastCenterOffset;
    public LinearLayout bottomChrome;
    public VttParser sidecarTranslations;
    public boolean youtubeFiltered;
    public boolean renderingBatch;
    public LinearLayout subtitleStack;
    public ArtworkLoader artworkLoader;
    public int lastDurationIndex;
    public boolean youtubeSearchOpen;
    public View automaticRemoteGuide;
    public TitleParser titleParser;
    public long holdUntilMillis;
    public View demoDpadGuide;
    public Analytics analytics;
    public ImageView demoDpadUpIcon;
    public PlaybackMetrics2 landingState;
    public int lastErrorCode;
    public int rearmedGeneration;
    public ImageView demoDpadLeftIcon;
    public f_2 activityResultLauncher;
    public TvMenuAction pendingCueTask;
    public ImageView demoDpadRightIcon;
    public long lastSavedWordCueStartMs;
    public ImageView demoDpadDownIcon;
    public boolean menuOpen;
    public boolean translationPending;
    public PlayerView playerView;
    public TextView centerLabel;
    public boolean resumeOnMenuExit;
    public SubtitleView subtitleView;
    public ObjectAnimator fadeAnimator;
    public boolean hasSubtitleText;
    public boolean cuesLoaded;
    public LinearLayout searchPanel;
    public View demoGuidedCoach;
    public long lastEventMs;
    public boolean trackHasShownCue;
    public LinearLayout landingRecentSection;
    public ImageView demoGuidedCoachIcon;
    public SourceChangeDetector subtitleVisibility;
    public LinearLayout contentRow;
    public TextView demoGuidedCoachTitle;
    public boolean autoPauseEnabled;
    public LinearLayout catalogSection;
    public TextView demoGuidedCoachAction;
    public LinearLayout landingYouTubePane;
    public TextView statusText;
    public int backgroundOpacity;
    public LinearLayout landingLocalPane;
    public TextView videoTitle;
    public int subtitleSizeIndex;
    public LinearLayout landingContentEmpty;
    public TextView sourceSubtitle;
    public int translationSizeIndex;
    public LinearLayout landingYouTubeList;
    public TextView translatedSubtitle;
    public int subtitleColorIndex;
    public View landingYouTubeHorizontalList;
    public LinearLayout wordModeHint;
    public int translationColorIndex;
    public long stateRevision;
    public LinearLayout landingYouTubeGrid;
    public LinearLayout wordDictionaryPanel;
    public boolean audioAutoSelected;
    public boolean relinkStarted;
    public LinearLayout youTubeSubscriptionSection;
    public TextView wordDictionaryWord;
    public boolean autoSelectionDone;
    public LinearLayout youTubeSubscriptionList;
    public TextView wordDictionaryTranslation;
    public boolean cueSeekPending;
    public LinearLayout youTubeChannelsSection;
    public TextView wordDictionaryContext;
    public boolean playbackFailed;
    public LinearLayout youTubeChannelList;
    public TextView wordDictionaryCloseAction;
    public boolean contentStarted;
    public boolean restoreTracksPending;
    public int landingPageIndex;
    public LinearLayout youTubeRecommendedSection;
    public TextView wordDictionarySaveAction;
    public int lastCenterIndex;
    public int lastFooterIndex;
    public int recoveryAttempt;
    public View youTubeFilterScroll;
    public TextView currentTimeText;
    public boolean recoveryInProgress;
    public int cueSequence;
    public int lastFooterIndex2;
    public LinearLayout youTubeFilters;
    public TextView durationText;
    public boolean recoveryStarted;
    public int lastHeaderIndex;
    public int cueSequence2;
    public LinearLayout localRecentSection;
    public TextView pairingBodyText;
    public long lastCueEndMs;
    public boolean isExtraVisible;
    public LinearLayout localRecentList;
    public TextView pairingCodeText;
    public boolean hasCues;
    public boolean abandonedLogged;
    public LinearLayout localEmpty;
    public TextView pairingUrlText;
    public boolean imageSubsNotified;
    public boolean sourceSlow;
    public Button openStremioButton;
    public TextView attributionText;
    public boolean externalResumeInProgress;
    public int subtitleTrackCount;
    public String catalogId = "";
    public final f_2 ownedCatalogLauncher = j(new f0_2(2), new TvPlayerHandler(this, 5));
    public final f_2 permissionLauncher = j(new f0_2(2), new TvPlayerHandler(this, 6));
    /**
     * Posts to this handler run on the UI thread, where views and the player may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each executor has a single thread, so the tasks submitted to it run one at a time in
     * submission order.
     */
    public final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService loadAnalysisExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList<PlaybackSnapshot> subtitleCues = new ArrayList<>();
    public final ArrayList cardViews = new ArrayList<>();
    public final ArrayList channelVideos = new ArrayList<>();
    public final ArrayList searchResults = new ArrayList<>();
    public final ArrayList recommendedVideos = new ArrayList<>();
    public final ArrayList youtubeGridVideos = new ArrayList<>();
    public final LinkedHashSet selectedWords = new LinkedHashSet<>();
    public final LinkedHashSet savedWords = new LinkedHashSet<>();
    public final CaptionController autoPauseHold = new CaptionController();
    public final SwitchableHolder actionHolder = new SwitchableHolder(19, false);
    public final ArrayList<TextSpan> wordTokens = new ArrayList<>();
    public boolean controlsVisible = true;
    public SyncOffsets cueTiming = new SyncOffsets(0, 0, 0);
    public String recoveryReason = "none";
    /**
     * Starts as the media3 unset time (Long.MIN_VALUE + 1), not as the Long.MIN_VALUE sentinel
     * used by elapsedSince.
     */
    public long cueStartMs = C.TIME_UNSET;
    public long cueEndMs = -1L;
    public long cueSeekTargetMs = -1L;
    public String activeCueText = "";
    public String activeCueTranslation = "";
    public String activeCueExtra = "";
    public int wordMode = 1;
    public int consumedKeyCode = 0;
    public int currentCue = -1;
    public boolean wordDictionarySaveFocused = true;
    public String wordModeCueText = "";
    public FlaggedTextPair qualityMode = FlaggedTextPair.EMPTY;
    public String selectedWord = "";
    public String dictionaryTranslation = "";
    public String definitionCache = "";
    public String lastSavedWord = "";
    public String lastWordSaveRequestId = "";
    public String lastSavedWordTranslation = "";
    public String lastSavedWordDefinition = "";
    public String lastSavedWordContextSentence = "";
    public String lastSavedWordContextTranslation = "";
    /**
     * Defaults are "auto" for the source and "en" for the target; both are accepted as they are by
     * normalizeLanguage.
     */
    public String lastSavedWordSourceLanguage = "auto";
    public String lastSavedWordTargetLanguage = "en";
    public String lastSavedWordVideoId = "";
    public String sessionId = "";
    public String remoteSessionKey = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String pendingSearchQuery = "";
    public String mediaUrl = "";
    public String savedStateKey = "";
    public String localUri = "";
    public String mediaMimeType = "video/mp4";
    public String localMediaRequestId = "";
    public String episodeUrl = "";
    public String lastMediaKey = "";
    public int audioTrackIndex = -1;
    public int selectedSubtitleIndex = -1;
    public float playbackRate = 1.0F;
    public long lastCueWallTime = Long.MIN_VALUE;
    public boolean hasStoredToken = false;
    public int demoStep = 1;
    public int cueIndex = -1;
    public long time13 = Long.MIN_VALUE;
    public long lastBufferedMs = C.TIME_UNSET;
    public int activeCueIndex = -1;
    public long lastCueAtMs = Long.MIN_VALUE;
    public long lastSubtitleEndMs = Long.MIN_VALUE;
    public long cueOffsetMs = C.TIME_UNSET;
    public String cueText = "";
    public long lastSeekMs = Long.MIN_VALUE;
    public int retryCount = 0;
    public long lastRenderMs = Long.MIN_VALUE;
    public String resumeRequestSource = "";
    public long accessCheckStartMs = Long.MIN_VALUE;
    public long pairingExpiresAtMs = Long.MIN_VALUE;
    public long time22 = Long.MIN_VALUE;
    public long time23 = Long.MIN_VALUE;
    public long time24 = Long.MIN_VALUE;
    public long time25 = Long.MIN_VALUE;
    public final long startElapsedMs = SystemClock.elapsedRealtime();
    public long time26 = Long.MIN_VALUE;
    public final LinkedHashSet shownCueKeys = new LinkedHashSet<>();
    public long loadStartMs = Long.MIN_VALUE;
    public String selectedCueText = "";
    public String lastRequestedKey = "";
    public ArrayList recentPlaybacks = new ArrayList<>();
    public androidx.emoji2.text.q_2 currentSnapshot;
    public String currentTitle;
    public int landingSection;
    public String youtubeChannelId;
    public String savedChannelTitle;
    public String savedChannelThumbnail;
    public String savedSearchQuery;
    public String searchContinuation;
    public String channelContinuation;
    public int recommendationFilter;
    public final PlaybackWatchdogTask playbackWatchdogTask;
    public final TvPlayerTask controlsHideTask;
    public final TvPlayerTask hideGuideRunnable;
    public final TvPlayerTask idleHintTask;
    public final IndexedCallback indexedCallback;
    public final PlaybackWatchdogTask watchdogTask;
    public final TvPlayerTask autoPauseResumeTask;
    public final TvPlayerTask hideMessageTask;
    public final TvPlayerTask clearDemoTask;
    public final TvPlayerTask slowBufferingTask;
    public final TvPlayerTask pairingTimeoutRunnable;
    public final TvPlayerTask remoteActionTask;
    public final TvPlayerTask hideOverlayTask;
    public final TvPlayerTask recoveryRetryTask;
    public final TvPlayerTask recoveryWatchdogTask;
    public long lastPeriodicSyncMs;

    public TvPlayerActivity() {
        List emptyList;
        // The empty snapshot uses the same shared immutable empty list for both list arguments.
        currentSnapshot = new androidx.emoji2.text.q_2(0L, emptyList = Collections.EMPTY_LIST, emptyList);
        currentTitle = "";
        landingSection = 1;
        youtubeChannelId = "";
        savedChannelTitle = "";
        savedChannelThumbnail = "";
        savedSearchQuery = "";
        searchContinuation = "";
        channelContinuation = "";
        recommendationFilter = 1;
        // The tasks are built once per activity and bound to it, so the same instance can be
        // posted and later removed from mainHandler.
        playbackWatchdogTask = new PlaybackWatchdogTask(this, 0);
        controlsHideTask = new TvPlayerTask(this, 4);
        hideGuideRunnable = new TvPlayerTask(this, 5);
        idleHintTask = new TvPlayerTask(this, 6);
        indexedCallback = new IndexedCallback(3);
        watchdogTask = new PlaybackWatchdogTask(this, 1);
        autoPauseResumeTask = new TvPlayerTask(this, 7);
        hideMessageTask = new TvPlayerTask(this, 8);
        clearDemoTask = new TvPlayerTask(this, 9);
        slowBufferingTask = new TvPlayerTask(this, 10);
        pairingTimeoutRunnable = new TvPlayerTask(this, 11);
        remoteActionTask = new TvPlayerTask(this, 0);
        hideOverlayTask = new TvPlayerTask(this, 1);
        recoveryRetryTask = new TvPlayerTask(this, 2);
        recoveryWatchdogTask = new TvPlayerTask(this, 3);
        lastPeriodicSyncMs = Long.MIN_VALUE;
    }

    public static boolean isNavigationKey(int keyCode) {
        // Center and Enter count as navigation alongside the four D-pad directions.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    public static String normalizeLanguage(String value, String fallback) {
        // For example, " PT_br " becomes "pt-br" and is kept, while "english", "" and null become
        // the fallback. "auto" is the only non-code value that passes.
        String language = trimOrEmpty(value).toLowerCase(Locale.ROOT).replace('_', '-');
        return language.matches("[a-z]{2,3}(?:-[a-z]{2,4})?") || "auto".equals(language)
                ? language
                : fallback;
    }

    /** Tries a short TCP connection to the source's host and port. */
    public static boolean isSourceReachable(MediaSource2 source) {
        Uri uri = source.uri;
        String host = uri.getHost();
        int port = uri.getPort();
        // Only local-server URIs with an explicit port are probed; everything else reports
        // unreachable without a connection. The connect blocks for up to 200 ms. Android does not
        // allow socket I/O on the main thread, and any exception, including that one, yields
        // false.
        if (host != null && port > 0 && source.isLocalStreamUrl()) {
            try {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 200);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static String launchSource(Intent intent) {
        if (intent == null) {
            return "unknown";
        }
        // Classifies how the activity was started, for reporting. A missing intent gives
        // "unknown".
        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            return "launcher";
        }
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            return "external_player";
        }
        return "other";
    }

    /**
     * Name of this device: the model alone when it already starts with the
     * manufacturer, else manufacturer and model, else "Android TV".
     */
    public static String deviceName() {
        String rawManufacturer = Build.MANUFACTURER;
        String model = "";
        String manufacturer;
        if (rawManufacturer == null) {
            manufacturer = "";
        } else {
            manufacturer = rawManufacturer.trim();
        }
        String rawModel = Build.MODEL;
        if (rawModel != null) {
            model = rawModel.trim();
        }
        if (!manufacturer.isEmpty()) {
            Locale locale = Locale.US;
            // The comparison ignores case. Manufacturer "Sony" with model "SONY BRAVIA" gives
            // "SONY BRAVIA", while "Google" with "Chromecast" gives "Google Chromecast".
            if (model.toLowerCase(locale).startsWith(manufacturer.toLowerCase(locale))) {
                return model;
            }
        }
        String name = (manufacturer + " " + model).trim();
        // When both build fields are missing or blank, the name is "Android TV".
        return name.isEmpty() ? "Android TV" : name;
    }

    /**
     * Accepts the subtitle URL only when it is https on the media's host and port,
     * without query or fragment, at /subtitles/&lt;media id&gt;/&lt;language&gt;.vtt.
     */
    public static Uri matchingSubtitleUri(Uri mediaUri, String subtitleUrl, String language) {
        if (!TextUtils.isEmpty(subtitleUrl)) {
            Uri subtitleUri = Uri.parse(subtitleUrl);
            if ("https".equalsIgnoreCase(subtitleUri.getScheme()) && TextUtils.equals(mediaUri.getHost(), subtitleUri.getHost())
                    && mediaUri.getPort() == subtitleUri.getPort() && TextUtils.isEmpty(subtitleUri.getQuery())
                    && TextUtils.isEmpty(subtitleUri.getFragment())) {
                String path = mediaUri.getPath();
                // The prefix check also makes substring(7) cut exactly "/media/". For example,
                // "/media/abcdefghijklmnopqrstuvwx" (a 24-character id) only accepts the subtitle
                // path "/subtitles/abcdefghijklmnopqrstuvwx/en.vtt" when the language is "en".
                if (path != null && path.matches("/media/[A-Za-z0-9_-]{24,64}")
                        && ("/subtitles/" + path.substring(7) + "/" + language + ".vtt").equals(subtitleUri.getPath())) {
                    return subtitleUri;
                }
            }
        }
        return null;
    }

    public static String trimOrEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /** Primary language subtag, or "auto" when the language is missing or undetermined. */
    public static String baseLanguage(String language) {
        // The "und" test runs on the raw value, so only exactly "und" maps to "auto". A dash in
        // the first position returns the whole string, for example "-x".
        if (language != null && !language.trim().isEmpty() && !"und".equals(language)) {
            String normalized = language.trim().toLowerCase(Locale.ROOT).replace('_', '-');
            int dash = normalized.indexOf('-');
            // For example, "pt_BR" gives "pt" and "en" stays "en".
            return dash > 0 ? normalized.substring(0, dash) : normalized;
        }
        return "auto";
    }

    public static String selectedTrackLanguage(Tracks tracks, int trackType) {
        ListIterator iterator = tracks.getGroups().listIterator(0);
        while (iterator.hasNext()) {
            // Returns the language of the first selected track in the first group of that type. It
            // returns "auto" when nothing of that type is selected.
            Tracks.Group group = (Tracks.Group) iterator.next();
            if (group.getType() != trackType) {
                continue;
            }
            for (int index = 0; index < group.length; index++) {
                if (group.isTrackSelected(index)) {
                    return baseLanguage(group.getTrackFormat(index).language);
                }
            }
        }
        return "auto";
    }

    public static ArrayList parseSubtitleCues(String content, String format) {
        ArrayList cues = new ArrayList<>();
        // Converts parser output into SubtitleCue, keeping start, end and text in the same order.
        // Empty input gives an empty list.
        ArrayList parsed = VttParser.parse(content);
        int size = parsed.size();
        int index = 0;
        while (index < size) {
            Object item = parsed.get(index);
            index++;
            SubtitleCue cue = (SubtitleCue) item;
            cues.add(new SubtitleCue(cue.startMs, cue.endMs, cue.text));
        }
        return cues;
    }

    /** Joins the cue texts with single spaces, collapsing whitespace inside each. */
    public static String cueText(CueGroup group) {
        StringBuilder builder = new StringBuilder();
        ListIterator iterator = group.cues.listIterator(0);
        while (iterator.hasNext()) {
            CharSequence text = ((Cue) iterator.next()).text;
            // Cues without text, such as bitmap cues, are skipped.
            if (text == null) {
                continue;
            }
            String raw = text.toString();
            String line;
            if (raw == null) {
                line = "";
            } else {
                // For example, cues "Hello\n  world" and "Bye" join to "Hello world Bye". Cues
                // that are only whitespace add nothing.
                line = raw.replaceAll("\\s+", " ").trim();
            }
            if (line.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(line);
        }
        return builder.toString().trim();
    }

    public static String durationBucket(long durationMs) {
        // -9223372036854775807 is Long.MIN_VALUE + 1, the value media3 uses for an unset time. It
        // is treated like a zero or negative duration.
        if (durationMs > 0L && durationMs != C.TIME_UNSET) {
            // Minutes are truncated. For example, 29 min 59 s gives 29, which falls in "5_to_30m",
            // and exactly 90 min gives "over_90m".
            long minutes = durationMs / 60000L;
            if (minutes < 5L) {
                return "under_5m";
            }
            if (minutes < 30L) {
                return "5_to_30m";
            }
            if (minutes < 90L) {
                return "30_to_90m";
            }
            return "over_90m";
        }
        return "unknown";
    }

    public static long elapsedSince(long startMs) {
        // Long.MIN_VALUE marks a start time that was never recorded, which matches the initial
        // value of the time fields. max() keeps the result at 0 or above.
        if (startMs == Long.MIN_VALUE) {
            return 0L;
        }
        return Math.max(0L, SystemClock.elapsedRealtime() - startMs);
    }

    public static void showRemoteGuide(TvPlayerActivity activity) {
        activity.analytics.logEvent("tv_remote_guide_shown", Analytics.params("source", "settings", "display_mode", "full"));
        Dialog settingsDialog = new Dialog(activity, R.style.Theme_DualSubTv_Dialog);
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
        settingsDialog.requestWindowFeature(1);
        settingsDialog.setContentView(R.layout.dialog_tv_remote_guide);
        View closeButton = (ImageButton) settingsDialog.findViewById(R.id.remote_guide_close);
        closeButton.setOnClickListener(new DialogDismissClickListener(settingsDialog, 1));
        settingsDialog.setOnShowListener(new DialogShowListener(closeButton, 1));
        settingsDialog.setOnDismissListener(new GenericDismissListener(1, activity));
        settingsDialog.show();
        activity.sizeDialogWindow(settingsDialog, 0.82F);
    }

    /**
     * Moves focus with the remote along the view's explicit next-focus ids,
     * so D-pad navigation does not dead-end on views that lack them elsewhere.
     */
    public static boolean moveFocus(TvPlayerActivity activity, View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN (0) moves focus, so the matching key-up does not move it a second time.
        // Returning false leaves the key to the default focus search.
        if (event.getAction() == 0) {
            int nextFocusId;
            // Key codes 21, 22, 19 and 20 are D-pad left, right, up and down.
            if (keyCode == 21) {
                nextFocusId = view.getNextFocusLeftId();
            } else if (keyCode == 22) {
                nextFocusId = view.getNextFocusRightId();
            } else if (keyCode == 19) {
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
                target = activity.findViewById(nextFocusId);
            }
            // A target that is hidden or refuses focus falls through to false instead of trapping
            // focus.
            if (target != null && target.isShown() && target.requestFocus()) {
                return true;
            }
        }
        return false;
    }

    /** Re-applies the saved audio and subtitle track indexes once, when the tracks are known. */
    public static boolean restoreSavedTracks(TvPlayerActivity activity, Tracks tracks) {
        // restoreTracksPending is cleared before any index is checked, so the restore runs at most
        // once, even when neither saved index fits the current track list. An empty savedStateKey
        // turns the restore off.
        if (!activity.savedStateKey.isEmpty() && activity.restoreTracksPending && activity.player != null) {
            activity.restoreTracksPending = false;
            // Track type 1 is audio and type 3 is text.
            ArrayList audioOptions = activity.listTracks(tracks, C.TRACK_TYPE_AUDIO);
            int audioIndex = activity.audioTrackIndex;
            boolean changed;
            // The saved index is applied only while it is within the current option list. An index
            // saved against a different track layout is silently skipped.
            if (audioIndex >= 0 && audioIndex < audioOptions.size()) {
                activity.audioAutoSelected = true;
                activity.selectTrack((SubtitleTrack2) audioOptions.get(activity.audioTrackIndex), 1, false);
                changed = true;
            } else {
                changed = false;
            }
            // When external subtitles exist, the saved embedded subtitle index is ignored.
            // subtitleAutoSelected is still set, so automatic subtitle selection does not override
            // them later.
            if (!activity.currentMedia.subtitles.isEmpty()) {
                activity.autoSelectionDone = true;
                return changed;
            }
            ArrayList textOptions = activity.listTracks(tracks, C.TRACK_TYPE_TEXT);
            int subtitleIndex = activity.selectedSubtitleIndex;
            if (subtitleIndex >= 0 && subtitleIndex < textOptions.size()) {
                activity.autoSelectionDone = true;
                activity.selectTrack((SubtitleTrack2) textOptions.get(activity.selectedSubtitleIndex), 3, false);
                return true;
            }
            return changed;
        }
        return false;
    }

    /**
     * Picks the best audio track in the study language: selected and default tracks
     * score higher, commentary and audio description tracks lower.
     */
    public static boolean autoSelectAudioTrack(TvPlayerActivity activity, Tracks tracks) {
        if (!activity.audioAutoSelected) {
            ArrayList audioOptions = activity.listTracks(tracks, C.TRACK_TYPE_AUDIO);
            // With no audio options yet, the flag stays false so a later Tracks update can try
            // again. It gives up only once the player reports STATE_READY (3) and still has no
            // audio.
            if (audioOptions.isEmpty()) {
                Player player = activity.player;
                if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                    activity.audioAutoSelected = true;
                    return false;
                }
            } else {
                // The flag is set before scoring. If no track matches the study language, there is
                // no retry on later track changes.
                activity.audioAutoSelected = true;
                int size = audioOptions.size();
                SubtitleTrack2 best = null;
                int bestScore = Integer.MIN_VALUE;
                int index = 0;
                while (index < size) {
                    Object item = audioOptions.get(index);
                    index++;
                    SubtitleTrack2 option = (SubtitleTrack2) item;
                    // Only tracks in the study language are candidates; all other tracks are
                    // skipped before scoring.
                    if (!TvYouTubeSupport.languagesMatch(option.languageCode, activity.studyLanguage)) {
                        continue;
                    }
                    String label = option.displayLabel.toLowerCase(Locale.ROOT);
                    int score;
                    // Scores: selected +20, default flag (C.SELECTION_FLAG_DEFAULT, bit 1) +10,
                    // "commentary" -500, "descriptive"/"audio description" -100. A selected
                    // default commentary track scores -470 and loses to a plain unselected track
                    // at 0. On equal scores the first track in order wins.
                    if (option.isSelected) {
                        score = 20;
                    } else {
                        score = 0;
                    }
                    if ((option.selectionFlags & 1) != 0) {
                        score += 10;
                    }
                    if (label.contains("commentary")) {
                        score -= 500;
                    }
                    if (label.contains("descriptive") || label.contains("audio description")) {
                        score -= 100;
                    }
                    if (score > bestScore) {
                        best = option;
                        bestScore = score;
                    }
                }
                if (best == null) {
                    Log.i("DualSubTvPlayer", "audio_auto_selection unavailable study_language=" + activity.studyLanguage);
                    return false;
                }
                boolean alreadySelected = best.isSelected;
                Log.i("DualSubTvPlayer",
                        "audio_auto_selection label=" + best.languageCode + " language=" + best.displayLabel + " study_language="
                        + activity.studyLanguage + " selected=" + alreadySelected + " score=" + bestScore);
                // A selection happens only when the winner is not already playing. The method
                // returns true only in that case.
                if (!alreadySelected) {
                    activity.selectTrack(best, 1, false);
                    activity.mainHandler.postDelayed(new TvPlayerTask(activity, 16), 120L);
                    return true;
                }
            }
        }
        return false;
    }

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
        Boolean firstFrameRendered = activity.landingState.isPlaying;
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
        int audioCount = activity.listTracks(tracks, C.TRACK_TYPE_AUDIO).size();
        int subtitleCount = activity.listTracks(tracks, C.TRACK_TYPE_TEXT).size();
        String audioLanguage = selectedTrackLanguage(tracks, C.TRACK_TYPE_AUDIO);
        String subtitleLanguage = selectedTrackLanguage(tracks, C.TRACK_TYPE_TEXT);
        String key = IntLabelFormatter.concat(new StringBuilder().append(audioCount).append(":")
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
        builder.append(track.languageCode);
        builder.append(" language=");
        CommonHelpers.appendFour(builder, track.displayLabel, " audio_language=", audioLanguage, " selected=");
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
        return track.displayLabel + "|" + track.languageCode.toLowerCase(Locale.ROOT);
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
        sourceSubtitle.setVisibility(subtitleVisibility.lastPrimaryState && !activeCueTranslation.isEmpty()
                ? View.VISIBLE
                : View.INVISIBLE);
        subtitleView.setVisibility(subtitleVisibility.lastPrimaryState && hasCues
                ? View.VISIBLE
                : View.INVISIBLE);
        translatedSubtitle.setVisibility(subtitleVisibility.lastSecondaryState && !activeCueTranslation.isEmpty()
                ? View.VISIBLE
                : View.INVISIBLE);
        refreshSubtitleLayout();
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
        ImageView[] icons = {demoDpadUpIcon, demoDpadLeftIcon, demoDpadRightIcon, demoDpadDownIcon};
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
        long cueDuration = Math.max(0L, timing.translationOffsetMs -
                Math.max(0, timing.subtitleOffsetMs));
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
        if (!mediaUrl.isEmpty() && recentHistory != null) {
            recentHistory.record(new HistoryEntry(
                    mediaUrl,
                    currentMedia.cacheKey,
                    currentMedia.title,
                    localUri,
                    mediaMimeType,
                    savedStateKey,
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
                    subtitleVisibility.primaryState,
                    subtitleVisibility.secondaryState,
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
        lastWordSaveRequestId = UUID.randomUUID().toString();
        lastSavedWordTranslation = dictionaryTranslation;
        lastSavedWordDefinition = definitionCache;
        // Without a separate context sentence, the current cue's text stands in as the context.
        lastSavedWordContextSentence = TextUtils.isEmpty(wordModeCueText)
                ? activeCueTranslation : wordModeCueText;
        lastSavedWordContextTranslation = activeCueExtra;
        lastSavedWordSourceLanguage = sourceLanguage;
        lastSavedWordTargetLanguage = targetLanguage;
        MediaSource2 media = currentMedia;
        lastSavedWordVideoId = media == null ? sessionId : media.cacheKey;
        long cueStart = cueStartMs;
        // An unset cue start is stored and logged as 0.
        lastSavedWordCueStartMs = Math.max(0L, cueStart == C.TIME_UNSET ? 0L : cueStart);
        analytics.logEvent("tv_word_saved",
                Analytics.params("selected_word_length", selectedWord.length(),
                        "source_language", sourceLanguage,
                        "target_language", targetLanguage,
                        "cue_start_ms", Math.max(0L, cueStartMs == C.TIME_UNSET ? 0L : cueStartMs),
                        "request_id", lastWordSaveRequestId));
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
        setSubtitleBackground(sourceSubtitle, cardEnabled && hasText &&
                sourceSubtitle.getVisibility() == View.VISIBLE);
        setSubtitleBackground(translatedSubtitle, cardEnabled && hasText &&
                translatedSubtitle.getVisibility() == View.VISIBLE);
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
        cuesLoaded = true;
        trackHasShownCue = false;
        cueText = track.languageCode;
    }

    public final void logDemoGuidedStep(String stage) {
        analytics.logEvent("tv_demo_guided_step",
                Analytics.params("stage", stage,
                        "cue_index", activeCueIndex,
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
     * 120 dp while the controls show, 30 dp otherwise. Layout is redone only when the margin actually
     * changes, and not at all for non-margin params.
     */
    public final void updateBottomMargin() {
        ViewGroup.LayoutParams params = subtitleStack.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int dp = controlsVisible ? 120 : 30;
            int margin = Math.round(dp * getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            if (marginParams.bottomMargin != margin) {
                marginParams.bottomMargin = margin;
                subtitleStack.setLayoutParams(marginParams);
                refreshSubtitleLayout();
            }
        }
    }

    /**
     * Auto-selection runs once per activity state guarded by autoSelectionDone. Ties keep the
     * earlier candidate because only a strictly higher score replaces the best.
     */
    public final void autoSelectSubtitleTrack(Tracks tracks) {
        ArrayList<SubtitleTrack2> candidates = listTracks(tracks, C.TRACK_TYPE_TEXT);
        if (candidates.isEmpty()) {
            // The "no subtitles" message is shown only once the player is ready, not while tracks
            // are still loading.
            if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                sourceSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                sourceSubtitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                sourceSubtitle.setText(R.string.no_subtitles);
                sourceSubtitle.setVisibility(View.VISIBLE);
                translatedSubtitle.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (activeCueTranslation.isEmpty()) {
            sourceSubtitle.setVisibility(View.INVISIBLE);
            translatedSubtitle.setVisibility(View.INVISIBLE);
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
            String selectedLanguage = bestTrack.languageCode;
            boolean selectedTranslation = bestTrack.isSelected;
            // sourceLanguage is set before applySubtitleLanguages so that call sees the chosen
            // track's language.
            sourceLanguage = selectedLanguage;
            applySubtitleLanguages();
            StringBuilder builder = new StringBuilder("subtitle_auto_selection label=");
            builder.append(bestTrack.languageCode);
            builder.append(" language=");
            CommonHelpers.appendFour(builder, bestTrack.displayLabel, " audio_language=", audioLanguage,
                    " study_language=");
            Log.i("DualSubTvPlayer",
                    builder.append(studyLanguage).append(" forced=").append(bestTrack.isForced)
                            .append(" selected=").append(selectedTranslation)
                            .append(" score=").append(bestScore).toString());
            rememberSubtitleCandidate(bestTrack);
            // A track the player already has selected is not re-applied.
            if (!selectedTranslation) {
                selectTrack(bestTrack, C.TRACK_TYPE_TEXT, true);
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
        mainHandler.removeCallbacks(pairingTimeoutRunnable);
        mainHandler.postDelayed(pairingTimeoutRunnable, Math.max(0L, delayMs));
    }

    /**
     * The settings button stays visible even when there are no subtitle tracks.
     */
    public final void updateControlVisibility(int trackCount) {
        subtitleTrackCount = trackCount;
        int visibility = trackCount > 0 ? View.VISIBLE : View.GONE;
        previousButton.setVisibility(visibility);
        repeatButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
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
        releasePlayer();
        accessPanel.setVisibility(View.VISIBLE);
        searchPanel.setVisibility(View.GONE);
        topChrome.setVisibility(View.GONE);
        bottomChrome.setVisibility(View.GONE);
        sourceSubtitle.setVisibility(View.INVISIBLE);
        translatedSubtitle.setVisibility(View.INVISIBLE);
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
                    Analytics.params("pairing_active", pairingSession != null,
                            "launch_source", launchSource(getIntent())));
        }
        ((TextView) findViewById(R.id.tv_access_title))
                .setText(hasDeviceToken() ? R.string.checking_tv_access : R.string.pairing_title);
        // Without both collaborators, pairing cannot proceed, so the failure is shown and nothing
        // else runs.
        if (accessRepository == null || languageSettings == null) {
            showPairingFailure(R.string.pairing_not_configured);
            return;
        }
        // An existing pairingCallback means a check is already under way, so no new one is
        // started.
        if (pairingSession == null) {
            String existingCode = languageSettings.z();
            accessCheckStartMs = SystemClock.elapsedRealtime();
            analytics.logEvent("tv_access_check_started",
                    Analytics.params("had_existing_link", existingCode != null,
                            "launch_source", launchSource(intent)));
            // No stored code but a device token present is shown as an error rather than starting
            // a new pairing.
            if (existingCode == null) {
                if (hasDeviceToken()) {
                    showPairingFailure(R.string.pairing_error);
                } else {
                    beginPairing();
                }
            } else {
                pairingBodyText.setText(R.string.pairing_preparing);
                retryPairingButton.setVisibility(View.GONE);
                accessRepository.invoke(
                        new TvLanguageCallback(this, existingCode, 1),
                        new RemoteDataLoader(accessRepository, existingCode,
                                0));
            }
        }
    }

    public final void logTransportControl(String action) {
        PlaybackMetrics2 tracker = this.landingState;
        Player p = this.player;
        // Position 0 is reported when no player exists.
        long position = p == null ? 0L : p.getCurrentPosition();
        boolean autoPause = this.autoPauseEnabled;
        tracker.errorCount++;
        tracker.analytics.logEvent("tv_transport_control_used", tracker.buildEventParams(new Object[]{
                "action", action,
                "control_origin", "tv_ui",
                "position_bucket", PlaybackMetrics2.durationBucket(position),
                "auto_pause_enabled", autoPause}));
    }

    public final void schedulePauseCheck() {
        // The pending check is always removed first. At most one is ever queued, each call
        // restarts the 30 s delay, and any early return leaves none queued.
        this.mainHandler.removeCallbacks(this.idleHintTask);
        if (!this.activityStarted || this.demoMode || this.player == null
                || this.currentMedia == null || !this.playbackStarted) {
            return;
        }
        // State 3 is Player.STATE_READY. The 30 s check is armed only while the media is ready but
        // not set to play, no menu is open and wordMode is 1.
        if (this.player.getPlaybackState() != Player.STATE_READY || this.player.getPlayWhenReady()
                || this.menuOpen || this.wordMode != 1) {
            return;
        }
        this.mainHandler.postDelayed(this.idleHintTask, 30000L);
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
        String context = TextUtils.isEmpty(this.wordModeCueText)
                ? this.activeCueTranslation : this.wordModeCueText;
        String extra = this.activeCueExtra;
        String sourceLang = this.sourceLanguage;
        String targetLang = this.targetLanguage;
        androidx.emoji2.text.q_2 emoji = this.languageSettings;
        String token = emoji == null ? "" : emoji.z();
        if (this.apiClient != null && !TextUtils.isEmpty(context)) {
            // Outside demo mode, the task that carries the token and the media cache key always
            // runs. In demo mode it runs only once a non-empty token exists. Otherwise the task
            // without cache key or token runs, and its callback gets 0 instead of 1 as the last
            // argument.
            if (!this.demoMode || !TextUtils.isEmpty(token)) {
                ApiClient client = this.apiClient;
                MediaSource2 media = this.currentMedia;
                String cacheKey = media != null ? media.cacheKey : "";
                DictionaryLookupCallback callback = new DictionaryLookupCallback(
                        this, id, word, sourceLang, targetLang, now, 1);
                client.saveExecutor.execute(new DictionaryLookupTask(client, word, context, extra,
                        sourceLang, targetLang, cacheKey, token, callback));
                return;
            }
            ApiClient client = this.apiClient;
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
        this.mainHandler.removeCallbacks(this.remoteActionTask);
        if (!this.activityStarted || !this.hasStoredToken
                || this.apiClient == null || this.languageSettings == null
                || this.sessionId.isEmpty()) {
            return;
        }
        // A negative wait is clamped to 0, so the task is posted without delay.
        this.mainHandler.postDelayed(this.remoteActionTask, Math.max(0L, waitMs));
    }

    public final void updateTabStyles() {
        // When wordDictionarySaveFocused is set, the save action gets the primary background at full
        // alpha and the close action the transport background at 0.72. Otherwise the two swap.
        this.wordDictionarySaveAction.setBackgroundResource(this.wordDictionarySaveFocused ? R.drawable.tv_primary_button_background
                : R.drawable.tv_transport_button_background);
        this.wordDictionaryCloseAction.setBackgroundResource(this.wordDictionarySaveFocused ? R.drawable.tv_transport_button_background
                : R.drawable.tv_primary_button_background);
        this.wordDictionarySaveAction.setAlpha(this.wordDictionarySaveFocused ? 1.0f : 0.72f);
        this.wordDictionaryCloseAction.setAlpha(this.wordDictionarySaveFocused ? 0.72f : 1.0f);
    }

    public final ArrayList buildSettingsItems() {
        ArrayList items = new ArrayList();
        androidx.emoji2.text.q_2 emoji = this.languageSettings;
        // Without emojiCompat, the native language falls back to targetLanguage. A null override
        // means the phone language is followed, and only an override marks the row selected.
        String nativeLanguage = emoji == null ? this.targetLanguage : emoji.E();
        androidx.emoji2.text.q_2 emoji2 = this.languageSettings;
        String override = emoji2 == null ? null : emoji2.F();
        String nativeValue = override == null
                ? this.getString(R.string.follow_phone_language, languageDisplayName(nativeLanguage))
                : this.getString(R.string.tv_language_override, languageDisplayName(override));
        items.add(new SettingItem(R.drawable.ic_tv_languages, this.getString(R.string.setting_native_language),
                nativeValue, override != null, false, new TvMenuAction(this, 23)));
        items.add(new SettingItem(R.drawable.ic_tv_captions, this.getString(R.string.setting_study_language),
                languageDisplayName(this.studyLanguage), false, false, new ValueAction(1)));

        androidx.emoji2.text.q_2 emoji3 = this.languageSettings;
        String user;
        String rawUser;
        if (emoji3 != null
                && (rawUser = ((SharedPreferences) emoji3.n_3).getString("support_user_id", "")) != null) {
            // The stored id is trimmed and upper-cased. With no emojiCompat it stays empty and
            // shows the sync-pending text.
            user = rawUser.trim().toUpperCase(Locale.ROOT);
        } else {
            user = "";
        }
        androidx.emoji2.text.q_2 emoji4 = this.languageSettings;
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
        androidx.emoji2.text.q_2 emoji5 = this.languageSettings;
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
        androidx.emoji2.text.q_2 emoji6 = this.languageSettings;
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

    public final void seekBy(long offsetMs) {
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
        releaseAutoPauseHold(false);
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
        if (this.landingYouTubeList == null) {
            return;
        }
        // When youtubeSearchOpen is set, the recommended row is always shown and channels and videos
        // are hidden, whatever landingPageIndex holds.
        boolean recommended = this.youtubeSearchOpen || this.landingPageIndex == 0;
        boolean channels = !this.youtubeSearchOpen && this.landingPageIndex == 1;
        boolean videos = !this.youtubeSearchOpen && this.landingPageIndex == 2;
        this.youTubeRecommendedSection.setVisibility(recommended ? 0 : 8);
        this.youTubeChannelsSection.setVisibility(channels && this.youTubeChannelList.getChildCount() > 0 ? 0 : 8);
        this.youTubeSubscriptionSection.setVisibility(videos && this.youTubeSubscriptionList.getChildCount() > 0 ? 0 : 8);
        // The empty placeholder shows only when the selected channels or videos page has no
        // children. 0 is VISIBLE and 8 is GONE.
        this.findViewById(R.id.landing_youtube_page_empty)
                .setVisibility((channels && this.youTubeChannelList.getChildCount() == 0)
                                || (videos && this.youTubeSubscriptionList.getChildCount() == 0) ? 0 : 8);
        this.findViewById(R.id.landing_youtube_page_heading)
                .setVisibility(this.youtubeSearchOpen ? 0 : 8);
        this.landingYouTubeSubtitle.setVisibility(View.GONE);
        this.landingYouTubeGrid.setVisibility(View.GONE);
        // emptyStateView is the inverse of emptyMessageView: it is visible whenever the message is
        // not VISIBLE.
        this.landingYouTubeHorizontalList.setVisibility(this.landingYouTubeEmpty.getVisibility() != View.VISIBLE ? 0 : 8);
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
        ArrayList audio = listTracks(p.getCurrentTracks(), 1);
        ArrayList captions = listTracks(this.player.getCurrentTracks(), 3);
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
                if (info.isSelected) {
                    selectedAudio = info.displayLabel;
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
                if (info.isSelected) {
                    selectedText = info.displayLabel;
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
        String syncValue = "S" + SyncOffsets.formatOffset(timing.subtitleOffsetMs)
                + " \u00b7 T" + SyncOffsets.formatOffset(timing.translationOffsetMs)
                + " \u00b7 P" + SyncOffsets.formatOffset(timing.autoPauseOffsetMs);
        SyncOffsets timing2 = this.cueTiming;
        // The sync row is always present. It is marked selected when any of the three offsets is
        // non-zero.
        boolean syncSelected = timing2.subtitleOffsetMs != 0 || timing2.translationOffsetMs != 0 || timing2.autoPauseOffsetMs != 0;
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
            String trnColorValue = this.getString(TvSettingsHelper.subtitleColorNames[TvSettingsHelper.clampSubtitleIndex(this.translationColorIndex)]);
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
        CharSequence translationValue = this.sourceSubtitle.getText();
        // sourceCueText wins. The text shown in durationText is used only when it is empty, and
        // word mode is refused unless durationText is VISIBLE (0).
        String text = !TextUtils.isEmpty(this.activeCueTranslation)
                ? this.activeCueTranslation
                : translationValue == null ? "" : translationValue.toString();
        if (TextUtils.isEmpty(text) || this.sourceSubtitle.getVisibility() != View.VISIBLE) {
            return false;
        }
        ArrayList tokens;
        try {
            tokens = PhraseMatcher.findIdioms(text, this.sourceLanguage);
        } catch (RuntimeException | LinkageError error) {
            Log.e("DualSubTvPlayer", "word_mode_tokenization_failed", error);
            this.analytics.logEvent("tv_word_mode_failed", Analytics.params(
                    "reason", "tokenization",
                    "source_language", this.sourceLanguage,
                    "target_language", this.targetLanguage));
            return false;
        }
        if (tokens.isEmpty()) {
            return false;
        }
        CharSequence statusValue = this.translatedSubtitle.getText();
        // Records the visibility and text of both lines before the overlay and chrome are hidden
        // below.
        this.qualityMode = new FlaggedTextPair(
                this.sourceSubtitle.getVisibility() == View.VISIBLE,
                text == null ? "" : text,
                this.translatedSubtitle.getVisibility() == View.VISIBLE,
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
        this.wordModeCueText = text;
        this.currentCue = 0;
        this.selectedWord = ((TextSpan) this.wordTokens.get(0)).text;
        this.dictionaryTranslation = "";
        this.definitionCache = "";
        this.wordDictionarySaveFocused = true;
        if (this.automaticRemoteGuide != null) {
            this.automaticRemoteGuide.setVisibility(View.GONE);
        }
        showHighlightedWord();
        // Chrome is hidden and the hide timer cancelled only while media is loaded. Focus then
        // moves to the player view.
        if (this.currentMedia != null) {
            this.controlsVisible = false;
            this.bottomChrome.setVisibility(View.GONE);
            this.subtitleStack.setVisibility(View.GONE);
            updateBottomMargin();
            this.mainHandler.removeCallbacks(this.controlsHideTask);
            this.playerView.requestFocus();
        }
        Player current = this.player;
        this.analytics.logEvent("tv_word_mode_entered", Analytics.params(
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

    public final void updateYoutubePageIndicator() {
        TvPagedGridLayout layout = activeGrid();
        int itemCount = gridItemCount(layout);
        int pageSize = layout.itemsPerPage();
        View focusedChild = layout.getFocusedChild();
        if (focusedChild != null) {
            lastCenterIndex = layout.indexOfChild(focusedChild) / pageSize;
        }
        // The page is clamped to the last existing page. With 17 items and 8 per page, the last
        // index is 16 / 8 = 2. With 0 items, (-1) / 8 truncates to 0. itemsPerPage must be
        // positive or these divisions throw.
        lastCenterIndex = Math.min(lastCenterIndex, Math.max(0, (itemCount - 1) / pageSize));
        ((TextView) findViewById(R.id.landing_youtube_page_number))
                .setText(getString(R.string.youtube_page_number, Integer.valueOf(lastCenterIndex + 1),
                Integer.valueOf(Math.max(1, (itemCount + pageSize - 1) / pageSize))));
        // 0 is VISIBLE and 8 is GONE. The pager is hidden when the grid is empty.
        findViewById(R.id.landing_youtube_pager).setVisibility(itemCount > 0 ? 0 : 8);
        findViewById(R.id.landing_youtube_previous).setEnabled(lastCenterIndex > 0);
        // Next stays enabled while another page exists. On page 1 with 8 per page and 17 items, 16
        // < 17, so it is enabled.
        findViewById(R.id.landing_youtube_next).setEnabled((lastCenterIndex + 1) * pageSize < itemCount);
    }

    public final JSONArray tracksToJson(int trackType) throws JSONException {
        JSONArray array = new JSONArray();
        Player player = this.player;
        if (player != null) {
            // Each entry's index is its position in listTracks, the same index selectTrackRemotely
            // accepts. Without a player the array is empty.
            ArrayList list = listTracks(player.getCurrentTracks(), trackType);
            for (int index = 0; index < list.size(); index++) {
                SubtitleTrack2 track = (SubtitleTrack2) list.get(index);
                array.put(new JSONObject().put("index", index).put("label", track.languageCode).put("language", track.displayLabel)
                        .put("selected", track.isSelected));
            }
        }
        return array;
    }

    public final void loadMoreVideosIfNeeded(int position) {
        if (!renderingBatch) {
            int rendered = settingsFocusIndex;
            ArrayList list = youtubeGridVideos;
            if (rendered < list.size()) {
                int start = settingsFocusIndex;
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
                    renderCards(list, settingsFocusIndex, end, focusIndex);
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
        boolean resume = player.getPlayWhenReady() || autoPauseHold.locked;
        releaseAutoPauseHold(false);
        updateSeekPosition(positionMs);
        seekToAndResume(positionMs, resume, fromUser);
    }

    public final void cancelPendingCueTask() {
        TvMenuAction task = this.pendingCueTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
            this.pendingCueTask = null;
        }
        // Clears the pending action even when there was no task to remove.
        actionHolder.second = null;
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
        this.landingSection = tab;
        if (tab != 2) {
            youtubeSearchOpen = false;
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
        catalogSection.setVisibility(librarySelected ? 0 : 8);
        landingYouTubePane.setVisibility(youtubeSelected ? 0 : 8);
        landingLocalPane.setVisibility(recentSelected ? 0 : 8);
        landingContentTab.setSelected(librarySelected);
        landingYouTubeTab.setSelected(youtubeSelected);
        landingLocalTab.setSelected(recentSelected);
        if (youtubeSelected && landingYouTubeList.getChildCount() == 0 && landingYouTubeGrid.getChildCount() == 0
                && youtubeFiltered) {
            if (!youtubeChannelId.isEmpty()) {
                showYouTubeChannel(new ChannelItem(youtubeChannelId,
                        savedChannelTitle.isEmpty() ? getString(R.string.youtube_your_channels) : savedChannelTitle,
                        savedChannelThumbnail));
                channelVideos.isEmpty();
            } else if (!savedSearchQuery.isEmpty()) {
                String query = savedSearchQuery;
                searchInput.setText(query);
                ArrayList list = searchResults;
                if (!list.isEmpty()) {
                    youTubeSubscriptionSection.setVisibility(View.GONE);
                    youTubeChannelsSection.setVisibility(View.GONE);
                    youTubeRecommendedSection.setVisibility(View.VISIBLE);
                    landingYouTubeTitle.setText(getString(R.string.youtube_search_results, query));
                    landingYouTubeSubtitle.setText(R.string.youtube_search_results_subtitle);
                    showResults(list);
                }
            }
        }
        if (recentSelected) {
            refreshRecentPlayback();
        }
        updateTabButtons();
        refreshLibraryHeader();
        TvPlayerTask refreshTask = this.autoPauseResumeTask;
        Handler handler = mainHandler;
        if (youtubeSelected) {
            handler.removeCallbacks(refreshTask);
        } else {
            handler.removeCallbacks(refreshTask);
        }
        analytics.logEvent("tv_library_tab_selected",
                Analytics.params("tab", CommonHelpers.landingSectionName(tab).toLowerCase(Locale.ROOT)));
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
        if (localRecentList.getChildCount() > 0) {
            View firstChild = localRecentList.getChildAt(0);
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
            openLocalButton.requestFocus();
            return;
        }
        openLocalButton.requestFocus();
    }

    // Runs the periodic sync at most once every 30 seconds.
    public final void maybeRunPeriodicSync() {
        if (hasStoredToken) {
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
        currentCue = (currentCue + step + size) % size;
        showHighlightedWord();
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
            selectTrack((SubtitleTrack2) list.get(index), trackType, false);
            return;
        }
        Log.w("DualSubTvPlayer", "remote_track_selection_ignored type=" + trackType + " index=" + index + " count=" + list.size());
    }

    public final void setupYoutubeFocus() {
        if (searchInput != null && youTubeSearchButton != null) {
            refreshYoutubeSearchBar();
            int page = this.landingPageIndex;
            // Page 1 maps to the channels tab, 2 to subscriptions, and any other value to
            // recommended.
            View pageButton = findViewById(page == 1 ? R.id.landing_youtube_channels_page
                    : page == 2 ? R.id.landing_youtube_subscriptions_page : R.id.landing_youtube_recommended_page);
            TvPagedGridLayout layout = activeGrid();
            layout.pageScroller = new TvMenuAction(this, 18);
            int pageSize = layout.itemsPerPage();
            View searchInput = this.searchInput;
            int childCount = layout.getChildCount();
            int index = 0;
            // Down from the search box goes to the first grid item, or to the page tab when the
            // grid is empty. The search button follows the same target.
            searchInput.setNextFocusDownId(childCount > 0 ? layout.getChildAt(0).getId() : pageButton.getId());
            youTubeSearchButton.setNextFocusDownId(searchInput.getNextFocusDownId());
            youTubeSearchButton.setOnKeyListener(new PlayerKeyListener(this, 3));
            boolean focusFilters;
            // Focus goes to the filters first only on page 0 when the filter bar is visible (0 is
            // VISIBLE) and restore mode is off.
            if (!youtubeFiltered && this.landingPageIndex == 0 && youTubeFilterScroll.getVisibility() == View.VISIBLE) {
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
                pageTab.setOnKeyListener(new PlayerKeyListener(this, 3));
            }
            for (int i = 0; i < youTubeFilters.getChildCount(); i++) {
                View childAt = youTubeFilters.getChildAt(i);
                childAt.setNextFocusUpId(pageButton.getId());
                // Filter button i points down to grid child i, limited to child 3 and to the last
                // child. With an empty grid it points to itself, so focus stays put.
                childAt.setNextFocusDownId(layout.getChildCount() > 0
                        ? layout.getChildAt(Math.min(i, Math.min(3, layout.getChildCount() - 1))).getId()
                        : childAt.getId());
                childAt.setOnKeyListener(new PlayerKeyListener(this, 3));
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                View childAt = layout.getChildAt(i);
                // Grid children need real ids because the focus links above refer to them. -1 is
                // View.NO_ID.
                if (childAt.getId() == -1) {
                    childAt.setId(View.generateViewId());
                }
                childAt.setOnKeyListener(new TvGridKeyListener(this, i, pageSize, focusFilters, pageButton, layout));
            }
            findViewById(R.id.landing_youtube_previous)
                    .setOnClickListener(new PagerClickListener(this, layout, pageSize, 0));
            findViewById(R.id.landing_youtube_next)
                    .setOnClickListener(new PagerClickListener(this, layout, pageSize, 1));
            int[] pagerIds = {R.id.landing_youtube_previous, R.id.landing_youtube_next};
            for (; index < 2; index++) {
                findViewById(pagerIds[index]).setOnKeyListener(new TvGridKeyListener2(this, layout, pageSize));
            }
            updateYoutubePageIndicator();
            // Posted so it runs after the views just wired up have gone through layout.
            landingYouTubePane.post(new TvMenuAction(this, 0));
        }
    }

    public final void closeDictionary() {
        // Mode 1 is left unchanged. Any other mode becomes 2, the panel is hidden and the
        // selection is redrawn.
        if (wordMode == 1) {
            return;
        }
        wordMode = 2;
        wordDictionaryPanel.setVisibility(View.GONE);
        showHighlightedWord();
        analytics.logEvent("tv_word_dictionary_closed", Analytics.params("selected_word_length", selectedWord.length()));
    }

    public final void nextSubtitle() {
        if (player == null) {
            return;
        }
        recordRemoteAction("next_subtitle");
        boolean autoPaused = autoPauseHold.locked;
        long fallbackPosition = 0L;
        // While auto-paused, this key resumes playback instead of skipping ahead. The request time
        // and source are recorded first.
        if (autoPaused) {
            lastRenderMs = SystemClock.elapsedRealtime();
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
            long startMs = ((PlaybackSnapshot) item).durationMs;
            // Only a cue starting more than 500 ms after the current position counts. At 10000 ms,
            // a cue at 10400 is skipped and one at 10600 is chosen. The first match in list order
            // wins, so the cues must be in start order.
            if (startMs > 500L + currentPosition) {
                long target = Math.max(0L, startMs);
                Log.i("DualSubTvPlayer",
                        CommonHelpers.buildLongString(target, "next_subtitle target_ms=", " from_ms=").append(currentPosition).toString());
                seekToCue(target, true);
                return;
            }
        }
        // No later cue exists, so playback is held and set to wait for the next cue to arrive.
        releaseAutoPauseHold(true);
        armNextCueWait();
        updatePlayPauseButton();
        Log.i("DualSubTvPlayer", "next_subtitle_wait_for_cue from_ms=" + currentPosition);
        showControls(true);
    }

    public final void selectTrack(SubtitleTrack2 track, int trackType, boolean automatic) {
        if (player != null) {
            // Bumping the generation before anything else gives this change a number that differs
            // from every earlier change. The re-arm tasks posted below are tagged with it.
            int generation = lastErrorCode + 1;
            lastErrorCode = generation;
            activeCueIndex = -1;
            boolean isAudio;
            if (trackType == 1) {
                isAudio = true;
            } else {
                isAudio = false;
            }
            releaseAutoPauseHold(isAudio);
            clearPendingCueTimers();
            lastBufferedMs = C.TIME_UNSET;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long stableUntil = holdUntilMillis;
            // Each track change holds the window open for 1300 ms. The max keeps a later deadline
            // from an earlier change: if one still runs to 2000 ms and now plus 1300 is 1500, 2000
            // is kept.
            long settleUntil = elapsedRealtime + 1300L;
            holdUntilMillis = Math.max(stableUntil, settleUntil);
            // Only an audio change sets its own deadline. A subtitle change resets it to
            // Long.MIN_VALUE.
            accessCheckStartMs = !isAudio ? Long.MIN_VALUE : settleUntil;
            Log.i("DualSubTvPlayer",
                    StringConcat.builder("track_change_auto_pause_stabilizing generation=", generation, " type=")
                    .append(trackType == 1 ? "audio" : "subtitle").append(" auto_pause=").append(autoPauseEnabled).toString());
            TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
            // Old overrides of this type are cleared and the type is re-enabled before the new
            // override is added. This brings back a type that had been disabled, such as subtitles
            // after disableSubtitles.
            builder.clearOverridesOfType(trackType);
            builder.setTrackTypeDisabled(trackType, false);
            builder.addOverride(new TrackSelectionOverride(track.group.getMediaTrackGroup(), track.index));
            player.setTrackSelectionParameters(builder.build());
            // Three re-arm tasks fire at 180, 520 and 1050 ms, all inside the 1300 ms settle
            // window set above. Each task carries this call's generation, and the loop bound must
            // stay equal to the length of retryDelaysMs.
            for (int attempt = 0; attempt < 3; attempt++) {
                TrackChangeRearmTask rearmTask = new TrackChangeRearmTask(this, generation, trackType, attempt);
                long delay = retryDelaysMs[attempt];
                mainHandler.postDelayed(rearmTask, delay);
            }
            analytics.logEvent("tv_track_selected",
                    Analytics.params("track_type", trackType == 1 ? "audio" : "subtitle", "track_language", track.displayLabel,
                    "selection_mode", automatic ? "automatic" : "manual"));
            if (trackType == 3) {
                // An automatic pick is remembered. A manual pick forgets any earlier automatic
                // choice, so it is not treated as auto-selected later.
                if (automatic) {
                    rememberSubtitleCandidate(track);
                } else {
                    cuesLoaded = false;
                    trackHasShownCue = false;
                    cueOffsetMs = C.TIME_UNSET;
                    cueText = "";
                }
                sourceLanguage = track.languageCode;
                reloadSubtitles();
                if (wordMode != 1) {
                    exitWordMode(false);
                }
                // Cue state from the previous subtitle track is wiped so its text is never shown
                // under the new language. Visibility 4 is INVISIBLE, so the caption views keep
                // their layout space while empty.
                activeCueText = "";
                activeCueTranslation = "";
                activeCueExtra = "";
                translationPending = false;
                cueStartMs = C.TIME_UNSET;
                hasCues = false;
                subtitleView.setCues(Collections.EMPTY_LIST);
                subtitleView.setVisibility(View.INVISIBLE);
                cueSequence++;
                this.sourceSubtitle.setVisibility(View.INVISIBLE);
                translatedSubtitle.setVisibility(View.INVISIBLE);
                refreshSubtitleViews();
            }
        }
    }

    public final int gridItemCount(TvPagedGridLayout layout) {
        if (layout == youTubeChannelList) {
            return ((List) currentSnapshot.n_3).size();
        }
        if (layout == youTubeSubscriptionList) {
            return ((List) currentSnapshot.o).size();
        }
        int size = youtubeGridVideos.size();
        int extra;
        if (!youtubeFiltered) {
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
                    String language = baseLanguage(trackFormat.language);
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
                            string = CommonHelpers.concatThree(trimmedName, " \u00b7 ", trimmedLabel);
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
                    list.add(new SubtitleTrack2(group, trackIndex, string, language, trackSelected, forced, selectionFlags));
                    number++;
                }
            }
        }
        return list;
    }

    public final void selectRecommendationFilter(int filter) {
        // Does nothing in restore mode or when the filter is unchanged, so repeated presses
        // neither re-render nor log again.
        if (!youtubeFiltered && this.recommendationFilter != filter) {
            this.recommendationFilter = filter;
            ArrayList list = recommendedVideos;
            boolean empty = list.isEmpty();
            int i = 0;
            // The filter bar is shown only when there are recommendations to filter.
            if (!empty && !youtubeFiltered) {
                filterAllButton.setSelected(this.recommendationFilter == 1);
                filterSeriesButton.setSelected(this.recommendationFilter == 2);
                filterCreatorsButton.setSelected(this.recommendationFilter == 3);
                filterTrailersButton.setSelected(this.recommendationFilter == 4);
                filterDocumentariesButton.setSelected(this.recommendationFilter == 5);
                filterTalksButton.setSelected(this.recommendationFilter == 6);
                youTubeFilterScroll.setVisibility(View.VISIBLE);
            } else {
                youTubeFilterScroll.setVisibility(View.GONE);
            }
            String key = TvSettingsHelper.normalizeCategory(CommonHelpers.youtubeFilterName(this.recommendationFilter));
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
            showResults(filtered);
            analytics.logEvent("tv_youtube_rec_filter_selected",
                    Analytics.params("filter", CommonHelpers.youtubeFilterName(filter), "result_count", filtered.size(),
                    "study_language", studyLanguage));
        }
    }

    // Four cards per row, separated by three gaps.
    public final int getCardWidth() {
        int width = this.landingYouTubePane.getWidth();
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
            this.mediaUrl = "";
            this.savedStateKey = "";
            this.localUri = "";
            this.mediaMimeType = "video/mp4";
            this.pendingSearchQuery = "";
            this.sidecarTranslations = null;
            this.audioTrackIndex = -1;
            this.selectedSubtitleIndex = -1;
            this.restoreTracksPending = false;
            this.playbackRate = 1.0F;
        } else {
            this.savedStateKey = origin;
            this.mediaUrl = trimOrEmpty(intent.getStringExtra("dualsub_local_history_key"));
            String value;
            // Without an explicit history key, the media key identifies the history entry.
            if (this.mediaUrl.isEmpty()) {
                value = media.cacheKey;
                this.mediaUrl = value;
            }

            value = "";
            // Only TV-side files keep a replayable URI; mobile entries are reopened by key through
            // the phone.
            if ("tv".equals(origin)) {
                value = media.uri.toString();
            }

            this.localUri = value;
            value = !TextUtils.isEmpty(media.mimeType) ? media.mimeType : "video/mp4";
            this.mediaMimeType = value;
            this.sourceLanguage = normalizeLanguage(intent.getStringExtra("dualsub_local_source_language"), "auto");
            this.targetLanguage = this.settingsStore.getTargetLanguage(normalizeLanguage(intent.getStringExtra("dualsub_local_target_language"), this.targetLanguage));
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

            this.restoreTracksPending = hasTrackChoice;
            // The requested rate is clamped to 0.25–2.0: an extra of 3.0 plays at 2.0, 0.1 plays
            // at 0.25, and a missing extra plays at 1.0.
            this.playbackRate = Math.max(0.25F, Math.min(2.0F, intent.getFloatExtra("dualsub_local_playback_rate", 1.0F)));
            this.pendingSearchQuery = trimOrEmpty(intent.getStringExtra("dualsub_lan_translation_subtitle_url"));
            this.sidecarTranslations = null;
            this.recentHistory.record(new HistoryEntry(this.mediaUrl, media.cacheKey, media.title, this.localUri, this.mediaMimeType, this.savedStateKey, media.hasStartPosition ? media.startPositionMs : 0L, 0L, System.currentTimeMillis(), this.sourceLanguage, this.targetLanguage, this.audioTrackIndex, this.selectedSubtitleIndex, this.autoPauseEnabled, this.subtitleVisibility.primaryState, this.subtitleVisibility.secondaryState, this.playbackRate));
            this.refreshSubtitleBackgrounds();
            this.updateSettingsButtonDescription();
        }
    }

    public final void openLocalVideo(HistoryEntry record) {
        if (!this.restartWithReason("local_recent")) {
            String origin = record.origin;
            String uri = record.uri;
            String key = record.historyKey;
            if ("mobile".equals(origin)) {
                this.requestLocalMobileMedia("recent", key);
            } else if (TextUtils.isEmpty(uri)) {
                this.recentHistory.remove(key);
                this.refreshRecentPlayback();
                this.showMessage(5000L, this.getString(R.string.local_video_open_failed));
            } else {
                String title = record.title;
                // This rebuilds the launch under the same extra names that readLocalLaunchIntent
                // reads, so a recent entry restores its languages, tracks, auto-pause, visibility
                // and rate. Flag 1 grants read permission on the content URI.
                Intent intent = (new Intent("android.intent.action.VIEW")).setDataAndType(Uri.parse(uri), record.mimeType).addFlags(1).putExtra("title", title).putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true).putExtra("dualsub_local_origin", "tv").putExtra("dualsub_local_history_key", key).putExtra("dualsub_local_source_language", record.sourceLanguage).putExtra("dualsub_local_target_language", record.targetLanguage).putExtra("dualsub_local_audio_track", record.audioTrackIndex).putExtra("dualsub_local_subtitle_track", record.subtitleTrackIndex).putExtra("dualsub_local_auto_pause", record.autoPauseEnabled).putExtra("dualsub_local_source_visible", record.sourceVisible).putExtra("dualsub_local_translation_visible", record.translationVisible).putExtra("dualsub_local_playback_rate", record.playbackRate);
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
                this.landingLocalStatus.setVisibility(View.GONE);
                if (!hadNoRequest) {
                    this.reportRemoteState(true);
                }

                try {
                    this.activityResultLauncher.a(new Intent(this, TvLocalVideoPickerActivity.class));
                    this.analytics.logEvent("tv_local_picker_opened", Analytics.params("event_result", "started", "picker_source", "tv_library"));
                } catch (ActivityNotFoundException | SecurityException e) {
                    this.analytics.logEvent("tv_local_picker_opened", Analytics.params("event_result", "failed", "failure_reason", e.getClass().getSimpleName()));
                    this.showMessage(5000L, this.getString(R.string.local_video_open_failed));
                    this.openLocalButton.requestFocus();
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
            ArrayList tracks = listTracks(currentPlayer.getCurrentTracks(), trackType);

            for (int index = 0; ; ++index) {
                if (index >= tracks.size()) {
                    result = -1;
                    break;
                }

                if (((SubtitleTrack2) tracks.get(index)).isSelected) {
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
        this.mainHandler.removeCallbacks(this.idleHintTask);
        this.cancelPendingCueTask();
        androidx.recyclerview.widget.c pendingCue = null;
        // Only an auto-pause lock needs the extra steps; otherwise this is a plain resume.
        if (this.autoPauseHold.locked) {
            // The held cue text and position are copied out first because the lock state is cleared
            // before they are replayed.
            String heldText = this.autoPauseHold.heldCueText;
            if (heldText != null) {
                pendingCue = new androidx.recyclerview.widget.c(heldText, this.autoPauseHold.heldCuePositionMs);
            }

            this.autoPauseHold.locked = false;
            this.autoPauseHold.heldCueText = null;
            this.autoPauseHold.heldCuePositionMs = 0L;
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
        int index = this.recommendationFilter;
        Button button;
        if (index == 2) {
            button = this.filterAllButton;
        } else if (index == 3) {
            button = this.filterCreatorsButton;
        } else if (index == 4) {
            button = this.accessDemoButton;
        } else if (index == 5) {
            button = this.filterDocumentariesButton;
        } else if (index == 6) {
            button = this.filterTalksButton;
        } else {
            button = this.landingLocalTab;
        }

        return button;
    }

    public final void beginPairing() {
        TextView title = this.findViewById(R.id.tv_access_title);
        title.setText(R.string.pairing_title);
        this.retryPairingButton.setText(R.string.retry_pairing);
        this.lastRenderMs = SystemClock.elapsedRealtime();
        this.loadStartMs = Long.MIN_VALUE;
        this.lastCenterIndex = 0;
        this.lastFooterIndex2 = 0;
        this.lastHeaderIndex = 0;
        this.isExtraVisible = false;
        this.abandonedLogged = false;
        this.analytics.logEvent("tv_pairing_started", Analytics.params("pairing_method", "qr_or_code"));
        // A timeout left over from an earlier attempt is cancelled before the new one starts.
        this.mainHandler.removeCallbacks(this.pairingTimeoutRunnable);
        this.pairingSession = null;
        this.pairingCodeText.setVisibility(View.GONE);
        this.pairingUrlText.setVisibility(View.GONE);
        this.qrImageView.setVisibility(View.GONE);
        this.retryPairingButton.setVisibility(View.GONE);
        this.pairingBodyText.setText(R.string.pairing_preparing);
        // Pairing needs both the repository and the token source; without them the failure message
        // is shown instead.
        if (this.accessRepository != null && this.languageSettings != null) {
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
            MediaSource2 media = this.settingsStore.getExternalHistoryEntry(now, mediaKey, retrySlow);
            StremioItemId storedItem = this.settingsStore.getExternalHistoryContent(now, mediaKey, retrySlow);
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
        SharedPreferences.Editor editor = ((SharedPreferences) store.preferences).edit();
        String type = item.type;
        String metaId = item.id;
        // The pending selection is written before the launch so it already exists if the external
        // app returns; both failure paths clear it again.
        editor.putString("pending_stremio_type", type).putString("pending_stremio_meta_id", metaId)
                .putString("pending_stremio_video_id", item.extra).putString("pending_stremio_title", item.name)
                .putLong("pending_stremio_position_ms", Math.max(0L, positionMs))
                .putLong("pending_stremio_created_at", Math.max(0L, currentTimeMillis)).apply();
        Intent intent = (new Intent("android.intent.action.VIEW", Uri.parse(item.toStremioUri()))).addCategory("android.intent.category.BROWSABLE");

        try {
            this.startActivity(intent);
            Log.i("DualSubTvPlayer", "stremio_source_selection_requested content_type=" + item.type + " meta_id=" + metaId);
        } catch (SecurityException e) {
            this.settingsStore.clearPendingStremio();
            this.showMessage(5000L, this.getString(R.string.stremio_not_available));
            Log.w("DualSubTvPlayer", "stremio_launch_failed reason=security_exception");
        } catch (ActivityNotFoundException e) {
            this.settingsStore.clearPendingStremio();
            this.showMessage(5000L, this.getString(R.string.stremio_not_available));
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

            if (intent == null || "android.intent.action.MAIN".equals(intent.getAction()) || TvYouTubeSupport.isYouTubeUrl(intent.getDataString()) || TvYouTubeActivity.extractVideoId(intent.getData()) != null) {
                return false;
            }

            if (TvYouTubeActivity.extractVideoId(intent.getData()) != null) {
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
        if (this.accessRepository != null && this.languageSettings != null) {
            this.accessCheckStartMs = SystemClock.elapsedRealtime();
            this.analytics.logEvent("tv_pairing_code_request_started", Analytics.params("retry_attempt", attempt, "pairing_method", "qr_or_code"));
            SwitchableHolder repository = this.accessRepository;
            String token = this.languageSettings.G();
            String name = deviceName();
            androidx.media3.exoplayer.analytics.x_2 callback = new androidx.media3.exoplayer.analytics.x_2(requestId, attempt, 1, this);
            repository.invoke(callback, new TvApiCall(repository, token, name, 0));
        }
    }

    public final void showYouTubeChannel(ChannelItem channel) {
        this.youTubeSubscriptionSection.setVisibility(View.GONE);
        this.youTubeChannelsSection.setVisibility(View.GONE);
        this.youTubeRecommendedSection.setVisibility(View.VISIBLE);
        TextView header = this.landingYouTubeTitle;
        String headerText = this.getString(R.string.youtube_channel_videos, channel.title);
        header.setText(headerText);
        this.landingYouTubeSubtitle.setText(R.string.youtube_channel_videos_subtitle);
        this.landingYouTubeEmpty.setText(R.string.youtube_channel_no_compatible_videos);
        this.showResults(this.channelVideos);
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
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(badge);
            badgeView.setVisibility(View.VISIBLE);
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
                            if (this.automaticRemoteGuide != null) {
                                this.cueSeekPending = true;
                                Handler handler = this.mainHandler;
                                TvPlayerTask hideGuide = this.hideGuideRunnable;
                                // Removing the earlier hide callback restarts the 8-second window
                                // on every display.
                                handler.removeCallbacks(hideGuide);
                                this.automaticRemoteGuide.animate().cancel();
                                // Alpha is reset to 0 after cancelling so the 180 ms fade always
                                // starts from invisible.
                                this.automaticRemoteGuide.setAlpha(0.0F);
                                this.automaticRemoteGuide.setVisibility(View.VISIBLE);
                                this.automaticRemoteGuide.animate().alpha(1.0F).setDuration(180L).start();
                                handler.postDelayed(hideGuide, 8000L);
                                String message = "remote_guide_shown mode=compact duration_ms=8000 playback_continues=true source=" + source + " demo_mode=" + this.demoMode;
                                Log.i("DualSubTvPlayer", message);
                                this.analytics.logEvent("tv_remote_guide_shown", Analytics.params("source", source, "display_mode", "compact", "auto_dismiss_ms", 8000L, "demo_mode", this.demoMode));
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
        if (this.lastCueAtMs == Long.MIN_VALUE) {
            suffix = "";
        } else {
            long latencyMs = Math.max(0L, SystemClock.elapsedRealtime() - this.lastCueAtMs);
            StringBuilder builder = new StringBuilder().append(" action=").append(this.cueText).append(" latency_ms=");
            suffix = builder.append(latencyMs).toString();
        }

        return suffix;
    }

    public final void showControls(boolean requestFocus) {
        // Does nothing without current media.
        if (this.currentMedia != null) {
            this.controlsVisible = true;
            this.topChrome.setVisibility(View.VISIBLE);
            this.bottomChrome.setVisibility(View.VISIBLE);
            this.updateBottomMargin();
            if (requestFocus) {
                if (!this.menuOpen) {
                    this.playPauseButton.requestFocus();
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
            this.releaseAutoPauseHold(false);
            this.resetPlaybackState();
            this.lastBufferedMs = C.TIME_UNSET;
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
            this.subtitleView.setVisibility(View.INVISIBLE);
            ++this.cueSequence;
            this.sourceSubtitle.setVisibility(View.INVISIBLE);
            this.translatedSubtitle.setVisibility(View.INVISIBLE);
            this.reportRemoteState(true);
        }
    }

    public final void applySubtitleLanguages() {
        SubtitleTranslator translator = this.subtitleTranslator;
        if (translator != null) {
            String source = SubtitleTranslator.primaryLanguage(this.sourceLanguage, "auto");
            String target = SubtitleTranslator.primaryLanguage(this.targetLanguage, "en");
            // A translator is prepared only for a known source language that differs from the
            // target. "auto" or identical languages skip it.
            if (!"auto".equals(source) && !source.equals(target)) {
                translator.onDeviceTranslator.prepare(source, target);
            }
        }
    }

    public final void showDirectionHint(String key) {
        if (this.demoDpadGuide != null) {
            View highlighted;
            // Each arrow or OK label highlights one icon of the guide. Any other key passes null.
            if ("↑".equals(key)) {
                highlighted = this.demoDpadUpIcon;
            } else if ("←".equals(key)) {
                highlighted = this.demoDpadLeftIcon;
            } else if ("→".equals(key)) {
                highlighted = this.demoDpadRightIcon;
            } else if ("↓".equals(key)) {
                highlighted = this.demoDpadDownIcon;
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

    public final void removeWordFromQueue(String word) {
        // A word with no matching server entry is removed only locally and never reaches the
        // client. Otherwise a missing client, session or empty token returns silently with nothing
        // removed.
        if (recentPlaybacks.stream().noneMatch(new ValueMatchPredicate(word, 0))) {
            removeRecentMedia(word);
            refreshHistoryRow();
            return;
        }
        if (accessRepository == null) return;
        androidx.emoji2.text.q_2 session = languageSettings;
        if (session == null) return;
        String token = session.z();
        if (TextUtils.isEmpty(token)) return;
        // Keep the previous list so the removal can be handled once the request completes.
        ArrayList previous = new ArrayList<>(recentPlaybacks);
        // The entry is dropped before the request is made, so the list changes at once. The
        // history row is redrawn now only while the search panel is visible.
        recentPlaybacks.removeIf(new ValueMatchPredicate(word, 1));
        if (searchPanel.getVisibility() == View.VISIBLE) refreshHistoryRow();
        SwitchableHolder client = accessRepository;
        androidx.media3.exoplayer.hls.a_2 onDone = new androidx.media3.exoplayer.hls.a_2(this, previous, word, 10);
        client.invoke(onDone, new TvApiCall(client, word, token, 1));
    }

    /**
     * Does nothing once the dialog has been dismissed. Both buttons are made focusable in touch
     * mode so focus can land on them from a remote.
     */
    public final void focusDialogButton(AlertDialog dialog) {
        if (!dialog.isShowing()) return;
        View target = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setFocusableInTouchMode(true);
        target.setFocusableInTouchMode(true);
        // Focus goes to the positive button only when nothing in the dialog already holds it. A
        // follow-up task runs 250 ms later.
        if (dialog.getCurrentFocus() == null) target.requestFocus();
        target.postDelayed(new UiTask(this, dialog, 1), 250L);
    }

    /**
     * Does nothing when the coach view is absent. "OK" shows the settings icon unrotated; any
     * other direction shows the rotated direction key.
     */
    public final void showHint(int title, int message, String direction) {
        if (demoGuidedCoach == null) return;
        showDirectionHint(direction);
        if ("OK".equals(direction)) {
            demoGuidedCoachIcon.setImageResource(R.drawable.ic_tv_settings);
            demoGuidedCoachIcon.setRotation(0f);
        } else {
            demoGuidedCoachIcon.setImageResource(R.drawable.ic_tv_remote_direction_key);
            // Rotation is clockwise from the unrotated key: → 90°, ↓ 180°, ← 270°. Any other
            // direction, including ↑, stays at 0°.
            demoGuidedCoachIcon.setRotation("→".equals(direction) ? 90f
                    : "↓".equals(direction) ? 180f : "←".equals(direction) ? 270f : 0f);
        }
        demoGuidedCoachTitle.setText(title);
        demoGuidedCoachAction.setText(message);
        View attribution = attributionText;
        if (attribution != null) attribution.setVisibility(View.GONE);
        // A running animation is cancelled first so it cannot fight the new fade-in.
        demoGuidedCoach.animate().cancel();
        // The entrance offset applies only when the hint was hidden. A visible hint animates from
        // its current alpha and position.
        if (demoGuidedCoach.getVisibility() != View.VISIBLE) {
            demoGuidedCoach.setAlpha(0f);
            demoGuidedCoach.setTranslationY(-12f);
            demoGuidedCoach.setVisibility(View.VISIBLE);
        }
        demoGuidedCoach.animate().alpha(1f).translationY(0f)
                .setDuration(180L).start();
    }

    /**
     * Returns the language's name in the first UI locale, falling back to the default locale when
     * that list is empty. "auto" gives an empty string, and a null name also becomes empty.
     */
    public final String languageDisplayName(String language) {
        if ("auto".equals(language)) {
            return "";
        }
        Locale uiLocale = getResources().getConfiguration().getLocales().isEmpty()
                ? Locale.getDefault()
                : getResources().getConfiguration().getLocales().get(0);
        String displayName = Locale.forLanguageTag(language).getDisplayLanguage(uiLocale);
        return displayName == null ? "" : displayName;
    }

    /**
     * Sends a JSON snapshot of playback, subtitle and word state through apiClient. It does
     * nothing, and leaves the throttle time untouched, unless pairing is saved, apiClient and
     * authSession exist, sessionId is non-empty and a token is returned. force bypasses only the
     * 2000 ms throttle.
     */
    public final void reportRemoteState(boolean force) {
        if (!activityStarted || apiClient == null || languageSettings == null
                || sessionId.isEmpty()) return;
        String token = languageSettings.z();
        if (token == null) return;
        long now = SystemClock.elapsedRealtime();
        // Unforced updates are throttled.
        if (!force && lastRenderMs != Long.MIN_VALUE
                && now - lastRenderMs < REMOTE_STATE_THROTTLE_MS) return;
        // The timestamp is taken before the state is built. A build that throws below still counts
        // toward the throttle window.
        lastRenderMs = now;
        try {
            MediaSource2 current;
            // Choice of resume reference: with nothing loaded, the last external entry is used. A
            // loaded playable uri with no mediaUrl uses the current media. Otherwise it is null,
            // which sends resumeAvailable false and an empty playbackReferenceId.
            if (currentMedia == null) {
                current = settingsStore.getLastExternalEntry(System.currentTimeMillis(), false);
            } else if (mediaUrl.isEmpty() && MediaSource2.isPlayable(currentMedia.uri)) {
                current = currentMedia;
            } else {
                current = null;
            }
            // Position and duration are clamped at 0, so an unknown duration (C.TIME_UNSET, a
            // large negative value) is reported as 0. Without a player, both come from the values
            // stored for the cache key.
            long position = player != null ? Math.max(0L, player.getCurrentPosition())
                    : current == null ? 0L : settingsStore.getPlaybackPosition(current.cacheKey);
            long duration = player != null ? Math.max(0L, player.getDuration())
                    : current == null ? 0L
                    : Math.max(0L, ((SharedPreferences) settingsStore.preferences).getLong("duration_" + current.cacheKey, 0L));
            String title = pendingStremioContent != null && !pendingStremioContent.name.isEmpty()
                    ? pendingStremioContent.name
                    : currentMedia != null ? currentMedia.title
                    : current == null ? "" : current.title;
            JSONObject state = new JSONObject()
                    .put("sessionId", sessionId)
                    .put("appVersion", APP_VERSION)
                    .put("mediaTitle", title)
                    .put("sourceText", activeCueTranslation)
                    .put("translatedText", activeCueExtra)
                    .put("sourceLanguage", sourceLanguage)
                    .put("targetLanguage", targetLanguage)
                    .put("cueStartMs", Math.max(0L, cueStartMs == C.TIME_UNSET ? 0L : cueStartMs))
                    .put("positionMs", position)
                    .put("durationMs", duration)
                    .put("isPlaying", player != null && player.isPlaying())
                    .put("sourceVisible", subtitleVisibility.lastPrimaryState)
                    .put("translationVisible", subtitleVisibility.lastSecondaryState)
                    .put("configuredSourceVisible", subtitleVisibility.primaryState)
                    .put("configuredTranslationVisible", subtitleVisibility.secondaryState)
                    .put("translationPending", translationPending)
                    .put("autoPauseEnabled", autoPauseEnabled)
                    .put("wordMode", CommonHelpers.playerModeName(wordMode).toLowerCase(Locale.US))
                    .put("wordModeCueText", wordMode == 1 ? "" : wordModeCueText)
                    .put("selectedWord", wordMode == 1 ? "" : selectedWord)
                    .put("selectedWordIndex", currentCue)
                    .put("selectedWordCount", wordTokens.size())
                    .put("wordDictionarySaveFocused", wordDictionarySaveFocused)
                    .put("wordDictionaryTranslation", dictionaryTranslation)
                    .put("wordDictionaryDefinition", definitionCache)
                    .put("lastWordSaveRequestId", lastWordSaveRequestId)
                    .put("lastSavedWord", lastSavedWord)
                    .put("lastSavedWordTranslation", lastSavedWordTranslation)
                    .put("lastSavedWordDefinition", lastSavedWordDefinition)
                    .put("lastSavedWordContextSentence", lastSavedWordContextSentence)
                    .put("lastSavedWordContextTranslation", lastSavedWordContextTranslation)
                    .put("lastSavedWordSourceLanguage", lastSavedWordSourceLanguage)
                    .put("lastSavedWordTargetLanguage", lastSavedWordTargetLanguage)
                    .put("lastSavedWordVideoId", lastSavedWordVideoId)
                    .put("lastSavedWordCueStartMs", lastSavedWordCueStartMs)
                    .put("audioTracks", player == null ? new JSONArray() : tracksToJson(C.TRACK_TYPE_AUDIO))
                    .put("subtitleTracks", player == null ? new JSONArray() : tracksToJson(C.TRACK_TYPE_TEXT))
                    .put("resumeAvailable", current != null)
                    .put("playbackReferenceId", current == null ? "" : current.cacheKey)
                    .put("sourceSlow", sourceSlow)
                    .put("textInputMode", youtubeSearchOpen
                            && searchPanel.getVisibility() == View.VISIBLE && landingSection == 2
                            ? "youtube_search" : "")
                    .put("textInputValue", youtubeSearchOpen && searchInput.getText() != null
                            ? searchInput.getText().toString() : "")
                    .put("localMediaRequestId", localMediaRequestId)
                    .put("localMediaRequestMode", episodeUrl)
                    .put("localMediaRequestKey", lastMediaKey)
                    .put("revision", ++stateRevision);
            if (pendingStremioContent != null) {
                state.put("contentType", pendingStremioContent.type)
                        .put("contentMetaId", pendingStremioContent.id)
                        .put("contentVideoId", pendingStremioContent.extra);
            }
            appendLanControl(state);
            ApiClient targetClient = apiClient;
            // Token, pending state and the scheduled flag change together under the client's lock.
            // A state not yet sent is overwritten rather than queued, and the executor gets at
            // most one new task per call.
            synchronized (targetClient.lock) {
                targetClient.pendingStateToken = token;
                targetClient.pendingState = state;
                // A send is already scheduled; it picks up the latest state.
                if (targetClient.statePublishScheduled) {
                    return;
                }
                targetClient.statePublishScheduled = true;
            }
            targetClient.requestExecutor.execute(new androidx.activity.m_2(21, targetClient));
        } catch (Exception e) {
            Log.w(TAG, "remote_state_build_failed", e);
        }
    }

    /**
     * Shows a grid of language options. The chosen tag goes to listener through
     * DelayedDismissClickListener, and the completed flag is shared with the dismiss listener.
     */
    public final void showLanguagePickerDialog(int titleResId, List languageTags, String selectedTag,
                                               boolean showVideos, String uiLanguage, StringListener listener) {
        Dialog dialog = new Dialog(this, R.style.Theme_DualSubTv_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tv_demo_language);
        Context localized;
        // A non-blank uiLanguage localizes the title, description and language names through a
        // configuration context. Blank or null uses the activity's own locale.
        if (uiLanguage != null && !uiLanguage.trim().isEmpty()) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(Locale.forLanguageTag(TvYouTubeSupport.normalizeLanguageOrDefault(uiLanguage)));
            localized = createConfigurationContext(configuration);
        } else {
            localized = this;
        }
        Locale uiLocale = localized.getResources().getConfiguration().getLocales().get(0);
        ((TextView) dialog.findViewById(R.id.demo_language_title)).setText(localized.getString(titleResId));
        TextView desc = dialog.findViewById(R.id.demo_language_description);
        desc.setText(localized.getString(R.string.demo_access_description));
        desc.setVisibility(showVideos ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.demo_language_close).setOnClickListener(v -> dialog.dismiss());
        GridLayout grid = dialog.findViewById(R.id.demo_language_grid);
        LayoutInflater inflater = LayoutInflater.from(this);
        int margin = dpToPx(6);
        // Single-element array so the click listener and the dismiss listener share one mutable
        // flag for this dialog.
        boolean[] completed = {false};
        View selectedOption = null;
        View firstOption = null;
        for (int i = 0; i < languageTags.size(); i++) {
            String languageTag = (String) languageTags.get(i);
            View option = inflater.inflate(R.layout.view_tv_demo_language_option, grid, false);
            if (firstOption == null) firstOption = option;
            List languages = SintelTranslations.supportedLanguages;
            String name = Locale.forLanguageTag(languageTag).getDisplayLanguage(uiLocale);
            // If the locale has no display name, the upper-cased tag is shown instead, e.g. "xx"
            // becomes "XX".
            if (name == null || name.trim().isEmpty()) name = languageTag.toUpperCase(Locale.ROOT);
            ImageView flag = option.findViewById(R.id.demo_language_flag);
            int flagRes = R.drawable.tv_flag_en;
            // Only the primary subtag picks the flag, e.g. "pt-BR" becomes "pt". Any key not
            // listed keeps the English flag set above.
            String key = languageTag.trim().toLowerCase(Locale.ROOT);
            int dash = key.indexOf('-');
            if (dash >= 0) key = key.substring(0, dash);
            switch (key) {
                case "en" -> {
                    flagRes = R.drawable.tv_flag_en;
                }
                case "ar" -> {
                    flagRes = R.drawable.tv_flag_ar;
                }
                case "bn" -> {
                    flagRes = R.drawable.tv_flag_bn;
                }
                case "zh" -> {
                    flagRes = R.drawable.tv_flag_zh;
                }
                case "cs" -> {
                    flagRes = R.drawable.tv_flag_cs;
                }
                case "da" -> {
                    flagRes = R.drawable.tv_flag_da;
                }
                case "nl" -> {
                    flagRes = R.drawable.tv_flag_nl;
                }
                case "fi" -> {
                    flagRes = R.drawable.tv_flag_fi;
                }
                case "fr" -> {
                    flagRes = R.drawable.tv_flag_fr;
                }
                case "de" -> {
                    flagRes = R.drawable.tv_flag_de;
                }
                case "el" -> {
                    flagRes = R.drawable.tv_flag_el;
                }
                case "he" -> {
                    flagRes = R.drawable.tv_flag_he;
                }
                case "hi" -> {
                    flagRes = R.drawable.tv_flag_hi;
                }
                case "hu" -> {
                    flagRes = R.drawable.tv_flag_hu;
                }
                case "id" -> {
                    flagRes = R.drawable.tv_flag_id;
                }
                case "it" -> {
                    flagRes = R.drawable.tv_flag_it;
                }
                case "ja" -> {
                    flagRes = R.drawable.tv_flag_ja;
                }
                case "ko" -> {
                    flagRes = R.drawable.tv_flag_ko;
                }
                case "ms" -> {
                    flagRes = R.drawable.tv_flag_ms;
                }
                case "no" -> {
                    flagRes = R.drawable.tv_flag_no;
                }
                case "fa" -> {
                    flagRes = R.drawable.tv_flag_fa;
                }
                case "pl" -> {
                    flagRes = R.drawable.tv_flag_pl;
                }
                case "pt" -> {
                    flagRes = R.drawable.tv_flag_pt;
                }
                case "ro" -> {
                    flagRes = R.drawable.tv_flag_ro;
                }
                case "ru" -> {
                    flagRes = R.drawable.tv_flag_ru;
                }
                case "es" -> {
                    flagRes = R.drawable.tv_flag_es;
                }
                case "sv" -> {
                    flagRes = R.drawable.tv_flag_sv;
                }
                case "th" -> {
                    flagRes = R.drawable.tv_flag_th;
                }
                case "tr" -> {
                    flagRes = R.drawable.tv_flag_tr;
                }
                case "uk" -> {
                    flagRes = R.drawable.tv_flag_uk;
                }
                case "vi" -> {
                    flagRes = R.drawable.tv_flag_vi;
                }
            }
            flag.setImageResource(flagRes);
            TextView label = option.findViewById(R.id.demo_language_name);
            label.setText(name);
            View focusIndicator = option.findViewById(R.id.demo_language_focus_indicator);
            TextView videoLabel = option.findViewById(R.id.demo_language_video);
            String itemName = "";
            if (showVideos) {
                // For Sintel languages the label is "Sintel" only when a track exists for the
                // normalized tag; otherwise it stays empty. For other languages it is the demo's
                // title, or, with no demo, the language named in itself (e.g. "fr" gives
                // "français").
                if (SintelTranslations.isSintelLanguage(languageTag)) {
                    if (SintelTranslations.sintelTracks.get(SintelTranslations.normalizeLanguage(languageTag)) != null) {
                        itemName = "Sintel";
                    }
                } else {
                    TvItem item = TvYouTubeSupport.findDemo(this, languageTag);
                    if (item == null) {
                        String normalized = SintelTranslations.normalizeLanguage(languageTag);
                        Locale videoLocale = Locale.forLanguageTag(normalized);
                        itemName = videoLocale.getDisplayLanguage(videoLocale);
                        if (itemName == null || itemName.trim().isEmpty())
                            itemName = normalized.toUpperCase(Locale.ROOT);
                    } else {
                        itemName = item.title;
                    }
                }
                videoLabel.setText(itemName);
                videoLabel.setVisibility(View.VISIBLE);
            } else {
                videoLabel.setVisibility(View.GONE);
            }
            boolean selected = TvYouTubeSupport.languagesMatch(languageTag, selectedTag);
            option.setSelected(selected);
            // Every option starts dimmed with its indicator hidden. FocusColorListener takes over
            // the focused look from here.
            option.setAlpha(0.76f);
            focusIndicator.setVisibility(View.INVISIBLE);
            label.setTextColor(getColor(R.color.tv_text));
            option.setOnFocusChangeListener(new FocusColorListener(this, focusIndicator, label, showVideos, videoLabel));
            if (selected) selectedOption = option;
            // Spoken description joins language and video, e.g. "French. Sintel". It falls back to
            // the name when no video label applies.
            option.setContentDescription(showVideos && !itemName.isEmpty()
                    ? name + ". " + itemName : name);
            option.setOnClickListener(new DelayedDismissClickListener(this, completed, listener, languageTag, dialog));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            // Four columns: index i goes to column i % 4, row i / 4. For example, index 9 lands in
            // column 1, row 2. Width 0 with weight 1 shares the row width equally.
            params.columnSpec = GridLayout.spec(i % 4, 1f);
            params.rowSpec = GridLayout.spec(i / 4);
            params.setMargins(margin, margin, margin, margin);
            grid.addView(option, params);
        }
        // Focus starts on the option matching selectedTag, else on the first. With an empty tag
        // list this is null.
        View firstFocus = selectedOption != null ? selectedOption : firstOption;
        dialog.setOnShowListener(new DialogShowListener(firstFocus, 2));
        dialog.setOnDismissListener(new DialogDismissListener(this, completed, 1));
        dialog.show();
        sizeDialogWindow(dialog, 0.92f);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            // A dim amount of 1 fully darkens whatever is behind the dialog.
            params.dimAmount = 1f;
            window.setAttributes(params);
        }
    }

    /**
     * Converts dp to whole pixels by rounding. For example, 24 dp at density 1.5 gives 36 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Only a visible card pulses. The running animation is cancelled so repeated focus changes do
     * not stack scales.
     */
    public final void pulseFocusedCard() {
        View card = this.demoGuidedCoach;
        if (card != null && card.getVisibility() == View.VISIBLE) {
            this.demoGuidedCoach.animate().cancel();
            this.demoGuidedCoach.animate().scaleX(1.025F).scaleY(1.025F).setDuration(90L)
                    .withEndAction(new TvPlayerTask(this, 12)).start();
        }
    }

    /**
     * The player view stays visible behind the spinner, while every overlay and panel is hidden.
     */
    public final void showLoading() {
        accessPanel.setVisibility(View.GONE);
        searchPanel.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        topChrome.setVisibility(View.GONE);
        bottomChrome.setVisibility(View.GONE);
        sourceSubtitle.setVisibility(View.INVISIBLE);
        translatedSubtitle.setVisibility(View.INVISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.GONE);
        attributionText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The expired session is dropped before anything else. A second expiry within 15 s of the last
     * refresh shows the failure instead of looping. For example, a refresh at t and an expiry at
     * t+10 s fails, while one at t+16 s refreshes again.
     */
    public final void refreshExpiredPairing() {
        long now = System.currentTimeMillis();
        pairingSession = null;
        long lastRefresh = lastCueAtMs;
        // Only refresh automatically once per 15 seconds; otherwise report the expiry.
        if (lastRefresh != Long.MIN_VALUE && now - lastRefresh < 15000L) {
            showPairingFailure(R.string.pairing_expired);
            return;
        }
        lastCueAtMs = now;
        Log.i("DualSubTvPlayer", "pairing_auto_refresh");
        beginPairing();
    }

    /**
     * The chosen tab is reapplied on every return to the landing panel. The last step is posted so
     * it runs after the panel has been laid out.
     */
    public final void showLanding() {
        analytics.logEvent("tv_landing_shown", Analytics.params("recent_playback_count", recentPlaybacks.size()));
        playerView.setVisibility(View.GONE);
        accessPanel.setVisibility(View.GONE);
        searchPanel.setVisibility(View.VISIBLE);
        topChrome.setVisibility(View.GONE);
        bottomChrome.setVisibility(View.GONE);
        sourceSubtitle.setVisibility(View.INVISIBLE);
        translatedSubtitle.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        attributionText.setVisibility(View.GONE);
        refreshHistoryRow();
        selectLibraryTab(landingSection, false);
        tryStartPlayback();
        searchPanel.post(new TvPlayerTask(this, 13));
    }

    /**
     * Relink starts at most once per activity because relinkStarted is set before the request is
     * queued. If the token is blank or relink_required is set, and there is also no device token,
     * premium access is revoked.
     */
    public final void tryRelinkDevice() {
        getIntent();
        if (hasStoredToken && !relinkStarted && accessRepository != null) {
            androidx.emoji2.text.q_2 store = languageSettings;
            if (store != null && activityStarted) {
                String token = store.z();
                if (token != null && !token.trim().isEmpty()
                        && !((SharedPreferences) languageSettings.n_3).getBoolean("relink_required", false)) {
                    relinkStarted = true;
                    SwitchableHolder client = accessRepository;
                    TvLanguageCallback callback = new TvLanguageCallback(this, token, 2);
                    client.invoke(callback, new RemoteDataLoader(client, token, 0));
                    return;
                }
                if (!hasDeviceToken()) {
                    revokePremiumAccess("missing_device_token");
                }
            }
        }
    }

    /**
     * Polling stops first so a later poll cannot overwrite the failure message. The retry label
     * depends on whether a device token exists.
     */
    public final void showPairingFailure(int messageRes) {
        mainHandler.removeCallbacks(pairingTimeoutRunnable);
        analytics.logEvent("tv_pairing_failure_shown",
                Analytics.params("failure_reason",
                messageRes == R.string.pairing_not_configured ? "not_configured"
                : messageRes == R.string.pairing_denied ? "denied"
                : messageRes == R.string.pairing_expired ? "expired"
                : messageRes == R.string.pairing_error ? "network_or_server_error" : "unknown",
                "pairing_latency_ms", elapsedSince(accessCheckStartMs)));
        pairingBodyText.setText(messageRes);
        retryPairingButton.setText(hasDeviceToken() ? R.string.retry_tv_verification : R.string.retry_pairing);
        pairingCodeText.setVisibility(View.GONE);
        pairingUrlText.setVisibility(View.GONE);
        qrImageView.setVisibility(View.GONE);
        retryPairingButton.setVisibility(View.VISIBLE);
        retryPairingButton.requestFocus();
    }

    /**
     * The language must be resolved here, before super, so resources load in it. The order is the
     * non-blank override, then the stored native language, then the first system locale, then "en"
     * if there is no locale at all.
     */
    @Override
    public final void attachBaseContext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dualsub_tv_entitlement", Context.MODE_PRIVATE);
        Locale systemLocale;
        if (context.getResources().getConfiguration().getLocales().isEmpty()) {
            systemLocale = Locale.getDefault();
        } else {
            systemLocale = context.getResources().getConfiguration().getLocales().get(0);
        }
        String fallback = systemLocale == null ? "en" : TvYouTubeSupport.normalizeLanguageOrDefault(systemLocale.toLanguageTag());

        String override = prefs.getString("native_language_override", null);
        String resolved;
        if (override != null && !override.trim().isEmpty()) {
            resolved = TvYouTubeSupport.normalizeLanguageOrDefault(override);
        } else {
            resolved = null;
        }
        if (resolved == null) {
            String stored = prefs.getString("native_language", null);
            resolved = stored != null && !stored.trim().isEmpty() ? TvYouTubeSupport.normalizeLanguageOrDefault(stored) : fallback;
        }

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale locale = Locale.forLanguageTag(resolved);
        configuration.setLocale(locale);
        // Layout direction comes from the same locale, so right-to-left languages mirror the UI.
        configuration.setLayoutDirection(locale);
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    /**
     * API 30 and later use the insets controller and return early, so the legacy system UI flags
     * apply only below 30.
     */
    public final void enterImmersiveMode() {
        getWindow().addFlags(128);
        if (Build.VERSION.SDK_INT >= 30) {
            WindowApi30.configureWindow(getWindow());
            WindowInsetsController controller = getWindow().getDecorView().getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                WindowApi30.configureController(controller);
            }
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    /**
     * A new request id is taken even when the dictionary is closed, and the cached translation and
     * definition are cleared. A lookup restarts only when overlayMode is 3, the open dictionary.
     */
    public final void onLanguagePairChanged(String origin) {
        dictionaryRequestId++;
        dictionaryTranslation = "";
        definitionCache = "";
        analytics.logEvent("tv_dictionary_language_pair_changed",
                Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage,
                "control_origin", origin, "dictionary_open", wordMode == 3));
        if (wordMode != 3) {
            return;
        }
        wordDictionaryTranslation.setText(R.string.tv_word_dictionary_loading);
        wordDictionaryCloseAction.setText(R.string.tv_word_dictionary_loading_definition);
        wordDictionaryCloseAction.setVisibility(View.VISIBLE);
        startLookup();
    }

    /**
     * The back button label prefers the owned catalog, then a stream source, then plain back.
     */
    public final void showPlayer() {
        accessPanel.setVisibility(View.GONE);
        searchPanel.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        topChrome.setVisibility(View.VISIBLE);
        bottomChrome.setVisibility(View.VISIBLE);
        controlsVisible = true;
        updateBottomMargin();
        MediaSource2 item = currentMedia;
        String attribution = "";
        videoTitle.setText(item == null ? "" : item.title);
        findViewById(R.id.back_button)
                .setContentDescription(getString(!catalogId.isEmpty() ? R.string.owned_catalog
                : hasStreamSource() ? R.string.back_to_source : R.string.back));
        if (demoMode) {
            attribution = getString(R.string.demo_attribution,
                    "Sintel - Blender Foundation - CC BY 3.0 - DualSub excerpt and subtitles", "sintel.org");
        }
        attributionText.setText(attribution);
        attributionText.setVisibility(demoMode ? View.VISIBLE : View.GONE);
        if (!catalogId.isEmpty()) {
            try {
                String id = catalogId;
                VideoMetadata match = null;
                // The first entry whose videoId matches wins. With no match, the demo or empty
                // attribution set above stays.
                Iterator iterator = OwnedCatalog.loadCatalog(this).iterator();
                while (iterator.hasNext()) {
                    VideoMetadata entry = (VideoMetadata) iterator.next();
                    if (entry.videoId.equals(id)) {
                        match = entry;
                        break;
                    }
                }
                if (match != null) {
                    attributionText.setText(match.title + " \u00b7 " + match.creator + " \u00b7 " + match.formatDuration());
                    attributionText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The catalog line is optional; keep the default attribution.
            }
        }
        updateControlVisibility(0);
        updateSettingsButtonDescription();
        mainHandler.removeCallbacks(hideMessageTask);
        statusText.setVisibility(View.GONE);
        View focusTarget = playPauseButton;
        // Focus is posted so it lands after the visibility changes above take effect.
        focusTarget.post(focusTarget::requestFocus);
    }

    /**
     * resumeOnMenuExit must be read before pause(), because afterwards the player no longer
     * reports playing. A hold by auto-pause never counts as something to resume.
     */
    public final void openPlayerMenu() {
        // menuOpen blocks re-entry, so a second press cannot overwrite resumeOnMenuExit with the
        // paused state.
        if (player != null && !menuOpen) {
            menuOpen = true;
            resumeOnMenuExit = !autoPauseHold.locked && (player.isPlaying() || player.getPlayWhenReady());
            player.pause();
            mainHandler.removeCallbacks(controlsHideTask);
            showControls(false);
            View focusTarget;
            if (nextButton.getVisibility() == View.VISIBLE) {
                focusTarget = nextButton;
            } else {
                focusTarget = playPauseButton;
            }
            focusTarget.post(focusTarget::requestFocus);
            Log.i("DualSubTvPlayer",
                    "player_menu_open resume_on_exit=" + resumeOnMenuExit + " position_ms=" + player.getCurrentPosition());
        }
    }

    public final void refreshSettingsDialog() {
        Dialog dialog = settingsDialog;
        if (dialog != null && dialog.isShowing()) {
            populateSettings(buildTrackSettings());
        }
    }

    /**
     * Only one settings dialog exists at a time. Focus is captured before the dialog takes it, so
     * the dismiss listener can restore it.
     */
    public final void showSettingsDialog() {
        if (player != null) {
            Dialog existing = settingsDialog;
            if (existing == null || !existing.isShowing()) {
                // The tutorial copy applies only on demo step 12.
                boolean demoTutorial = demoMode && demoStep == 12;
                View previousFocus = getCurrentFocus();
                Dialog dialog = new Dialog(this, R.style.Theme_DualSubTv_Dialog);
                // requestWindowFeature must come before setContentView, or the dialog window
                // rejects it.
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_tv_video_settings);
                // This is stored before populateSettings, since refreshSettingsDialog only
                // repopulates while this dialog is showing.
                settingsDialog = dialog;
                settingsGrid = (GridLayout) dialog.findViewById(R.id.settings_grid);
                settingsFocusIndex = 0;
                TvSettingsHelper.setupTabs(dialog, new TvMenuAction(this, 26));
                ArrayList items = buildTrackSettings();
                if (demoTutorial) {
                    ((TextView) dialog.findViewById(R.id.settings_title)).setText(R.string.demo_settings_title);
                    ((TextView) dialog.findViewById(R.id.settings_description))
                            .setText(R.string.demo_settings_description);
                }
                analytics.logEvent("tv_settings_opened",
                        Analytics.params("available_item_count", items.size(), "subtitle_track_count", subtitleTrackCount,
                        "demo_tutorial", demoTutorial));
                Log.i("DualSubTvPlayer",
                        "quick_settings_open items=" + items.size() + " position_ms=" + player.getCurrentPosition());
                dialog.findViewById(R.id.settings_close).setOnClickListener(new DialogDismissClickListener(dialog, 3));
                populateSettings(items);
                dialog.setOnDismissListener(new SettingsDismissListener(this, dialog, demoTutorial, previousFocus));
                dialog.show();
                TvSettingsHelper.styleSettingsWindow(dialog);
                TvSettingsHelper.narrowPanel(this, dialog);
                scrollToChild(0);
            }
        }
    }

    /**
     * Called at a cue boundary. Only a select() result of 2 acts, and it holds playback. The
     * cue start is shifted by the sync start offset before evaluation, so subtitle timing changes
     * move the pause point too.
     */
    public final void onCueBoundary(String cueText, long cueTimeMs, String pendingText, long startMs, long boundaryMs) {
        if (player != null) {
            boolean playing = player.isPlaying() || player.getPlayWhenReady();
            long adjustedStart = startMs + this.cueTiming.subtitleOffsetMs;
            boolean pauseAtEnd = this.autoPauseEnabled;
            boolean seekPending = isSeekPending();
            if (autoPauseHold.select(cueText, pendingText, adjustedStart, pauseAtEnd, playing, seekPending) == 2) {
                // The pending cue is recorded first only when it still matches the last cue shown,
                // so the phrase that just ended reaches onSubtitleCue before the pause.
                if (!cueText.isEmpty() && activeCueText.equals(pendingText)) {
                    onSubtitleCue(Math.max(0L, cueTimeMs), cueText);
                }
                player.pause();
                updatePlayPauseButton();
                autoPauseCount++;
                // Timing error is how far the player overshot the boundary. For example, a
                // boundary of 12000 ms with a 150 ms timing offset expects 12150 ms; a position of
                // 12230 ms gives an error of 80 ms.
                long expectedPosition = this.cueTiming.autoPauseOffsetMs + boundaryMs;
                long timingError = player.getCurrentPosition() - expectedPosition;
                // demoStep 1 counts as no guide running, so it takes the else branch like non-demo
                // playback. Steps 2, 5 and 8 each advance one step and show their hint, and step
                // 14 only shows the direction hint.
                if (demoMode && this.demoStep != 1) {
                    activeCueIndex = Math.max(0, subtitleCues.size() - 1);
                    int step = this.demoStep;
                    if (step == 2) {
                        this.demoStep = 3;
                        showHint(R.string.demo_guide_not_understood, R.string.demo_guide_source_action, "\u2191");
                        logDemoGuidedStep("first_phrase_paused");
                    } else if (step == 5) {
                        this.demoStep = 6;
                        showHint(R.string.demo_guide_check_understanding, R.string.demo_guide_translation_action, "\u2193");
                        logDemoGuidedStep("replay_completed");
                    } else if (step == 8) {
                        this.demoStep = 9;
                        showHint(R.string.demo_guide_dictionary_title, R.string.demo_guide_dictionary_action, "\u2191");
                        logDemoGuidedStep("second_phrase_paused");
                    } else if (step == 14) {
                        showDirectionHint(null);
                    }
                } else {
                    // Any earlier demo resume is cancelled before the new one is scheduled, so at
                    // most one 5 s auto-resume is pending. Outside the demo this only clears it.
                    mainHandler.removeCallbacks(autoPauseResumeTask);
                    if (demoMode && autoPauseHold.locked) {
                        mainHandler.postDelayed(autoPauseResumeTask, 5000L);
                    }
                }
                if (demoMode && !demoAutoPauseLogged) {
                    demoAutoPauseLogged = true;
                    analytics.logEvent("tv_demo_auto_pause_used",
                            Analytics.params("study_language", studyLanguage,
                            "playback_seconds", player.getCurrentPosition() / 1000L));
                }
                int count = autoPauseCount;
                // Report the first auto-pause and then every twentieth one.
                if (count == 1 || count % 20 == 0) {
                    analytics.logEvent("tv_auto_pause_triggered",
                            Analytics.params("trigger_count", count, "playback_seconds", player.getCurrentPosition() / 1000L,
                            "timing_offset_ms", this.cueTiming.autoPauseOffsetMs, "timing_error_ms", timingError));
                }
                Log.i("DualSubTvPlayer",
                        "auto_pause_hold position_ms=" + player.getCurrentPosition() + " cue_boundary_ms=" + boundaryMs
                        + " timing_offset_ms=" + this.cueTiming.autoPauseOffsetMs + " timing_error_ms=" + timingError
                        + " seek_performed=false pending_text=" + !pendingText.isEmpty());
            }
        }
    }

    /**
     * The parent is invalidated as well as the container, because changed backgrounds may draw
     * outside the container's own bounds. The final step runs on the next animation frame, after
     * layout.
     */
    public final void refreshSubtitleLayout() {
        refreshSubtitleBackgrounds();
        subtitleStack.requestLayout();
        subtitleStack.invalidate();
        ViewParent parent = subtitleStack.getParent();
        if (parent instanceof View) {
            ((View) parent).invalidate();
        }
        playerView.invalidate();
        subtitleStack.postOnAnimation(new TvMenuAction(this, 29));
    }

    public final void showRecentItemMenu(TranslationSegment item, View anchor) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(item.key)
                .setItems(new CharSequence[]{getString(R.string.remove_from_continue_watching)},
                        new TvPlayerChoiceListener(this, item, 1))
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnDismissListener(new DialogDismissHandler(this, anchor, 4));
        dialog.show();
        // The cancel button gets focus so a single confirm press does not remove the item.
        // getButton is only usable after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Swallow the key-up of a key whose key-down was already consumed in word mode.
        if (event.getAction() == 1 && keyCode == consumedKeyCode) {
            consumedKeyCode = 0;
            return true;
        }
        // On each fresh key-down outside the demo, cancel the pending auto-hide and close the word
        // popup before the key acts. Repeats don't restart this.
        if (event.getAction() == 0 && event.getRepeatCount() == 0 && !demoMode) {
            TvPlayerTask hideControls = this.idleHintTask;
            Handler mainHandler = this.mainHandler;
            mainHandler.removeCallbacks(hideControls);
            hideWordPopup();
            mainHandler.post(new TvMenuAction(this, 8));
        }
        int mode = this.wordMode;
        wordModeKeys: {
            // Word mode handles only OK, Enter and the D-pad. Other keys fall through to the
            // normal handling below.
            if (mode != 1) {
                if (keyCode != 66) {
                    switch (keyCode) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            break;
                        default:
                            break wordModeKeys;
                    }
                }
                // In word mode, key-ups and repeats are swallowed and only the first key-down
                // acts. Its code is stored so the matching key-up is swallowed as well.
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    consumedKeyCode = keyCode;
                    // Down leaves word mode and puts the full cue text back.
                    if (keyCode != 4 && keyCode != 20) {
                        int currentMode = this.wordMode;
                        // Word selection: left/right move the selection, OK opens the dictionary.
                        if (currentMode == 2) {
                            if (keyCode != 66) {
                                switch (keyCode) {
                                    case 21:
                                        // Left passes -1 and Right passes 1. Up, and any other
                                        // non-OK key in selection, is swallowed.
                                        moveWordSelection(-1);
                                        return true;
                                    case 22:
                                        moveWordSelection(1);
                                        return true;
                                    case 23:
                                        break;
                                    default:
                                        return true;
                                }
                            }
                            ArrayList<TextSpan> tokens = wordTokens;
                            if (!tokens.isEmpty()) {
                                int index = currentCue;
                                // OK with no tokens or an out-of-range index is swallowed, and
                                // selection mode stays open.
                                if (index >= 0 && index < tokens.size()) {
                                    String word = selectedWord = tokens.get(currentCue).text;
                                    this.wordMode = 3;
                                    wordDictionarySaveFocused = true;
                                    dictionaryTranslation = "";
                                    definitionCache = "";
                                    wordDictionaryWord.setText(word);
                                    // Both fields show loading text. The stored results were
                                    // cleared above, so nothing from the previous word appears.
                                    wordDictionaryTranslation.setText(R.string.tv_word_dictionary_loading);
                                    wordDictionaryCloseAction.setText(R.string.tv_word_dictionary_loading_definition);
                                    wordDictionaryCloseAction.setVisibility(View.VISIBLE);
                                    this.sourceSubtitle.setText(qualityMode.primaryText);
                                    this.sourceSubtitle.setVisibility(qualityMode.primaryActive ? View.VISIBLE : View.INVISIBLE);
                                    translatedSubtitle.setText(qualityMode.secondaryText);
                                    translatedSubtitle.setVisibility(qualityMode.secondaryActive ? View.VISIBLE : View.INVISIBLE);
                                    refreshSubtitleLayout();
                                    wordModeHint.setVisibility(View.GONE);
                                    wordDictionaryPanel.setVisibility(View.VISIBLE);
                                    updateTabStyles();
                                    // Only the word's length is logged, never the word itself.
                                    analytics.logEvent("tv_word_dictionary_opened",
                                            Analytics.params("selected_word_length", selectedWord.length(), "token_index",
                                            currentCue, "token_count", tokens.size(), "source_language",
                                            sourceLanguage, "target_language", targetLanguage));
                                    reportRemoteState(true);
                                    // The remote state is reported with the dictionary open before
                                    // the lookup starts.
                                    startLookup();
                                    return true;
                                }
                            }
                            return true;
                        }
                        // Dictionary: left/right switch tabs, up closes, OK acts on the current tab.
                        if (currentMode == 3) {
                            if (keyCode != 19) {
                                if (keyCode != 66) {
                                    switch (keyCode) {
                                        case 21:
                                        case 22:
                                            // Left and Right both flip between the two tabs.
                                            wordDictionarySaveFocused ^= true;
                                            updateTabStyles();
                                            reportRemoteState(true);
                                            return true;
                                        case 23:
                                            break;
                                        default:
                                            return true;
                                    }
                                }
                                // OK on the primary tab saves the word and keeps the dictionary
                                // open. On the other tab it closes the dictionary.
                                if (wordDictionarySaveFocused) {
                                    saveSelectedWord();
                                    return true;
                                }
                                closeDictionary();
                                return true;
                            }
                            closeDictionary();
                            return true;
                        }
                        return true;
                    }
                    exitWordMode(true);
                    return true;
                }
                return true;
            }
        }
        if (demoMode) {
            int step = this.demoStep;
            // During guided steps every navigation key is consumed, including key-ups and repeats.
            // Only the expected key for the current step advances it.
            if (step != 1 && step != 14 && isNavigationKey(keyCode)) {
                if (event.getAction() == 0 && event.getRepeatCount() == 0 && demoMode) {
                    int currentStep = this.demoStep;
                    if (currentStep != 1 && currentStep != 14) {
                        // Steps advance 3→4 on Up, 4→5 on Left, 6→7 on Down, 7→8 on Right, 9→10 on
                        // Up, 11→12 on OK or Enter, and 13→14 on Right.
                        if (currentStep == 3 && keyCode == 19) {
                            // Reveal only when not yet revealed, so this step never hides the
                            // source again.
                            if (!this.subtitleVisibility.lastPrimaryState) {
                                toggleTemporarySourceVisibility(false);
                            }
                            this.demoStep = 4;
                            showHint(R.string.demo_guide_subtitle_revealed, R.string.demo_guide_repeat_action, "\u2190");
                            logDemoGuidedStep("source_revealed");
                            return true;
                        }
                        if (currentStep == 4 && keyCode == 21) {
                            this.demoStep = 5;
                            hideDictionaryOverlay();
                            showDirectionHint(null);
                            repeatCurrentCue(false);
                            logDemoGuidedStep("phrase_repeated");
                            return true;
                        }
                        if (currentStep == 6 && keyCode == 20) {
                            if (!this.subtitleVisibility.lastSecondaryState) {
                                toggleTemporaryTranslationVisibility(false);
                            }
                            this.demoStep = 7;
                            showHint(R.string.demo_guide_continue, R.string.demo_guide_continue_action, "\u2192");
                            logDemoGuidedStep("translation_revealed");
                            return true;
                        }
                        if (currentStep == 7 && keyCode == 22) {
                            this.demoStep = 8;
                            hideDictionaryOverlay();
                            // Step 8 starts with the source shown and the translation hidden,
                            // whatever was revealed before.
                            this.subtitleVisibility = new SourceChangeDetector(true, false);
                            refreshSubtitleViews();
                            updateSettingsButtonDescription();
                            showDirectionHint(null);
                            resumePlayback();
                            logDemoGuidedStep("second_phrase_started");
                            return true;
                        }
                        if (currentStep == 9 && keyCode == 19) {
                            // Up advances only if word mode opens. Otherwise the demo stays at
                            // step 9.
                            if (enterWordMode()) {
                                this.demoStep = 10;
                                hideDictionaryOverlay();
                                showDirectionHint("OK");
                                logDemoGuidedStep("dictionary_word_selection_started");
                                return true;
                            }
                            pulseFocusedCard();
                            return true;
                        }
                        if (currentStep == 11 && (keyCode == 23 || keyCode == 66)) {
                            this.demoStep = 12;
                            hideDictionaryOverlay();
                            hideWordPopup();
                            showSettingsDialog();
                            logDemoGuidedStep("settings_opened");
                            return true;
                        }
                        if (currentStep == 13 && keyCode == 22) {
                            this.demoStep = 14;
                            hideDictionaryOverlay();
                            showDirectionHint(null);
                            resumePlayback();
                            logDemoGuidedStep("practice_started_after_settings");
                            return true;
                        }
                        // A wrong key on a guided step is consumed and only calls
                        // scaleFocusedView.
                        pulseFocusedCard();
                        return true;
                    }
                }
                return true;
            }
        }
        // Back with the menu open closes it. closePlayerMenu(false) still resumes when
        // resumeAfterMenu is set.
        if (menuOpen && keyCode == 4) {
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                closePlayerMenu(false);
                return true;
            }
        } else if (event.getAction() != 0) {
            if (keyCode == 85 || keyCode == 126 || keyCode == 127 || keyCode == 89 || keyCode == 90) {
                return true;
            }
            if (!super.dispatchKeyEvent(event)) {
                return false;
            }
        } else {
            // Without a playback source, keys get default handling.
            if (currentMedia == null) {
                return super.dispatchKeyEvent(event);
            }
            if (menuOpen) {
                // With the menu open, transport keys are swallowed. Other keys go to the framework
                // for menu navigation.
                if (keyCode != 85 && keyCode != 126 && keyCode != 127 && keyCode != 89 && keyCode != 90) {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            }
            if (isNavigationKey(keyCode)) {
                // Held D-pad keys do nothing further; only the first key-down acts.
                if (event.getRepeatCount() == 0) {
                    if (keyCode == 23 || keyCode == 66) {
                        openPlayerMenu();
                        return true;
                    }
                    // Read before the action. When the controls were hidden, showPlayerView hides them
                    // again after the action.
                    boolean controlsWereVisible = controlsVisible;
                    switch (keyCode) {
                        case 19:
                            // Up opens word mode when it can, and only otherwise reveals the
                            // source line.
                            if (!enterWordMode()) {
                                toggleTemporarySourceVisibility(true);
                            }
                            break;
                        case 20:
                            toggleTemporaryTranslationVisibility(true);
                            break;
                        case 21:
                            {
                                Player currentPlayer = player;
                                if (currentPlayer == null) {
                                    break;
                                }
                                long currentPosition = currentPlayer.getCurrentPosition();
                                // Cue start times in list order, passed to previousCueStart.
                                ArrayList<Long> cueStarts = new ArrayList<>(subtitleCues.size());
                                for (PlaybackSnapshot cue : subtitleCues) {
                                    cueStarts.add(cue.durationMs);
                                }
                                long now = SystemClock.uptimeMillis();
                                long target = cueStartMs;
                                long previousTarget = cueSeekTargetMs;
                                long previousPress = cueEndMs;
                                // A repeated press within 1.8 s steps back from the previous rewind target.
                                if (previousTarget >= 0L && previousPress >= 0L && now >= previousPress
                                        && now - previousPress <= 1800L) {
                                    // A repeat chains from the last target rather than from the
                                    // playing cue. The now >= previousPress check ignores a clock
                                    // reading older than the stored press.
                                    target = TvSettingsHelper.findPreviousCueStart(cueStarts, previousTarget, previousTarget);
                                } else if (target < 0L) {
                                    // With no current cue, jump back 10 s, clamped at 0. For
                                    // example, position 25000 gives 15000 and 4000 gives 0.
                                    target = Math.max(0L, currentPosition - 10000L);
                                }
                                // Every press restarts the 1800 ms window.
                                cueEndMs = now;
                                cueSeekTargetMs = target;
                                SourceChangeDetector visibility = this.subtitleVisibility;
                                String cueText = activeCueTranslation;
                                long cueStart = cueStartMs;
                                // The cue being left is kept as the revealed cue. Empty text
                                // leaves the stored reveal unchanged.
                                if (cueText != null && !cueText.isEmpty()) {
                                    visibility.pendingKey = cueText;
                                    visibility.pendingPositionMs = cueStart;
                                }
                                // Read before releaseAutoPauseHold clears the hold, so a rewind
                                // during an auto-pause still resumes.
                                boolean resume = player.getPlayWhenReady() || autoPauseHold.locked;
                                // The held cue is dropped, not applied, because the seek moves
                                // playback elsewhere.
                                releaseAutoPauseHold(false);
                                long seekTarget = Math.max(0L, target);
                                // primeResumeSeek must run before the seek it prepares.
                                primeResumeSeek(seekTarget);
                                seekToAndResume(seekTarget, resume, true);
                                Log.i("DualSubTvPlayer",
                                        CommonHelpers.buildLongString(seekTarget, "remote_rewind_subtitle target_ms=", " from_ms=")
                                        .append(currentPosition).toString());
                                break;
                            }
                        case 22:
                            togglePlayback();
                            break;
                        default:
                            return true;
                    }
                    if (!controlsWereVisible) {
                        showPlayerView();
                        return true;
                    }
                }
            } else {
                // The Menu key calls pausePlayerForMenu, the same as OK.
                if (keyCode == 82) {
                    openPlayerMenu();
                    return true;
                }
                mediaKeys: {
                    // Play/pause (85) and rewind, fast forward, play and pause go to
                    // handleMediaKey. Info (165) and Language Switch (204) toggle the translation,
                    // and Captions (175) toggles the source line. Anything else goes to the
                    // framework.
                    if (keyCode != 85) {
                        if (keyCode != 165) {
                            if (keyCode == 175) {
                                // Subtitle keys are consumed even with no subtitle tracks, and
                                // then do nothing.
                                if (subtitleTrackCount > 0) {
                                    toggleTemporarySourceVisibility(true);
                                    return true;
                                }
                                return true;
                            }
                            if (keyCode != 204) {
                                if (keyCode != 89 && keyCode != 90 && keyCode != 126 && keyCode != 127) {
                                    return super.dispatchKeyEvent(event);
                                }
                                break mediaKeys;
                            }
                        }
                        if (subtitleTrackCount > 0) {
                            toggleTemporaryTranslationVisibility(true);
                            return true;
                        }
                        return true;
                    }
                }
                // Media key repeats are consumed without acting.
                if (event.getRepeatCount() == 0) {
                    handleMediaKey(keyCode, "activity");
                }
            }
        }
        return true;
    }

    /**
     * Leaves the guided demo and restores the settings saved before it. Does nothing outside the
     * demo.
     */
    public final void endDemo() {
        if (!demoMode) {
            return;
        }
        Analytics demoAnalytics = analytics;
        Player currentPlayer = player;
        // Logged first, while the player still exists to report a position.
        demoAnalytics.logEvent("tv_demo_pairing_resumed",
                Analytics.params("playback_seconds", currentPlayer == null ? 0L : currentPlayer.getCurrentPosition() / 1000L,
                "first_subtitle_seen", demoFirstSubtitleSent, "auto_pause_used", demoAutoPauseLogged));
        demoMode = false;
        demoStep = 1;
        activeCueIndex = -1;
        hideDictionaryOverlay();
        hideWordPopup();
        // Cleared so that later keys get default handling until a new source is set.
        currentMedia = null;
        sourceLanguage = "auto";
        autoPauseEnabled = savedAutoPauseEnabled;
        subtitleVisibility = new SourceChangeDetector(savedShowSource, savedShowTranslation);
        releasePlayer();
        logDemoLanding("bundled_return");
    }

    /**
     * Cancels the pending auto-resume and drops any held cue. With applyHeldCue the captured cue
     * is passed to onSubtitleCue. A hold with null text is cleared, but nothing is applied.
     */
    public final void releaseAutoPauseHold(boolean applyHeldCue) {
        mainHandler.removeCallbacks(autoPauseResumeTask);
        cancelPendingCueTask();
        CaptionController hold = autoPauseHold;
        androidx.recyclerview.widget.c heldCue = null;
        // Captured before the hold fields are reset, so the cue outlives the reset.
        if (hold.locked) {
            String text = hold.heldCueText;
            heldCue = text == null ? null : new androidx.recyclerview.widget.c(text, hold.heldCuePositionMs);
            hold.locked = false;
            hold.heldCueText = null;
            hold.heldCuePositionMs = 0L;
        }
        if (applyHeldCue && heldCue != null) {
            String text = (String) heldCue.o;
            onSubtitleCue(heldCue.n, text);
        }
    }

    /**
     * The earlier hide timer is cancelled, so an older timer never hides a newer message. A
     * durationMs of 0 or less sets no hide timer at all.
     */
    public final void showMessage(long durationMs, String message) {
        Handler mainHandler = this.mainHandler;
        TvPlayerTask hideMessage = this.hideMessageTask;
        mainHandler.removeCallbacks(hideMessage);
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
        if (durationMs > 0L) {
            mainHandler.postDelayed(hideMessage, durationMs);
        }
    }

    /**
     * Resumes when asked or when resumeAfterMenu is set. The flag is cleared on every close, so it
     * never carries over to the next menu. Does nothing if the menu is already closed.
     */
    public final void closePlayerMenu(boolean resume) {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        boolean shouldResume;
        if (!resume && !resumeOnMenuExit) {
            shouldResume = false;
        } else {
            shouldResume = true;
        }
        resumeOnMenuExit = false;
        showPlayerView();
        if (shouldResume && player != null) {
            // With an auto-pause hold active, resumePlaybackFromPause is used instead of
            // resumePlayer.
            if (autoPauseHold.locked) {
                resumePlaybackFromPause();
            } else {
                resumePlayer();
            }
        }
        StringBuilder builder = new StringBuilder("player_menu_close resume=").append(shouldResume).append(" position_ms=");
        Player currentPlayer = player;
        Log.i("DualSubTvPlayer", builder.append(currentPlayer == null ? 0L : currentPlayer.getCurrentPosition()).toString());
    }

    /**
     * Ends one playback session in order: cancel every scheduled task, log summaries from the
     * still-live state, reset state, then release the media session and the player.
     */
    public final void releasePlayer() {
        PlaybackWatchdogTask watchdog = this.playbackWatchdogTask;
        Handler mainHandler = this.mainHandler;
        // Removed first so that no task runs against the player released below.
        mainHandler.removeCallbacks(watchdog);
        mainHandler.removeCallbacks(controlsHideTask);
        mainHandler.removeCallbacks(pairingTimeoutRunnable);
        mainHandler.removeCallbacks(slowBufferingTask);
        mainHandler.removeCallbacks(remoteActionTask);
        mainHandler.removeCallbacks(hideOverlayTask);
        recoveryInProgress = false;
        mainHandler.removeCallbacks(idleHintTask);
        hideWordPopup();
        mainHandler.removeCallbacks(autoPauseResumeTask);
        mainHandler.removeCallbacks(hideGuideRunnable);
        View fadeView = automaticRemoteGuide;
        if (fadeView != null) {
            fadeView.animate().cancel();
            automaticRemoteGuide.setVisibility(View.GONE);
            // Reset to hidden and fully opaque so the next fade starts from a known state.
            automaticRemoteGuide.setAlpha(1.0F);
        }
        Player currentPlayer = player;
        if (currentPlayer != null) {
            PlaybackMetrics2 monitor = landingState;
            // The releasingPlayer flag picks the exit reason. When it is unset, the exit is logged
            // as backgrounding.
            String exitReason = activityStarted ? "player_released" : "app_backgrounded";
            long currentPosition = currentPlayer.getCurrentPosition();
            long duration = player.getDuration();
            boolean started = playbackStarted;
            boolean failed = this.playbackFailed;
            int trackCount = this.subtitleTrackCount;
            int requestCount = translationRequestCount;
            // The health summary is sent once per session.
            if (!monitor.summarySent && monitor.loadStartedAt != Long.MIN_VALUE) {
                // Marked sent before logging, and only once a session has started.
                monitor.summarySent = true;
                // Stops the periodic tick and closes open foreground and buffering time before the
                // totals are read.
                monitor.handler.removeCallbacks(monitor.reportTask);
                monitor.accumulatePlayTime();
                monitor.endRebuffer();
                // Completed means within 2 s of the end. Duration 600000 with position 598500
                // counts. An unknown or zero duration never counts.
                boolean completed = duration > 0L && currentPosition >= duration - 2000L;
                monitor.analytics.logEvent("tv_playback_health_summary", monitor.buildEventParams(new Object[] {
                        "exit_reason", exitReason,
                        "playback_started", started,
                        "playback_failed", failed,
                        "completed", completed,
                        "position_bucket", PlaybackMetrics2.durationBucket(currentPosition),
                        "foreground_seconds", monitor.accumulatedPlayMs / 1000L,
                        "buffering_count", monitor.stallCount,
                        "buffering_total_ms", monitor.totalRebufferMs,
                        "buffering_max_ms", monitor.maxRebufferMs,
                        "seek_count", monitor.seekCount,
                        "transport_action_count", monitor.errorCount,
                        "first_frame_rendered", monitor.isPlaying,
                        "subtitle_track_count", trackCount,
                        "translation_request_count", requestCount}));
            }
        }
        Player startedPlayer = player;
        // Only sessions where playback started get a session summary.
        if (startedPlayer != null && playbackStarted) {
            analytics.logEvent("tv_playback_session_summary",
                    Analytics.params("playback_seconds", startedPlayer.getCurrentPosition() / 1000L, "duration_bucket",
                    durationBucket(player.getDuration()), "auto_pause_hold_count", autoPauseCount,
                    "subtitle_track_count", this.subtitleTrackCount, "translation_request_count",
                    translationRequestCount, "playback_failed", this.playbackFailed));
        }
        int requestCount = translationRequestCount;
        if (requestCount > 0) {
            int answeredCount = translationSuccessCount + translationFailureCount;
            // The average covers answered requests only. For example, 3 answered with 1500 ms
            // total gives 500. Zero answered gives 0 instead of a division by zero.
            long averageLatencyMs = answeredCount <= 0 ? 0L : translationLatencyTotalMs / answeredCount;
            analytics.logEvent("tv_translation_ui_session_summary", Analytics.params(new Object[] {
                    "trigger", "player_released",
                    "request_count", requestCount,
                    "success_count", translationSuccessCount,
                    "failure_count", translationFailureCount,
                    "average_latency_ms", averageLatencyMs,
                    "source_language", this.sourceLanguage,
                    "target_language", this.targetLanguage}));
            // Counters reset right after this summary, so each request is reported once.
            translationRequestCount = 0;
            translationSuccessCount = 0;
            translationFailureCount = 0;
            translationLatencyTotalMs = 0L;
        }
        // Runs after the summaries, which read the state it resets.
        resetPlaybackState();
        exitWordMode(false);
        MediaSession session = mediaSession;
        if (session != null) {
            // The media session is released before the player.
            session.release();
            mediaSession = null;
        }
        Player releasedPlayer = player;
        if (releasedPlayer != null) {
            // Paused and detached from the view before release. Nulled afterwards, so later code
            // sees no player.
            releasedPlayer.pause();
            activeCueText = "";
            activeCueTranslation = "";
            activeCueExtra = "";
            translationPending = false;
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        // Cleared even when there was no player.
        sessionId = "";
    }

    /**
     * Single-choice colour picker for the source line (true) or the translation line (false). The
     * current index is preselected.
     */
    public final void showColorDialog(boolean forSubtitle) {
        // Captured before the dialog takes focus, so dismissing it can return focus here.
        View currentFocus = getCurrentFocus();
        int checkedIndex = forSubtitle ? subtitleColorIndex : translationColorIndex;
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(forSubtitle ? R.string.setting_subtitle_color : R.string.setting_translation_color)
                .setSingleChoiceItems(TvSettingsHelper.loadSubtitleColorNames(this), checkedIndex,
                        new SubtitleOptionClickListener(this, forSubtitle, 3))
                .setNegativeButton(R.string.close, null)
                .create();
        dialog.setOnShowListener(new DialogFocusListener(dialog, 3));
        dialog.setOnDismissListener(new DialogDismissHandler(this, currentFocus, 5));
        dialog.show();
        // Styled after show(), once the AlertDialog has built its views.
        TvSettingsHelper.styleChoiceList(dialog, settingsDialog);
    }

    /**
     * Leaves word selection or the dictionary. Does nothing when word mode is already off.
     */
    public final void exitWordMode(boolean restoreCueText) {
        int previousMode = this.wordMode;
        if (previousMode == 1) {
            return;
        }
        // Closing word mode during demo step 10 moves the demo on to step 11.
        boolean closesDemoDictionary = demoMode && demoStep == 10;
        // Invalidates lookups still running for the old word session.
        dictionaryRequestId++;
        this.wordMode = 1;
        wordTokens.clear();
        currentCue = -1;
        wordModeCueText = "";
        qualityMode = FlaggedTextPair.EMPTY;
        selectedWord = "";
        dictionaryTranslation = "";
        definitionCache = "";
        View wordPanelView = wordModeHint;
        // The panels may not exist yet, so each is null-checked.
        if (wordPanelView != null) {
            wordPanelView.setVisibility(View.GONE);
        }
        View dictionaryPanelView = wordDictionaryPanel;
        if (dictionaryPanelView != null) {
            dictionaryPanelView.setVisibility(View.GONE);
        }
        // The cue text is put back only when asked and when there is text. Otherwise sourceText
        // keeps what word mode left in it.
        if (restoreCueText && !TextUtils.isEmpty(activeCueTranslation)) {
            TextView source = this.sourceSubtitle;
            if (source != null) {
                source.setText(activeCueTranslation);
                refreshSubtitleViews();
            }
        }
        analytics.logEvent("tv_word_mode_exited",
                Analytics.params("previous_mode", CommonHelpers.playerModeName(previousMode).toLowerCase(Locale.US)));
        if (closesDemoDictionary) {
            demoStep = 11;
            showHint(R.string.demo_guide_settings_title, R.string.demo_guide_settings_action, "OK");
            logDemoGuidedStep("dictionary_closed_settings_ready");
        }
        reportRemoteState(true);
    }

  /**
   * Rebuilds the recent-playback rows from the history index and relinks remote focus between
   * them. It does nothing until the container views and the index exist.
   */
  public final void refreshRecentPlayback() {
    if (localRecentList == null
        || localRecentSection == null
        || recentHistory == null) {
      return;
    }
    // Read focus before removeAllViews, because removing the children drops focus from the
    // container.
    boolean focusInViews =
        localRecentList.hasFocus();
    localRecentList.removeAllViews();
    ArrayList<HistoryEntry> entries =
        recentHistory.entries();
    View firstHero = null;
    View previousAction = null;
    for (int index = 0; index < entries.size(); index++) {
      HistoryEntry entry =
          entries.get(index);
      View row =
          LayoutInflater.from(this)
              .inflate(
                  R.layout.view_tv_recent_playback,
                  localRecentList,
                  false);
      TextView title = row.findViewById(R.id.recent_title);
      TextView source = row.findViewById(R.id.recent_source);
      TextView progressLabel =
          row.findViewById(
              R.id.recent_progress_label);
      ProgressBar progress =
          row.findViewById(R.id.recent_progress);
      ImageView artwork = row.findViewById(R.id.recent_artwork);
      ImageView placeholder = row.findViewById(R.id.recent_placeholder);
      View continueButton =
          row.findViewById(R.id.recent_open);
      ImageButton optionsButton =
          row.findViewById(R.id.recent_close);
      // Every inflated row carries the same resource IDs, so both buttons get fresh IDs here.
      // Without that, the focus links below could not tell one row's buttons from another's.
      continueButton.setId(View.generateViewId());
      optionsButton.setId(View.generateViewId());
      if (firstHero == null) {
        firstHero = continueButton;
      }
      // Chains consecutive continue buttons so left and right move between rows in list order.
      if (previousAction != null) {
        previousAction.setNextFocusRightId(
            continueButton.getId());
        continueButton.setNextFocusLeftId(
            previousAction.getId());
      }
      continueButton.setNextFocusUpId(
          R.id.landing_open_local_button);
      continueButton.setNextFocusDownId(
          optionsButton.getId());
      optionsButton.setNextFocusUpId(
          continueButton.getId());
      continueButton.setOnKeyListener(
          new PlayerKeyListener(this, 3));
      optionsButton.setOnKeyListener(
          new PlayerKeyListener(this, 3));
      optionsButton.setImageResource(
          R.drawable.ic_tv_options);
      String movieTitle = entry.title;
      String historyKey = entry.historyKey;
      title.setText(movieTitle);
      source.setText(
          "tv".equals(entry.origin)
              ? R.string.local_source_tv
              : R.string.local_source_mobile);
      // Progress is kept in tenths of a percent and capped at 1000, so a position past the end
      // still reads as complete. For example, 2,700,000 ms watched of 5,400,000 ms gives 500,
      // which the label rounds to 50. A zero or negative duration shows 0 instead of dividing by
      // zero.
      int percent =
          entry.durationMs > 0L
              ? (int)
                  Math.min(
                      1_000L,
                      entry.positionMs
                          * 1_000L
                          / entry
                              .durationMs)
              : 0;
      progress.setProgress(percent);
      progressLabel.setText(
          getString(
              R.string.watched_percent,
              Math.round(percent / 10f)));
      artwork.setTag(historyKey);
      ThumbnailCache thumbnails = thumbnailCache;
      if (thumbnails != null) {
        androidx.media3.exoplayer.hls.a_2 artworkCallback =
            new androidx.media3.exoplayer.hls.a_2(
                entry,
                artwork,
                placeholder,
                14);
        File cachedArtwork = thumbnails.thumbnailFile(historyKey);
        // With no cached file, the callback runs at once on the main thread with null. Only an
        // existing file is decoded on the executor.
        if (!cachedArtwork.isFile()) {
          artworkCallback.a(null);
        } else {
          // Decode the cached artwork off the main thread.
          ((ExecutorService) thumbnails.executor)
              .execute(
                  new androidx.emoji2.text.m_2(
                      thumbnails,
                      cachedArtwork,
                      artworkCallback,
                      11));
        }
      }
      continueButton.setContentDescription(
          movieTitle
              + ". "
              + getString(
                  R.string.continue_watching));
      continueButton.setOnClickListener(
          new TvPlayerItemClickListener(this, entry, 0));
      optionsButton.setContentDescription(
          getString(R.string.home_options)
              + ": "
              + movieTitle);
      optionsButton.setOnClickListener(
          new TvPlayerItemClickListener(this, entry, 1));
      localRecentList.addView(row);
      previousAction = continueButton;
    }
    // Down from the fallback view and the bottom bar goes to the first row, or nowhere when the
    // history is empty.
    openLocalButton.setNextFocusDownId(
        firstHero == null
            ? View.NO_ID
            : firstHero.getId());
    openMobileLocalButton.setNextFocusDownId(
        firstHero == null
            ? View.NO_ID
            : firstHero.getId());
    openLocalButton.setOnKeyListener(
        new PlayerKeyListener(this, 3));
    openMobileLocalButton.setOnKeyListener(
        new PlayerKeyListener(this, 3));
    if (focusInViews) {
      View focusTarget = firstHero == null ? openLocalButton : firstHero;
      // Posted so the request runs after the new rows have been attached and laid out.
      focusTarget.post(focusTarget::requestFocus);
    }
    boolean empty = entries.isEmpty();
    localRecentSection.setVisibility(
        empty ? View.GONE : View.VISIBLE);
    localEmpty.setVisibility(
        empty ? View.VISIBLE : View.GONE);
    landingYouTubePane.post(
        new TvMenuAction(this, 0));
  }

  /**
   * Shows the text-size choices for subtitles or translations. Focus returns to the previously
   * focused view when the dialog closes.
   */
  public final void showSizeDialog(boolean isSubtitle) {
    // Remember the focused view so it can be restored when the dialog closes.
    View originalFocus =
        getCurrentFocus();
    // The static size tables are cloned so the click listener works on its own arrays and cannot
    // alter the shared ones.
    int[] sizes = (isSubtitle ? TvYouTubeSupport.landscapeTextSizes : TvYouTubeSupport.portraitTextSizes).clone();
    int current = isSubtitle ? subtitleSizeIndex : translationSizeIndex;
    String[] labels = TvYouTubeSupport.sizeLabels.clone();
    int selected = TvYouTubeSupport.indexOfTextSize(current, isSubtitle);

    AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
      .setTitle(isSubtitle ? R.string.setting_subtitle_size : R.string.setting_translation_size)
      .setSingleChoiceItems(labels, selected, new SubtitleSizeClickListener(this, isSubtitle, sizes))
      .setNegativeButton(R.string.close, null)
      .create();
    dialog.setOnShowListener(
        new DialogFocusListener(dialog, 0));
    dialog.setOnDismissListener(
        new DialogDismissHandler(
            this, originalFocus, 0));
    dialog.show();
    TvSettingsHelper.styleChoiceList(dialog, settingsDialog);
  }

  public final void reportRecoveryFailure(String failureReason) {
    // Only an active recovery is reported, and the flags are cleared at the end, so a second call
    // for the same recovery is a no-op.
    if (!recoveryInProgress) return;
    // Cancel the pending checks so they cannot run after the failure has been recorded.
    mainHandler.removeCallbacks(recoveryRetryTask);
    mainHandler.removeCallbacks(recoveryWatchdogTask);
    analytics.logEvent(
        "tv_playback_recovery_completed",
        Analytics.params(
            "event_result",
            "failed",
            "recovery_reason",
            recoveryReason,
            "failure_reason",
            failureReason,
            "recovery_attempt",
            recoveryAttempt,
            "first_frame_rendered",
            landingState.isPlaying,
            "stream_source",
            currentMedia == null
                ? "unknown"
                : describeSource(currentMedia)));
    recoveryInProgress = false;
    recoveryStarted = false;
  }

  /**
   * Rebuilds the settings grid. In the tabbed dialog it keeps only the current tab's items, then
   * rewires remote navigation and restores focus by title.
   */
  public final void populateSettings(ArrayList<SettingItem> items) {
    if (settingsGrid == null) return;
    android.view.View savedFocusView = null;
    if (settingsDialog != null) {
      android.view.View currentFocused =
          settingsDialog.getCurrentFocus();
      // Only a direct child of the grid counts as a focused card.
      if (currentFocused != null && currentFocused.getParent() == settingsGrid) {
        savedFocusView = currentFocused;
      }
    }
    // Focus is remembered by title rather than by view, because every card is removed and
    // re-inflated below.
    String focusedTitle = null;
    if (savedFocusView != null) {
      TextView tv = savedFocusView.findViewById(R.id.setting_title);
      if (tv != null) focusedTitle = tv.getText().toString();
    }
    ArrayList<SettingItem> displayItems = items;
    Dialog dialog = settingsDialog;
    if (TvSettingsHelper.isSettingsDialog(dialog)) {
      Context c = dialog.getContext();
      View tabs = dialog.findViewById(R.id.video_settings_tabs);
      // The tab index comes from the tabs view's tag and defaults to 0. It must be 0 to 2 to index
      // the groups below.
      int tab = tabs.getTag() instanceof Integer ? (Integer) tabs.getTag() : 0;
      android.view.View origin = dialog.findViewById(R.id.video_translation_origin);
      // The translation-origin line shows only on the third tab, and only while a target-language
      // override is saved.
      origin.setVisibility(tab == 2 && c.getSharedPreferences("dualsub_tv_playback", Context.MODE_PRIVATE)
          .getString("target_language_override", null) != null ? View.VISIBLE : View.GONE);
      int[][] groups = {{R.string.setting_audio,R.string.setting_auto_pause,R.string.setting_sync,R.string.setting_remote_guide},{R.string.setting_subtitle_track,R.string.setting_source_subtitle,R.string.setting_subtitle_size,R.string.setting_subtitle_color,R.string.setting_subtitle_background},{R.string.setting_translation_language,R.string.setting_translation,R.string.setting_translation_size,R.string.setting_translation_color}};
      displayItems = new ArrayList<>();
      // Cards follow the group's title order, not the incoming order. Items whose titles match no
      // title in the tab's group are left out.
      for (int title : groups[tab]) {
        for (SettingItem item : items) {
          if (c.getString(title).equals(item.title)) displayItems.add(item);
        }
      }
      dialog.findViewById(R.id.video_settings_empty).setVisibility(displayItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
    boolean dialogSettings = TvSettingsHelper.isSettingsDialog(settingsDialog);
    settingsGrid.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this);
    // 8 dp in pixels. At density 2.0 this is 16 px.
    int margin = Math.round(8f * getResources().getDisplayMetrics().density);
    for (int i = 0; i < displayItems.size(); i++) {
      SettingItem item = displayItems.get(i);
      int layoutRes =
          dialogSettings
              ? R.layout
                  .view_tv_video_setting_row
              : R.layout.view_tv_setting_tile;
      android.view.View card =
          inflater.inflate(layoutRes, settingsGrid, false);
      card.setSelected(item.selected);
      android.widget.ImageView iconView = card.findViewById(R.id.setting_icon);
      iconView.setImageResource(item.icon);
      int iconColor =
          item.enabled
              ? item.selected
                  ? getColor(
                      R.color.tv_active)
                  : getColor(R.color.tv_text_muted)
              : getColor(R.color.tv_text);
      iconView.setColorFilter(iconColor);
      ((android.widget.TextView) card.findViewById(R.id.setting_title)).setText(item.title);
      ((android.widget.TextView) card.findViewById(R.id.setting_value)).setText(item.value);
      card.setContentDescription(item.title + ". " + item.value);
      card.setOnClickListener(
          new PagerClickListener(this, i, item));
      GridLayout.LayoutParams params = new GridLayout.LayoutParams();
      // Zero width with weight 1 makes every column share the grid width equally.
      params.width = 0;
      params.height = GridLayout.LayoutParams.WRAP_CONTENT;
      // Cards fill row by row. With 3 columns, item 4 lands in column 1 of row 1.
      params.columnSpec = GridLayout.spec(
          i % settingsGrid.getColumnCount(), 1f);
      params.rowSpec = GridLayout.spec(i / settingsGrid.getColumnCount());
      params.setMargins(
          dialogSettings ? 0 : margin,
          dialogSettings
              ? Math.round(3f * getResources().getDisplayMetrics().density)
              : margin,
          dialogSettings ? 0 : margin,
          dialogSettings
              ? Math.round(3f * getResources().getDisplayMetrics().density)
              : margin);
      settingsGrid.addView(card, params);
    }
    TvIndexSetter remoteIndexSetter = new TvIndexSetter(this);
    // Remote navigation between the setting cards and the close button.
    if (settingsDialog != null) {
      android.view.View closeRemote =
          settingsDialog.findViewById(
              R.id.settings_close);
      // With no cards, the close button only gets a listener built from the dialog, with no grid
      // navigation.
      if (settingsGrid.getChildCount() == 0) {
        closeRemote.setOnKeyListener(
            new DpadKeyListener(
                0,
                settingsDialog));
      } else {
        ScrollView scrollRemote =
            settingsDialog.findViewById(
                R.id.settings_scroll);
        int columns = settingsGrid.getColumnCount();
        // One-element array so the focus listeners and the close button's key listener share the
        // same mutable column value.
        int[] entryCol = {0};
        for (int ci = 0;
            ci < settingsGrid.getChildCount();
            ci++) {
          android.view.View card = settingsGrid.getChildAt(ci);
          card.setOnFocusChangeListener(
              new ScrollToFocusListener(
                  entryCol,
                  ci,
                  remoteIndexSetter,
                  settingsGrid,
                  scrollRemote));
          card.setOnKeyListener(
              new GridKeyNavigator(
                  ci,
                  columns,
                  settingsGrid,
                  settingsDialog));
        }
        closeRemote.setOnKeyListener(
            new DpadDownKeyListener(
                settingsDialog, settingsGrid, entryCol));
      }
    }
    // Restore focus to the item that was previously focused
    if (focusedTitle != null) {
      for (int i = 0; i < displayItems.size(); i++) {
        if (focusedTitle.equals(displayItems.get(i).title)) {
          scrollToChild(i);
          break;
        }
      }
    }
  }

  /**
   * Shows a single-choice dialog of the player's current tracks of the given type. It returns
   * early when there is no player.
   */
  public final void showTrackDialog(int type) {
    if (player == null) return;
    android.view.View originalFocus =
        getCurrentFocus();
    Tracks tracks = player.getCurrentTracks();
    ArrayList<SubtitleTrack2> list = listTracks(tracks, type);
    // No dialog is shown when the player offers no tracks of this type.
    if (list.isEmpty())
      return;

    ArrayList<String> labels = new ArrayList<>();
    int selected = -1;
    // Text tracks get an "off" entry at position 0, so track labels sit one past their list index.
    // Audio has no such entry, and stays at -1, with nothing checked, when no track is selected.
    if (type == C.TRACK_TYPE_TEXT) {
      labels.add(getString(R.string.subtitle_off));
      selected = 0;
    }
    for (SubtitleTrack2 data : list) {
      labels.add(data.languageCode);
      // If several tracks report selected, the last one wins.
      if (data.isSelected) selected = labels.size() - 1;
    }

    AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
      .setTitle(type == C.TRACK_TYPE_AUDIO ? R.string.choose_audio : R.string.choose_subtitle)
      .setSingleChoiceItems(labels.toArray(new String[0]), selected, new TrackChoiceListener(this, type, list))
      .setNegativeButton(R.string.close, null)
      .create();
    dialog.setOnShowListener(
        new DialogFocusListener(dialog, 1));
    dialog.setOnDismissListener(
        new DialogDismissHandler(
            this, originalFocus, 2));
    dialog.show();
    TvSettingsHelper.styleChoiceList(dialog, settingsDialog);
  }

  public final void handleBack() {
    // Demo pairing is ended first, and playback is not saved or released in that mode.
    if (demoMode) {
      endDemo();
      return;
    }
    // Progress is saved before any branch releases the player or finishes the activity.
    savePlaybackProgress();
    if (currentMedia != null && currentMedia.returnToLanding) {
      // Captured before catalogId is cleared, so the catalog can be reopened after the landing
      // view is shown.
      boolean reopenCatalog = !catalogId.isEmpty();
      catalogId = "";
      releasePlayer();
      currentMedia = null;
      pendingStremioContent = null;
      showLanding();
      if (reopenCatalog) openOwnedCatalog();
      return;
    }
    // Hands the pending item back to Stremio through a browsable view intent. If no handler exists
    // or it is refused, control falls through to the normal finish.
    if (sourceSlow && pendingStremioContent != null) {
      android.content.Intent intent = new android.content.Intent(
          android.content.Intent.ACTION_VIEW,
          android.net.Uri.parse(pendingStremioContent.toStremioUri()))
          .addCategory(android.content.Intent.CATEGORY_BROWSABLE);
      try {
        startActivity(intent);
        Log.i(
            TAG,
            "stremio_source_change_requested"
                + " meta_id="
                + pendingStremioContent.id);
        finish();
        return;
      } catch (ActivityNotFoundException | SecurityException error) {
        Log.w(TAG, "stremio_source_change_failed", error);
      }
    }
    // A result is returned only when the media asked for completion. Negative values, such as an
    // unset duration, are clamped to 0.
    if (currentMedia != null && currentMedia.returnResult && player != null) {
      long pos = player.getCurrentPosition();
      long duration = player.getDuration();
      android.content.Intent intent = new android.content.Intent();
      intent.putExtra("extra_position", Math.max(0L, pos));
      intent.putExtra("extra_duration", Math.max(0L, duration));
      setResult(Activity.RESULT_OK, intent);
    }
    finish();
  }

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
            View view = this.localRecentList;
            if (view != null && view.getHeight() > dpToPx(90)) {
                // Hero tiles get a quarter of the screen width after 102dp of chrome, never less
                // than 120dp. Example at density 1: (1920 - 102) / 4 = 454px.
                int max = Math.max(dpToPx(120), (getResources().getDisplayMetrics().widthPixels - dpToPx(102)) / 4);
                for (int i3 = 0; i3 < this.localRecentList.getChildCount(); i3++) {
                    View childAt2 = this.localRecentList.getChildAt(i3);
                    ViewGroup.LayoutParams layoutParams2 = childAt2.getLayoutParams();
                    // Height is the container height minus 8dp, capped at 180dp. A 200dp container
                    // gives 180dp; a 150dp one gives 142dp.
                    int min = Math.min(dpToPx(180), this.localRecentList.getHeight() - dpToPx(8));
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
        if (view != null && this.landingRecentSection != null) {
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
            SharedPreferences preferences = (SharedPreferences) store.preferences;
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
            for (Object record : this.recentHistory.entries()) {
                HistoryEntry playbackRecord = (HistoryEntry) record;
                // Cache records count only when their source is tv and some position has been
                // saved.
                if ("tv".equals(playbackRecord.origin) && playbackRecord.positionMs > 0L) {
                    arrayList.removeIf(new MediaKeyMatcher(1, playbackRecord));
                    arrayList.add(new TranslationSegment(playbackRecord.title, playbackRecord.historyKey, playbackRecord.positionMs, playbackRecord.durationMs, playbackRecord.updatedAtMs, false, "", "tv", null));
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
                String str2 = translationSegment.key;
                StremioItemId stremioId = translationSegment.timing;
                String str3 = translationSegment.text;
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
                textView3.setText(z ? R.string.stremio_content_source : (cachedEntry == null && this.recentHistory.find(str3) == null) ? R.string.tv_playback_source : R.string.tv_file_source);
                long j = translationSegment.endMs;
                // Progress is in thousandths, capped at 1000, and 0 when the duration is unknown.
                // Example: 450000 of 900000 gives 500, shown as 50%.
                int min = j > 0 ? (int) Math.min(1000L, (translationSegment.startMs * 1000) / j) : 0;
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
                        String url = ArtworkLoader.sanitizeImageUrl(translationSegment.source);
                        if (url.isEmpty()) {
                            if (stremioId == null) {
                                url = "";
                            } else {
                                String[] parts;
                                // A series video id of the form id:season:episode yields an
                                // episode still. Any other Stremio item falls back to its poster.
                                if ("series".equals(stremioId.type) && (parts = stremioId.extra.split(":")).length == 3) {
                                    url = ArtworkLoader.sanitizeImageUrl(StringConcat.builder("https://episodes.metahub.space/", stremioId.id, "/").append(parts[1]).append("/").append(parts[2]).append("/w780.jpg").toString());
                                } else {
                                    url = ArtworkLoader.sanitizeImageUrl("https://images.metahub.space/poster/medium/" + stremioId.id + "/img");
                                }
                            }
                        }
                        // Cache key: the artwork URL when there is one, then the Stremio
                        // type:id:videoId triple, and otherwise the media key.
                        if (!url.isEmpty()) {
                            str3 = url;
                        } else if (stremioId != null) {
                            str3 = stremioId.type + ":" + stremioId.id + ":" + stremioId.extra;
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
            this.landingRecentSection.setVisibility(i > 0 ? 0 : 8);
            this.landingContentEmpty.setVisibility(i > 0 ? 8 : 0);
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
            this.landingYouTubeList.addView(buildYouTubeVideoCard);
            // Only filtered results are kept in cardViews.
            if (this.youtubeFiltered) {
                this.cardViews.add(buildYouTubeVideoCard);
            }
            i++;
        }
        this.settingsFocusIndex = min;
        // Each remaining batch runs 24ms later. Focus navigation is wired only once the last card
        // exists.
        if (min < i2) {
            mainHandler.postDelayed(new ListApplyTask(this, list, min, i2, i3), 24L);
        } else {
            this.renderingBatch = false;
            setupYoutubeFocus();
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
        boolean firstRun = this.firstRun;
        this.firstRun = false;
        this.landingSection = 1;
        showLanding();
        Analytics analytics = this.analytics;
        objArr[3] = firstRun;
        objArr[4] = "premium_access";
        // Analytics params alternate key and value.
        objArr[5] = this.hasStoredToken;
        analytics.logEvent("tv_demo_youtube_landing_reached", Analytics.params(objArr));
    }

    public final void showHighlightedWord() {
        // Highlighting applies only in word mode 2, with tokens present and cue text to mark.
        if (this.wordMode != 2 || this.wordTokens.isEmpty() || TextUtils.isEmpty(this.wordModeCueText)) {
            return;
        }
        // The cue index is clamped into the token range and written back, so later moves start
        // from a valid token.
        int min = Math.max(0, Math.min(this.currentCue, this.wordTokens.size() - 1));
        this.currentCue = min;
        TextSpan wordSpan = (TextSpan) this.wordTokens.get(min);
        String str = wordSpan.text;
        int i = wordSpan.end;
        int i2 = wordSpan.start;
        this.selectedWord = str;
        SpannableString spannableString = new SpannableString(this.wordModeCueText);
        // Token start and end must lie within cueMediaKey, or setSpan throws. Flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new BackgroundColorSpan(Color.argb(220, 139, 92, 246)), i2, i, 33);
        spannableString.setSpan(new ForegroundColorSpan(-1), i2, i, 33);
        spannableString.setSpan(new StyleSpan(1), i2, i, 33);
        this.sourceSubtitle.setText(spannableString);
        this.sourceSubtitle.setVisibility(View.VISIBLE);
        this.wordDictionaryPanel.setVisibility(View.GONE);
        this.wordModeHint.setVisibility(View.VISIBLE);
        refreshSubtitleLayout();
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
        if (this.activityStarted) {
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
            this.playbackFailed = true;
            this.loadingProgress.setVisibility(View.GONE);
            showMessage(0L, getString(R.string.stremio_resume_failed));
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
        this.youtubeSearchOpen = true;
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
        this.landingPageIndex = 0;
        int i = this.focusIndex + 1;
        this.focusIndex = i;
        this.landingYouTubeList.removeAllViews();
        this.landingYouTubeHorizontalList.scrollTo(0, 0);
        this.landingYouTubeGrid.removeAllViews();
        this.cardViews.clear();
        this.channelVideos.clear();
        this.channelVideos.addAll(arrayList);
        int i2 = this.settingsFocusIndex;
        this.settingsFocusIndex = 0;
        // The first page is 8 cards. In filtered mode it is as many as were already shown, if
        // more, so the list does not shrink on refresh. Either way it is capped at the result
        // count; 20 shown with 30 results gives 20.
        this.renderEnd = Math.min(this.youtubeFiltered ? Math.max(8, i2) : 8, arrayList.size());
        this.renderingBatch = this.renderEnd > 0;
        if (this.youtubeFiltered) {
            this.youTubeFilterScroll.setVisibility(View.GONE);
        }
        this.landingYouTubeHorizontalList.setVisibility(View.VISIBLE);
        this.landingYouTubeGrid.setVisibility(View.GONE);
        // Without filtering, with the button at index 1 focused, a demo card comes first and the
        // empty message stays hidden.
        boolean z = !this.youtubeFiltered && this.recommendationFilter == 1;
        TextView textView = this.landingYouTubeEmpty;
        int i3 = (arrayList.isEmpty() && !z) ? 0 : 8;
        textView.setVisibility(i3);
        if (z) {
            ViewGroup landingYouTubeList = this.landingYouTubeList;
            // Study languages with no demo fall back to the English demo.
            String studyLanguage = TvYouTubeSupport.findDemo(this, this.studyLanguage) == null ? "en" : this.studyLanguage;
            boolean c = SintelTranslations.isSintelLanguage(studyLanguage);
            TvItem findDemo = TvYouTubeSupport.findDemo(this, studyLanguage);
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
                imageView2.setVisibility(View.GONE);
            }
            buildYouTubeVideoCard.setOnClickListener(new ActionClickListener(this, studyLanguage, 0));
            landingYouTubeList.addView(buildYouTubeVideoCard);
            this.analytics.logEvent("tv_demo_card_impression", Analytics.params("section", "youtube_recommended", "study_language", this.studyLanguage, "target_language", this.targetLanguage));
        }
        renderCards(this.channelVideos, 0, this.renderEnd, i);
    }

    public final void onWordLookupFailed(String str, int i, String str2) {
        // Stale replies are dropped: the request id, word mode 3 and a case-insensitive word match
        // must all hold.
        if (i == this.dictionaryRequestId && this.wordMode == 3 && str.equalsIgnoreCase(this.selectedWord)) {
            // A definition already shown keeps its caption; the no-translation text appears only
            // when none is cached.
            if (TextUtils.isEmpty(this.dictionaryTranslation)) {
                this.wordDictionaryTranslation.setText(R.string.tv_word_dictionary_no_translation);
            }
            this.wordDictionaryCloseAction.setText("");
            this.wordDictionaryCloseAction.setVisibility(View.GONE);
            // Only the word's length is reported. A missing reason is sent as UNKNOWN.
            this.analytics.logEvent("tv_word_dictionary_lookup_failed", Analytics.params("selected_word_length", str.length(), "source_language", this.sourceLanguage, "target_language", this.targetLanguage, "reason", str2 == null ? "UNKNOWN" : str2));
            reportRemoteState(true);
        }
    }

    /**
     * Switches to the bundled demo for the given language pair. If no demo track matches the
     * normalized source language, it logs the failure and leaves the current playback untouched.
     */
    public final void startDemoPlayback(String sourceLanguage, String targetLanguage) {
        this.accessCheckStartMs = SystemClock.elapsedRealtime();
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
            String tag = sintelTrack.language;
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            String displayLanguage = Locale.forLanguageTag(tag).getDisplayLanguage(locale);
            // Falls back to the upper-cased tag, so a tag with no display name such as "xx" is
            // shown as "XX".
            if (displayLanguage == null || displayLanguage.trim().isEmpty()) {
                displayLanguage = tag.toUpperCase(Locale.ROOT);
            }
            media = new MediaSource2(parse, CommonHelpers.concat2("Sintel - ", displayLanguage), "tv-demo-" + sintelTrack.assetKey, "video/mp4", new ArrayList<>(), 0L, true, false, false, false);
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
        this.pairingSession = null;
        // Progress is saved before the current player is released. The release must happen before
        // openMedia, which returns early while a player exists.
        savePlaybackProgress();
        releasePlayer();
        this.demoMode = true;
        this.demoFirstSubtitleSent = false;
        this.demoAutoPauseLogged = false;
        // Keeps the user's auto-pause flag and subtitle visibility pair before the demo overrides
        // them below.
        this.savedAutoPauseEnabled = this.autoPauseEnabled;
        SourceChangeDetector visibility = this.subtitleVisibility;
        this.savedShowSource = visibility.primaryState;
        this.savedShowTranslation = visibility.secondaryState;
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
        if (index < 0 || index >= gridItemCount(container)) {
            return;
        }
        if (index < container.getChildCount()) {
            container.getChildAt(index).requestFocusFromTouch();
            container.post(new TvMenuAction(this, 18));
            return;
        }
        if (container == this.youTubeSubscriptionList) {
            showMoreRecentVideos();
        } else if (container == this.youTubeChannelList) {
            appendChannelBatch();
        } else {
            loadMoreVideosIfNeeded(Math.max(0, this.settingsFocusIndex - 1));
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
        String repeatedCueText = this.activeCueTranslation;
        long startMs = this.cueStartMs;
        // Records the cue being repeated and its start, but only when there is cue text.
        if (repeatedCueText != null && !repeatedCueText.isEmpty()) {
            visibility.pendingKey = repeatedCueText;
            visibility.pendingPositionMs = startMs;
        }
        // Read before flushPending and the seek, so whether to resume reflects the state before
        // the repeat.
        boolean shouldResume = this.player.getPlayWhenReady() || this.autoPauseHold.locked;
        releaseAutoPauseHold(false);
        long targetPositionMs = this.cueStartMs == C.TIME_UNSET ? Math.max(0L, this.player.getCurrentPosition() - 10000L) : Math.max(0L, this.cueStartMs);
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
        if (!this.activityStarted || !this.hasStoredToken || this.apiClient == null || this.languageSettings == null) return;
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
            if (mediaKey.equals(((SharedPreferences) store.preferences).getString("last_external_media_key", ""))) {
                store.clearLastExternal();
            }
            store.removeFromHistory(mediaKey);
        }
        HistoryEntry entry2 = this.recentHistory.find(mediaKey);
        if (entry2 != null && "tv".equals(entry2.origin)) {
            this.recentHistory.remove(entry2.historyKey);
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
        long requestedAtMs = metrics.playStartedAt = SystemClock.elapsedRealtime();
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
        this.translationRequestCount = 0;
        this.translationSuccessCount = 0;
        this.translationFailureCount = 0;
        this.translationLatencyTotalMs = 0L;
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
        this.lastBufferedMs = C.TIME_UNSET;
        this.lastErrorCode++;
        this.activeCueIndex = -1;
        this.lastSeekMs = Long.MIN_VALUE;
        this.lastCueAtMs = Long.MIN_VALUE;
        this.lastSubtitleEndMs = Long.MIN_VALUE;
        this.audioAutoSelected = false;
        this.autoSelectionDone = false;
        // With a media URL and external subtitles, automatic track selection is treated as already
        // done.
        if (!this.mediaUrl.isEmpty() && !subtitles.isEmpty()) {
            this.autoSelectionDone = true;
        }
        this.selectedWords.clear();
        this.cueOffsetMs = C.TIME_UNSET;
        this.cuesLoaded = false;
        this.trackHasShownCue = false;
        this.cueText = "";
        this.cueSeekPending = false;
        this.playbackFailed = false;
        this.isRightPanelOpen = false;
        this.contentStarted = false;
        this.recoveryAttempt = 0;
        this.recoveryInProgress = false;
        this.recoveryStarted = false;
        this.lastCueEndMs = 0L;
        this.recoveryReason = "none";
        TvPlayerTask cueCheck = this.recoveryRetryTask;
        Handler handler2 = this.mainHandler;
        handler2.removeCallbacks(cueCheck);
        handler2.removeCallbacks(this.recoveryWatchdogTask);
        this.sourceSlow = false;
        this.sessionId = UUID.randomUUID().toString();
        this.activeCueExtra = "";
        this.translationPending = false;
        this.stateRevision = 0L;
        this.lastRenderMs = Long.MIN_VALUE;
        this.subtitleCues.clear();
        this.activeCueText = "";
        this.activeCueTranslation = "";
        this.cueStartMs = C.TIME_UNSET;
        this.cueEndMs = -1L;
        this.cueSeekTargetMs = -1L;
        this.hasCues = false;
        this.imageSubsNotified = false;
        this.subtitleView.setCues(Collections.EMPTY_LIST);
        // INVISIBLE rather than GONE, so the subtitle area keeps its layout space while loading.
        this.subtitleView.setVisibility(View.INVISIBLE);
        this.cueSequence++;
        this.sourceSubtitle.setVisibility(View.INVISIBLE);
        this.translatedSubtitle.setVisibility(View.INVISIBLE);
        this.loadingProgress.setVisibility(View.VISIBLE);
        this.sidecarTranslations = null;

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
                    this.sidecarTranslations = client;
                }
            } catch (Exception ignored) {
            }
        }
        // Runs on a new single-thread executor created for each open; results are delivered
        // through the main-looper handler.
        if (this.sidecarTranslations == null && !TextUtils.isEmpty(this.pendingSearchQuery)) {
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
        this.player.setPlaybackSpeed(this.playbackRate);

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
        PlaybackWatchdogTask watchdogTask = this.playbackWatchdogTask;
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
        if (!this.hasStoredToken || this.apiClient == null || this.languageSettings == null) {
            showMessage(5000L, getString(R.string.local_mobile_requires_link));
            return;
        }

        this.localMediaRequestId = UUID.randomUUID().toString();
        this.episodeUrl = "recent".equals(requestMode) ? "recent" : "browse";
        // A previous history key is kept only for "recent" requests.
        this.lastMediaKey = "recent".equals(this.episodeUrl) ? oldPreviousHistoryKey : "";
        this.mainHandler.removeCallbacks(this.hideOverlayTask);
        this.landingLocalStatus.setText("recent".equals(this.episodeUrl) ? R.string.local_phone_recent_pending : R.string.local_mobile_browse_pending);
        this.landingLocalStatus.setVisibility(View.VISIBLE);

        reportRemoteState(true);

        this.analytics.logEvent("tv_local_mobile_request", Analytics.params("request_mode", this.episodeUrl, "event_result", "started"));
        // The pending hint is hidden after 120,000 ms (2 min). The earlier callback was removed
        // above so only this one runs.
        this.mainHandler.postDelayed(this.hideOverlayTask, 120000L);
    }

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
        landingState = new PlaybackMetrics2(analytics, new TvMenuAction(this, 17));
        getIntent();
        analytics.logEvent(
                "tv_app_opened",
                Analytics.params(
                        "launch_source",
                        launchSource(getIntent()),
                        "premium_gate_enabled", Boolean.TRUE));
        initStartupState();

        playerView = (PlayerView) findViewById(R.id.player_view);
        subtitleView = (SubtitleView) findViewById(R.id.bitmap_subtitle);
        searchPanel = (LinearLayout) findViewById(R.id.landing_panel);
        landingRecentSection = (LinearLayout) findViewById(R.id.landing_recent_section);
        contentRow = (LinearLayout) findViewById(R.id.landing_recent_list);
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
        centerLabel = (TextView) findViewById(R.id.demo_dpad_center);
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
                    landingSection = CommonHelpers.parseLandingSection(landingSectionValue);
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
            youtubeChannelId = trimOrEmpty(savedInstanceState.getString("tv_youtube_channel_id"));
            savedChannelTitle = trimOrEmpty(savedInstanceState.getString("tv_youtube_channel_title"));
            savedChannelThumbnail = trimOrEmpty(savedInstanceState.getString("tv_youtube_channel_thumbnail"));
            savedSearchQuery = trimOrEmpty(savedInstanceState.getString("tv_youtube_search_query"));
            // A missing key is read as "ALL". A name the parser rejects falls back to filter 1.
            String rawYouTubeFilter = savedInstanceState.getString("tv_youtube_recommendation_filter", "ALL");
            try {
                recommendationFilter = CommonHelpers.parseYoutubeFilter(rawYouTubeFilter);
            } catch (IllegalArgumentException ignored) {
                recommendationFilter = 1;
            }
            youtubeFiltered = savedInstanceState.getBoolean("tv_youtube_filtered", false)
                    && landingSection == 2
                    && (!youtubeChannelId.isEmpty() || !savedSearchQuery.isEmpty());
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
        apiClient = new ApiClient();
        subtitleTranslator = new SubtitleTranslator(this, languageSettings, "tv_player");
        ExternalPlaybackStore store = settingsStore;
        androidx.emoji2.text.q_2 appLanguageSource = languageSettings;
        // The language comes from languageSettings when its J() check passes. Otherwise it is the
        // first system locale's language. Either way, resolveTargetLanguage decides the final
        // value.
        targetLanguage = store.getTargetLanguage(appLanguageSource != null && appLanguageSource.J()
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
        cueTiming = new SyncOffsets(
                (prefs = (SharedPreferences) offsetStore.preferences).getInt("media_subtitle_offset_ms", 0),
                prefs.getInt("media_translation_offset_ms", 0),
                prefs.getInt("media_auto_pause_offset_ms", 0));
        backgroundOpacity = settingsStore.getSubtitleBackgroundOpacity();
        // Sizes are stored in sp and default to 28. They are snapped to the nearest supported
        // size, and the flag tells the source line from the translation line.
        subtitleSizeIndex = TvYouTubeSupport.nearestTextSize(
                ((SharedPreferences) settingsStore.preferences).getInt("media_source_subtitle_size_sp", 28),
                true);
        translationSizeIndex = TvYouTubeSupport.nearestTextSize(
                ((SharedPreferences) settingsStore.preferences).getInt("media_translation_subtitle_size_sp", 28),
                false);
        // Colours are stored as indexes into subtitleColorValues, defaulting to 0 for the source
        // and 2 for the translation. Clamping keeps a stale or edited stored value from indexing
        // outside the table.
        subtitleColorIndex = TvSettingsHelper.clampSubtitleIndex(
                ((SharedPreferences) settingsStore.preferences).getInt("source_subtitle_color", 0));
        translationColorIndex = TvSettingsHelper.clampSubtitleIndex(
                ((SharedPreferences) settingsStore.preferences).getInt("translation_subtitle_color", 2));

        TextView sourceView = this.sourceSubtitle;
        if (sourceView != null) {
            applyAutoSizeText(sourceView, subtitleSizeIndex);
        }
        TextView translatedView = this.translatedSubtitle;
        if (translatedView != null) {
            applyAutoSizeText(translatedView, translationSizeIndex);
        }
        int[] colors = TvSettingsHelper.subtitleColorValues;
        TextView sourceColorView = this.sourceSubtitle;
        if (sourceColorView != null) {
            // The index is clamped again at use, so a later change to the field cannot index past
            // the table.
            sourceColorView.setTextColor(colors[TvSettingsHelper.clampSubtitleIndex(subtitleColorIndex)]);
        }
        TextView translatedColorView = this.translatedSubtitle;
        if (translatedColorView != null) {
            translatedColorView.setTextColor(colors[TvSettingsHelper.clampSubtitleIndex(translationColorIndex)]);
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
        searchInput.setOnEditorActionListener(new UrlEditorActionListener(this, 1));

        // Each D-pad key press moves the seek bar by 10 progress units. Key handling for the bar
        // is also routed through PlayerKeyListener.
        seekBar.setKeyProgressIncrement(10);
        seekBar.setOnKeyListener(new PlayerKeyListener(this, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));

        analytics.logEvent(
                "tv_startup_ui_ready",
                Analytics.params(
                        "launch_source",
                        launchSource(getIntent()),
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
            showLoading();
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
                analytics.logEvent(
                        "tv_first_run_demo_started",
                        Analytics.params(
                                "study_language",
                                studyLanguage,
                                "target_language",
                                targetLanguage,
                                "launch_source",
                                launchSource(getIntent())));
                showLoading();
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

    @Override
    public final void onDestroy() {
        // Abandonment is logged at most once, only while the pairing flow is active and the
        // activity is really finishing, not being recreated for a configuration change.
        if (!abandonedLogged && pairingSession != null && isFinishing() && !isChangingConfigurations()) {
            abandonedLogged = true;
            analytics.logEvent("tv_pairing_abandoned", Analytics.params(
                    "pairing_elapsed_ms", elapsedSince(lastRenderMs),
                    "poll_attempt_count", lastCenterIndex, "poll_error_count", lastFooterIndex,
                    "code_was_shown", pairingCodeText != null && pairingCodeText.getVisibility() == View.VISIBLE));
        }
        if (analytics != null) {
            analytics.logEvent("tv_app_closed", Analytics.params(
                    "player_active", currentMedia != null, "playback_started", playbackStarted));
        }
        // Passing null removes every pending runnable and message, including the watchdog, clock
        // and controls-hide tasks.
        mainHandler.removeCallbacksAndMessages(null);
        networkExecutor.shutdownNow();
        loadAnalysisExecutor.shutdownNow();
        if (subtitleTranslator != null) subtitleTranslator.shutdown();
        if (accessRepository != null) ((ExecutorService) accessRepository.third).shutdownNow();
        ApiClient repository = apiClient;
        if (repository != null) {
            // The pending request and callback are cleared under the repository lock before its
            // executors stop. Work still running then has nothing to deliver to this activity.
            synchronized (repository.lock) {
                repository.currentRequest = null;
                repository.currentCallback = null;
                repository.requestActive = false;
            }
            repository.requestExecutor.shutdownNow();
            repository.translateExecutor.shutdownNow();
            repository.saveExecutor.shutdownNow();
        }
        // The field is nulled before stopping, so later calls see no server. stop runs under the
        // server's own lock.
        LanRemoteServer lan = lanRemoteServer; lanRemoteServer = null;
        if (lan != null) {
            synchronized (lan.lock) {
                lan.stop();
            }
        }
        if (artworkLoader != null) {
            artworkLoader.executor.shutdownNow();
            artworkLoader.cache.evictAll();
        }
        if (titleParser != null) titleParser.executor.shutdownNow();
        if (thumbnailCache != null) {
            ((Set) thumbnailCache.pendingKeys).clear();
            ((Handler) thumbnailCache.workHandler).removeCallbacksAndMessages(null);
            ((ExecutorService) thumbnailCache.executor).shutdownNow();
        }
        // The superclass call comes last, after all owned executors and listeners are released.
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        analytics.logEvent("tv_intent_received", Analytics.params("launch_source", launchSource(intent),
                "player_active", currentMedia != null));
        // A plain launcher intent during playback only restores immersive mode. The playing media
        // is kept and the stored intent is not replaced.
        boolean dockLaunch = Intent.ACTION_MAIN.equals(intent.getAction());
        if (currentMedia != null && dockLaunch) {
            enterImmersiveMode();
            return;
        }
        setIntent(intent);
        androidx.emoji2.text.q_2 store = languageSettings;
        if (store != null && ((SharedPreferences) store.n_3).getBoolean("relink_required", false)) {
            // A stored token that needs relinking revokes access and ends handling of this intent.
            if (hasStoredToken) {
                revokePremiumAccess("stored_token_requires_relink");
                return;
            }
            languageSettings.L();
        }
        if (isExternalVideoIntent(intent)) {
            handleIntent(intent);
            return;
        }
        // Section 2 is not kept across a new launch intent; it falls back to section 1.
        if (landingSection == 2) landingSection = 1;
        handleIntent2(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_LANDING_SECTION, CommonHelpers.landingSectionName(landingSection));
        outState.putBoolean(KEY_YOUTUBE_FILTERED, youtubeFiltered);
        outState.putString(KEY_YOUTUBE_CHANNEL_ID, youtubeChannelId);
        outState.putString(KEY_YOUTUBE_CHANNEL_TITLE, savedChannelTitle);
        outState.putString(KEY_YOUTUBE_CHANNEL_THUMBNAIL, savedChannelThumbnail);
        outState.putString(KEY_YOUTUBE_SEARCH_QUERY, savedSearchQuery);
        String filterName;
        // youtubeFilter must be 1 to 6 when state is saved. Any other value throws a
        // NullPointerException from throw null.
        switch (recommendationFilter) {
            case 1:
                filterName = "ALL";
                break;
            case 2:
                filterName = "SERIES";
                break;
            case 3:
                filterName = "CREATORS";
                break;
            case 4:
                filterName = "TRAILERS";
                break;
            case 5:
                filterName = "DOCUMENTARIES";
                break;
            case 6:
                filterName = "TALKS";
                break;
            default:
                throw null;
        }
        outState.putString(KEY_YOUTUBE_RECOMMENDATION_FILTER, filterName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // True from onStart until onStop sets it back to false.
        activityStarted = true;
        PlaybackMetrics2 tracker = landingState;
        String screen = currentMedia == null ? "landing" : "player";
        // Long.MIN_VALUE marks an unset start, so an existing start time is kept.
        if (tracker.playStartedAt == Long.MIN_VALUE) {
            tracker.playStartedAt = SystemClock.elapsedRealtime();
        }
        tracker.analytics.logEvent("tv_screen_viewed", tracker.buildEventParams("screen", screen));
        enterImmersiveMode();
        // In demo mode with media loaded, playback resumes at once and skips the token, relink and
        // watchdog steps below.
        boolean resumeExternalPlayback = demoMode && currentMedia != null;
        if (resumeExternalPlayback) {
            showPlayer();
            if (player == null) openMedia(currentMedia);
            return;
        }
        getIntent();
        if (hasStoredToken) {
            androidx.emoji2.text.q_2 store = languageSettings;
            if (store != null && ((SharedPreferences) store.n_3).getBoolean("relink_required", false)) {
                revokePremiumAccess("stored_token_requires_relink");
                return;
            }
        }
        // The resume branches are checked in order. Only the first match runs, and each one
        // returns before the watchdog is scheduled.
        if (externalResumeInProgress && hasStoredToken && currentMedia != null) {
            showPlayer();
            loadingProgress.setVisibility(View.VISIBLE);
            showMessage(0L, getString(R.string.stremio_resume_reconnecting));
            tryStartPlayback();
            return;
        }
        if (awaitingResume && hasStoredToken && currentMedia != null) {
            // Cleared here so the failed-resume message appears only once.
            awaitingResume = false;
            playbackFailed = true;
            showPlayer();
            loadingProgress.setVisibility(View.GONE);
            showMessage(0L, getString(R.string.stremio_resume_failed));
            tryStartPlayback();
            return;
        }
        if (hasStoredToken && currentMedia != null) {
            if (player == null) {
                openMedia(currentMedia);
            } else {
                reportRemoteState(true);
                scheduleWordLookup(0L);
            }
        } else if (hasStoredToken) {
            tryStartPlayback();
        }
        if (hasStoredToken) {
            tryRelinkDevice();
            Handler handler = mainHandler;
            // Removing first keeps a single watchdog pending, due 120 s after this start.
            handler.removeCallbacks(watchdogTask);
            handler.postDelayed(watchdogTask, 120000);
        }
    }

    @Override
    public final void onStop() {
        Handler handler = mainHandler; PlaybackMetrics2 tracker = landingState; String screen = currentMedia == null ? "landing" : "player"; Player currentPlayer = player;
        boolean playerActive = currentPlayer != null; long position = currentPlayer == null ? 0 : currentPlayer.getCurrentPosition();
        tracker.accumulatePlayTime();
        tracker.analytics.logEvent("tv_app_backgrounded", tracker.buildEventParams("screen", screen, "player_active", playerActive,
                "position_bucket", PlaybackMetrics2.durationBucket(position), "foreground_seconds", tracker.accumulatedPlayMs / 1000L));
        activityStarted = false;
        handler.removeCallbacks(hideGuideRunnable);
        handler.removeCallbacks(watchdogTask);
        // Not logged when the stop comes from a configuration change.
        if (pairingSession != null && !isChangingConfigurations()) {
            analytics.logEvent("tv_pairing_flow_backgrounded", Analytics.params(
                    "pairing_elapsed_ms", elapsedSince(lastRenderMs),
                    "poll_attempt_count", lastCenterIndex, "poll_error_count", lastFooterIndex,
                    "demo_in_progress", demoMode));
        }
        LanRemoteServer lan = lanRemoteServer; lanRemoteServer = null;
        if (lan != null) {
            synchronized (lan.lock) {
                lan.stop();
            }
        }
        // Progress is saved before releasePlayback. The position reported above was read before
        // either call.
        savePlaybackProgress();
        releasePlayer();
        super.onStop();
    }

    /**
     * Stores the granted token, applies the languages and analytics properties, then leaves the pairing screen.
     */
    public final void onPairingAuthorized(String refreshToken, String nativeLang, String targetLang, List recentItems) {
        Handler handler = mainHandler;
        // The pairing timeout is cancelled first so it cannot fire after access is granted.
        handler.removeCallbacks(pairingTimeoutRunnable);
        // A null demoCallback ends the pairing flow. onStop and onDestroy then no longer log
        // backgrounding or abandonment.
        pairingSession = null;
        if (refreshToken != null) {
            androidx.emoji2.text.q_2 store = languageSettings;
            if (store != null) store.Y(refreshToken);
        }
        boolean restarting = applyLanguagePreferences(nativeLang, targetLang);
        // A copy, so later changes to the caller's list do not affect recentPlaybacks.
        recentPlaybacks = new ArrayList<>(recentItems);
        androidx.emoji2.text.q_2 accessStore = analytics.accessStore;
        FirebaseAnalytics sink = analytics.firebaseSink;
        if (sink != null) {
            sink.setUserProperty("access_tier", "premium");
            String nativeTag = Analytics.appLanguageTag(nativeLang, accessStore.A());
            String targetTag = Analytics.appLanguageTag(targetLang, accessStore.D());
            sink.setUserProperty("native_language", Analytics.languageProperty(nativeTag));
            sink.setUserProperty("learning_language", Analytics.languageProperty(targetTag));
        }
        long pairingStart = lastRenderMs;
        // lastRenderMs holds the pairing start. Long.MIN_VALUE means no pairing screen was timed,
        // so the grant is logged as access through an existing link.
        if (pairingStart != Long.MIN_VALUE) {
            analytics.logEvent("tv_pairing_succeeded", Analytics.params("event_result", "success",
                    "pairing_method", "qr_or_code", "pairing_latency_ms", elapsedSince(pairingStart),
                    "recent_playback_count", recentItems.size()));
        } else {
            analytics.logEvent("tv_access_granted", Analytics.params("event_result", "success",
                    "had_existing_link", Boolean.TRUE, "recent_playback_count", recentItems.size()));
        }
        // Reset so a later grant is not measured from this pairing.
        lastRenderMs = Long.MIN_VALUE;
        // If the language change needs a restart, the activity is recreated after analytics are
        // logged. The token flag and the screen updates below are skipped.
        if (restarting) {
            recreate();
            return;
        }
        hasStoredToken = true;

        pairingBodyText.setText(R.string.pairing_authorized);
        pairingCodeText.setVisibility(View.GONE);
        pairingUrlText.setVisibility(View.GONE);
        qrImageView.setVisibility(View.GONE);
        retryPairingButton.setVisibility(View.GONE);

        // The saved launch intent is taken and cleared so it is handled once, 350 ms after the
        // authorized message shows.
        Intent pending = launchIntent;
        launchIntent = null;
        handler.postDelayed(new UiTask(this, pending, 2), 350);
        handler.postDelayed(new TvMenuAction(this, 27), 1000);

        handler.removeCallbacks(watchdogTask);
        handler.postDelayed(watchdogTask, 120000);
    }

    /**
     * Pauses playback and asks the user whether to leave it; without an active player falls back to handleBack.
     */
    public final void showExitDialog() {
        if (currentMedia == null || player == null) {
            handleBack();
            return;
        }
        // One exit dialog at a time.
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        // The playing state is read before the pause so the dismiss listener can restore it. While
        // controls are locked it counts as not playing, so closing the dialog never resumes.
        final boolean wasPlaying = !autoPauseHold.locked
                && (player.isPlaying() || player.getPlayWhenReady());
        // A one-element array so the confirm-button listener and the dismiss listener share one
        // flag that either can change.
        final boolean[] exiting = {false};

        player.pause();
        // The controls-hide task is cancelled so controls stay put while the dialog is open.
        mainHandler.removeCallbacks(controlsHideTask);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(R.string.exit_playback_title)
                .setMessage(R.string.exit_playback_message)
                .setPositiveButton(R.string.exit_playback_cancel, null)
                .setNegativeButton(R.string.exit_playback_confirm,
                        new androidx.media3.ui.o_2(this, exiting, 3))
                .create();
        confirmDialog = dialog;
        // Only the buttons or back can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogShowListener(this, 0));
        dialog.setOnDismissListener(new PlaybackExitDismissListener(this, exiting, wasPlaying));
        dialog.show();
        focusDialogButton(dialog);
    }

    public final TvPagedGridLayout activeGrid() {
        LinearLayout container;
        // The filtered view and page 0 use cardContainer, page 1 uses captionRow, and any other
        // page uses historyRow. Each must be a TvPagedGridLayout or the cast fails.
        if (!youtubeFiltered && landingPageIndex != 0) {
            container = landingPageIndex == 1 ? youTubeSubscriptionList : landingContentEmpty;
        } else {
            container = landingYouTubePane;
        }
        return (TvPagedGridLayout) (container);
    }

    // ==================================================================
    //  Cue / subtitle handling
    // ==================================================================

    public final void onCueGroup(CueGroup group) {
        lastCueAtMs = SystemClock.elapsedRealtime();
        StringBuilder text = new StringBuilder();
        List<Cue> imageCues = new ArrayList<>();
        for (Cue cue : group.cues) {
            // Bitmap cues go to subtitleView. Their text, if any, still joins the line text below.
            if (cue.bitmap != null) imageCues.add(cue);
            CharSequence textCue = cue.text;
            if (textCue == null) continue;
            String raw = textCue.toString();
            // Whitespace runs collapse to one space and lines join with spaces, so "Hi\n  there"
            // becomes "Hi there".
            String line = raw == null ? "" : raw
                    .replaceAll("\\s+", " ")
                    .trim();
            if (line.isEmpty()) continue;
            if (text.length() > 0) text.append(' ');
            text.append(line);
        }
        String cueText = text.toString().trim();
        if (!cueText.isEmpty()) trackHasShownCue = true;
        long playerPositionMs = player == null ? 0 : player.getCurrentPosition();
        // Trust the cue's own timestamp unless it is missing or more than 30 s away from the player position.
        long cuePositionMs = group.presentationTimeUs == C.TIME_UNSET
                || group.presentationTimeUs < 0
                ? Math.max(0, playerPositionMs)
                : (Math.abs(group.presentationTimeUs / 1000 - playerPositionMs) > 30_000
                ? Math.max(0, playerPositionMs)
                : Math.max(0, group.presentationTimeUs / 1000));
        // Only image cues reach subtitleView, and it shows only when subtitles are enabled and
        // image cues exist.
        hasCues = !imageCues.isEmpty();
        subtitleView.setCues(imageCues);
        subtitleView.setVisibility(
                subtitleVisibility.lastPrimaryState && hasCues
                        ? View.VISIBLE
                        : View.INVISIBLE);
        // The translation notice for image subtitles appears once per activity instance, for 5 s.
        if (hasCues && !imageSubsNotified) {
            imageSubsNotified = true;
            showMessage(5_000,
                    getString(R.string.image_subtitles_translation_unavailable));
        }

        // A repeated group with unchanged text stops here, before the sequence number moves, so
        // pending delayed applies stay current.
        if (cueText.equals(activeCueText)) return;
        // Shortly after a resume seek an empty cue would wipe the restored subtitle, so it is ignored.
        if (cueText.isEmpty()
                && !activeCueTranslation.isEmpty()
                && SystemClock.elapsedRealtime() < lastSeekMs) {
            // lastSeekMs is a deadline, not a past time. primeResumeSeek sets it to now + 450 ms.
            android.util.Log.i("DualSubTvPlayer", "resume_empty_cue_ignored position_ms="
                    + (player != null ? player.getCurrentPosition() : 0L));
            return;
        }
        // The outgoing translation and its start are captured before activeCueText is overwritten.
        // The buffered sample and the boundary handler need the closing cue.
        String closingTranslation = activeCueTranslation;
        long closingStart = cueStartMs;
        activeCueText = cueText;

        // Each accepted text change gets a new number, passed to the apply task along with the
        // text.
        final int seq = ++cueSequence;

        // Negative offsets from cueTiming are treated as zero.
        final long lead = Math.max(0L, cueTiming.subtitleOffsetMs);
        final long buffer = Math.max(0L, cueTiming.autoPauseOffsetMs);
        if (buffer <= 0) {
            cancelPendingCueTask();
            onCueBoundary(closingTranslation, closingStart, cueText, cuePositionMs, cuePositionMs);
        } else if (player != null && autoPauseEnabled && !isSeekPending()
                && (player.isPlaying() || player.getPlayWhenReady())) {
            // Only the first change opens a pending sample, and only when a translation exists
            // that differs from the new text. Later non-empty cues keep the closing translation,
            // start and duration, and only replace the next text and position.
            if ((PlaybackSample) actionHolder.second == null) {
                if (!closingTranslation.isEmpty() && !cueText.equals(closingTranslation)) {
                    actionHolder.second = new PlaybackSample(closingTranslation, closingStart, cueText, cuePositionMs, cuePositionMs);
                    mainHandler.post(pendingCueTask = new TvMenuAction(this, 20));
                }
            } else if (!cueText.isEmpty()) {
                PlaybackSample existing = (PlaybackSample) actionHolder.second;
                actionHolder.second = new PlaybackSample(existing.source, existing.positionMs, cueText, cuePositionMs, existing.durationMs);
            }
        }

        SubtitleApplyTask apply = new SubtitleApplyTask(this, seq, cueText, cuePositionMs);
        // A positive lead delays showing the new text by that many milliseconds. Otherwise it
        // applies synchronously on this thread.
        if (lead > 0) mainHandler.postDelayed(apply, lead);
        else apply.run();
    }

    /**
     * Sends a fresh MAIN intent for this activity through gatePremiumFeature and returns its
     * result.
     */
    public final boolean restartWithReason(String reason) {
        return gatePremiumFeature(new Intent(this, TvPlayerActivity.class).setAction(Intent.ACTION_MAIN), reason);
    }

    public final void primeResumeSeek(long position) {
        cancelPendingCueTask();
        holdUntilMillis = SystemClock.elapsedRealtime() + 350;
        // Example: a resume at 10 000 ms gives 10 120 ms. A negative position counts as 0, giving
        // 120.
        lastBufferedMs = Math.max(0, position) + 120;
        lastSeekMs = SystemClock.elapsedRealtime() + 450;
    }

    public final void appendLanControl(JSONObject object) {
        try {
            // One server is reused across calls and created only on first use.
            if (lanRemoteServer == null) {
                lanRemoteServer = new LanRemoteServer();
            }
            LanEndpoint endpoint = lanRemoteServer.start(sessionId, new TvPlayerHandler(this, 4));
            object.put("lanControlHost", endpoint.host).put("lanControlPort", endpoint.port)
                    .put("lanControlToken", endpoint.token).put("lanControlExpiresAt", endpoint.expiresAt);
        } catch (Exception e) {
            LanRemoteServer lan = lanRemoteServer; lanRemoteServer = null;
            if (lan != null) {
                synchronized (lan.lock) {
                    lan.stop();
                }
            }
            Log.i("DualSubTvPlayer", "lan_remote_unavailable reason=".concat(e.getClass().getSimpleName()));
        }
    }

    /**
     * Routes an incoming intent to YouTube blocking, the premium gate, the landing screen or local
     * playback, and records external sources in the launch history.
     */
    public final void handleIntent2(Intent intent) {
        // YouTube links, in the data or in the extra, are refused outright; the landing screen is
        // shown only if nothing is already playing, so a current video keeps running.
        if (intent != null && (TvYouTubeSupport.isYouTubeUrl(intent.getDataString())
                || TvYouTubeActivity.extractVideoId(intent.getData()) != null
                || TvYouTubeActivity.isValidVideoId(intent.getStringExtra("dualsub_qa_youtube_video_id")))) {
            analytics.logEvent("tv_youtube_blocked", Analytics.params("source", "intent"));
            if (currentMedia == null) showLanding();
            return;
        }
        if (intent != null) {
            String fallbackVideoId = intent.getStringExtra("dualsub_qa_youtube_video_id");
        }
        final String parsedYouTubeId = TvYouTubeActivity.extractVideoId(intent == null ? null : intent.getData());
        if (parsedYouTubeId != null) {
            if (gatePremiumFeature(intent, "youtube_direct")) return;
            String title = intent == null ? "" : intent.getStringExtra("title");
            androidx.emoji2.text.q_2 launchContext = languageSettings;
            String launchContextPrimary = launchContext == null ? "" : launchContext.D();
            String launchContextSecondary = launchContext != null ? launchContext.E() : "";
            startActivity(TvYouTubeActivity.createIntent(this, parsedYouTubeId, title,
                    launchContextPrimary, launchContextSecondary));
            analytics.logEvent("tv_youtube_opened", Analytics.params(
                    "launch_source", launchSource(intent), "event_result", "success"));
            return;
        }
        MediaSource2 media = MediaSource2.fromIntent(intent);
        // These overrides and the pending controls-hide are reset before any branch, so nothing
        // from the previous item leaks into the next one or into the landing screen.
        menuOpen = false;
        resumeOnMenuExit = false;
        mainHandler.removeCallbacks(controlsHideTask);

        // With no usable media, all playback state is dropped. Only ACTION_VIEW launches count as
        // rejections; other intents just return to landing.
        if (media == null) {
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                // Only the rejection reason is reported, never the rejected payload.
                analytics.logEvent("tv_playback_intent_rejected", Analytics.params(
                        "event_result",
                        "failed",
                        "failure_reason",
                        "unsupported_or_missing_media",
                        "launch_source",
                        launchSource(intent)));
            }
            currentMedia = null;
            pendingStremioContent = null;
            releasePlayer();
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
        releasePlayer();

        final long launchedAt = System.currentTimeMillis();
        SharedPreferences pendingPrefs = (SharedPreferences) settingsStore.preferences;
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
        SharedPreferences storePrefs = (SharedPreferences) store.preferences;
        long contentCreatedAt = storePrefs.getLong("pending_stremio_created_at", 0L);
        StremioItemId pendingContent = StremioItemId.parse(storePrefs.getString("pending_stremio_type", ""),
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
                    analytics.logEvent("tv_catalog_playback_started",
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
            SharedPreferences prefs = (SharedPreferences) settingsStore.preferences;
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
                    editor.putString("last_external_content_type", savedContent.type)
                            .putString("last_external_meta_id", savedContent.id)
                            .putString("last_external_video_id", savedContent.extra)
                            .putString("last_external_content_title", savedContent.name);
                }
                editor.apply();

                // Move this source to the front of the history and keep at most 12 entries.
                String historyKey = ExternalPlaybackStore.normalizeHash(cacheKey);
                if (!historyKey.isEmpty()) {
                    ArrayList<String> historyOrder = ExternalPlaybackStore.parseHashList(
                            prefs.getString("external_history_order", ""));
                    String normalizedKey = ExternalPlaybackStore.normalizeHash(historyKey);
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
                            .putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "uri"), externalUri.toString())
                            .putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "title"), title)
                            .putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "mime"), mimeType == null ? "" : mimeType)
                            .putBoolean(ExternalPlaybackStore.externalHistoryKey(historyKey, "source_slow"), false)
                            .putLong(ExternalPlaybackStore.externalHistoryKey(historyKey, "created_at"), Math.max(0L, createdAt));
                    StringBuilder joinedOrder = new StringBuilder();
                    for (int i = 0; i < keptKeys.size(); i++) {
                        if (i > 0) {
                            joinedOrder.append(",");
                        }
                        joinedOrder.append(keptKeys.get(i));
                    }
                    historyEditor = historyEditor.putString("external_history_order", joinedOrder.toString());
                    if (savedContent == null) {
                        historyEditor.remove(ExternalPlaybackStore.externalHistoryKey(historyKey, "content_type"))
                                .remove(ExternalPlaybackStore.externalHistoryKey(historyKey, "meta_id"))
                                .remove(ExternalPlaybackStore.externalHistoryKey(historyKey, "video_id"))
                                .remove(ExternalPlaybackStore.externalHistoryKey(historyKey, "content_title"));
                    } else {
                        historyEditor.putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "content_type"), savedContent.type)
                                .putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "meta_id"), savedContent.id)
                                .putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "video_id"), savedContent.extra)
                                .putString(ExternalPlaybackStore.externalHistoryKey(historyKey, "content_title"), savedContent.name);
                    }
                    // Drop entries that fell out of the kept history.
                    ArrayList<String> previousOrder = ExternalPlaybackStore.parseHashList(
                            prefs.getString("external_history_order", ""));
                    // The previous order is read from prefs before historyEditor.apply, so it is
                    // still the old order. Any old key that fell past the limit has its entry
                    // removed in the same edit.
                    for (String previousKey : previousOrder) {
                        if (!keptKeys.contains(previousKey)) {
                            ExternalPlaybackStore.clearHistoryEntry(historyEditor, previousKey);
                        }
                    }
                    historyEditor.apply();
                }
            }
        }
        controlsLocked = false;
        showPlayer();
        openMedia(media);
    }

    /**
     * Returns false when a stored token exists. Otherwise it reports the prompt, passes the intent
     * to handleIntent and returns true so the caller stops.
     */
    public final boolean gatePremiumFeature(Intent intent, String feature) {
        if (hasStoredToken) return false;
        analytics.logEvent("tv_premium_gate_prompted", Analytics.params(
                "feature", feature,
                "landing_section", CommonHelpers.landingSectionName(landingSection).toLowerCase(Locale.US)));
        handleIntent(intent);
        return true;
    }

    public final void toggleAutoPause(boolean fromTvSettings) {
        // Flips the flag and persists the new value before notifying the remote side.
        boolean enabled = autoPauseEnabled ^= true;
        ((SharedPreferences) settingsStore.preferences).edit().putBoolean("auto_pause", enabled).apply();
        reportRemoteState(true);
        // Turning auto-pause off forces flushPending; turning it on does not call it.
        if (!autoPauseEnabled) {
            releaseAutoPauseHold(true);
        }
        updateSettingsButtonDescription();
        Log.i("DualSubTvPlayer", "auto_pause enabled=" + autoPauseEnabled);
        analytics.logEvent("tv_auto_pause_changed", Analytics.params(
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
        int end = Math.min(renderEnd + 12, ((List) currentSnapshot.n_3).size());
        for (int index = renderEnd; index < end; index++) {
            ChannelItem channel = (ChannelItem) ((List) currentSnapshot.n_3).get(index);
            View view = LayoutInflater.from(this).inflate(R.layout.view_tv_youtube_channel, youTubeChannelsSection, false);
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
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(getCardWidth(), dpToPx(112));
            params.setMarginEnd(dpToPx(12));
            view.setLayoutParams(params);
            view.setContentDescription(title);
            view.setOnClickListener(new ActionClickListener(this, channel, 1));
            artworkView.setTag(channelId);
            artworkLoader.loadArtwork(CommonHelpers.concat2("channel:", channelId), channel.thumbnailUrl,
                    new androidx.media3.exoplayer.hls.a_2(channel, artworkView, initialView, 13));
            view.setOnFocusChangeListener(new FocusScrollListener(this, index, 1));
            youTubeChannelsSection.addView(view);
        }
        renderEnd = end;
        // The section stays hidden while no channels have been loaded.
        youTubeSubscriptionSection.setVisibility(end <= 0 ? View.GONE : View.VISIBLE);
        setupYoutubeFocus();
    }

    /**
     * Dispatches a media key, dropping a repeat of the same key that arrives within 300 ms. Here
     * retryCount holds the last handled key code and time13 its time.
     */
    public final void handleMediaKey(int keyCode, String source) {
        final long now = SystemClock.elapsedRealtime();
        // Long.MIN_VALUE means no key has been handled yet. Dropped repeats do not update the
        // time. Example: handled at 1000; the same key at 1250 is ignored; at 1300 it is handled.
        if (keyCode == retryCount && time13 != Long.MIN_VALUE
                && now >= time13
                && now - time13 < 300) {
            Log.i("DualSubTvPlayer", "media_key_duplicate_ignored key=" + keyCode + " source=" + source);
            return;
        }
        retryCount = keyCode;
        time13 = now;
        Log.i("DualSubTvPlayer", "media_key_handled key=" + keyCode + " source=" + source);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayback();
            case KeyEvent.KEYCODE_MEDIA_REWIND -> repeatCurrentCue(true);
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> nextSubtitle();
            case KeyEvent.KEYCODE_MEDIA_PLAY -> resumePlayback();
            // A pause arriving before a player exists does nothing.
            case KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (player != null) player.pause();
            }
        }
    }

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
            if (SintelTranslations.sintelTracks.get(sourceCode) != null) {
                try {
                    // Look the line up in the bundled demo catalog and take the same index in the target language.
                    JSONObject catalog = SintelTranslations.loadSintelTranslations(this);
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
            translationSuccessCount++;
            translationLatencyTotalMs += latency;
            analytics.logEvent("tv_demo_translation_ready", Analytics.params("study_language", sourceLanguage, "target_language", targetLanguage, "source", "bundled", "response_latency_ms", latency));
            // The requested and result events for demo translations are sent once per activity,
            // while the ready event goes out on every hit.
            if (!demoAutoPauseLogged) {
                demoAutoPauseLogged = true;
                analytics.logEvent("tv_translation_requested", Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player_demo", "translation_request_kind", "single", "requested_item_count", itemCount));
                analytics.logEvent("tv_translation_result", Analytics.params("event_result", "success", "demo_mode", Boolean.TRUE, "source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player_demo", "translation_provider", "bundled_demo_catalog", "translation_delivery_layer", "bundled", "translation_request_kind", "single", "cache_hit", Boolean.TRUE, "translation_latency_ms", latency, "response_latency_ms", latency, "requested_item_count", itemCount, "translated_item_count", itemCount));
            }
            // The first-value event fires once. It fires only after the first demo subtitle has
            // been reported, and only while both the cue and its translation are non-blank.
            if (demoMode && !demoFirstValueSent && demoFirstSubtitleSent && !activeCueTranslation.trim().isEmpty() && !activeCueExtra.trim().isEmpty()) {
                demoFirstValueSent = true;
                Player activePlayer = player;
                analytics.logEvent("tv_demo_first_value", Analytics.params("study_language", studyLanguage, "target_language", targetLanguage, "translation_source", "bundled", "response_latency_ms", elapsedSince(accessCheckStartMs), "playback_seconds", activePlayer == null ? 0L : activePlayer.getCurrentPosition() / 1000L));
            }
            return;
        }
        String sideCarText;
        lookup: {
            if (sidecarTranslations != null) {
                long cueStart = cueStartMs;
                Player activePlayer = player;
                long position = activePlayer == null ? 0L : activePlayer.getCurrentPosition();
                List<SubtitleCue> cues = sidecarTranslations.cues;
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
                        SubtitleCue cue = cues.get(mid);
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
                    SubtitleCue nearest = high >= 0 ? cues.get(high) : null;
                    SubtitleCue next = low < cues.size() ? cues.get(low) : null;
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
            translationSuccessCount++;
            translationLatencyTotalMs += latency;
            analytics.logEvent("tv_translation_requested", Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player", "translation_request_kind", "single", "requested_item_count", itemCount));
            // An empty catalogId labels the hit as coming from the companion sidecar; otherwise it
            // is labelled as the bundled catalog.
            analytics.logEvent("tv_translation_result", Analytics.params("event_result", "success", "source_language", sourceLanguage, "target_language", targetLanguage, "player_surface", "tv_player", "translation_provider", catalogId.isEmpty() ? "mobile_sidecar" : "bundled_catalog", "translation_delivery_layer", catalogId.isEmpty() ? "lan_sidecar" : "bundled", "translation_request_kind", "single", "translation_latency_ms", latency, "response_latency_ms", latency, "requested_item_count", itemCount, "translated_item_count", itemCount, "cache_hit", Boolean.FALSE));
            analytics.logEvent("tv_translation_ready", Analytics.params("source", catalogId.isEmpty() ? "lan_sidecar" : "bundled_catalog", "event_result", "success", "response_latency_ms", elapsedSince(requestedAt)));
            reportRemoteState(true);
            return;
        }
        // On the network path the translation line shows a loading placeholder. It is kept
        // INVISIBLE rather than GONE when translations are hidden, so the layout keeps its space.
        translationPending = true;
        translatedSubtitle.setText(R.string.translation_loading);
        translatedSubtitle.setVisibility(subtitleVisibility.lastSecondaryState ? View.VISIBLE : View.INVISIBLE);
        refreshSubtitleLayout();
        reportRemoteState(true);
        // Up to two earlier lines, at most 600 characters, as context for the translator.
        StringBuilder context = new StringBuilder();
        int added = 0;
        // Walks from newest to oldest and prepends, so the context reads oldest first with one
        // line per row. Lines equal to the current text are skipped, and at most two are taken.
        for (int i = subtitleCues.size() - 1; i >= 0 && added < 2; i--) {
            PlaybackSnapshot prev = subtitleCues.get(i);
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
        subtitleTranslator.translate(normalizedText, sourceLanguage, targetLanguage, myContext, "", new TvRequestCallback(this, seq, normalizedText, requestedAt));
    }

    public final void toggleSourceVisibility(boolean fromSettings) {
        SourceChangeDetector visibility = subtitleVisibility;
        // Flips the configured setting and sets the shown state to match it, discarding any
        // pending key and position.
        boolean visible = !visibility.primaryState;
        visibility.primaryState = visible;
        visibility.lastPrimaryState = visible;
        visibility.pendingKey = "";
        visibility.pendingPositionMs = -1L;
        ((SharedPreferences) settingsStore.preferences).edit().putBoolean("source_visible", visible).apply();
        refreshSubtitleViews();
        Log.i("DualSubTvPlayer", "source_visibility configured=true visible=" + subtitleVisibility.primaryState);
        analytics.logEvent("tv_subtitle_visibility_changed", Analytics.params("visibility_target", "source", "visibility_scope", "configured", "visible", subtitleVisibility.primaryState, "control_origin", fromSettings ? "tv_settings" : "mobile_companion"));
        reportRemoteState(true);
        // Controls are shown only for changes made from the TV settings.
        if (fromSettings) showControls(true);
    }

    public final void showMoreRecentVideos() {
        // Adds up to eight cards per call. recentVideosShown is the next index to show, and the
        // end is clamped to the list size, so calls past the end add nothing.
        int end = Math.min(settingsFocusIndex + 8, ((List<?>) currentSnapshot.o).size());
        for (int i = settingsFocusIndex; i < end; i++) {
            LibraryVideo item = (LibraryVideo) ((List<?>) currentSnapshot.o).get(i);
            View card = buildYouTubeVideoCard(item.id, item.title, item.channelName, item.thumbnailUrl, studyLanguage, getString(R.string.youtube_recent_badge));
            card.setOnFocusChangeListener(new FocusScrollListener(this, i, 0));
            card.setNextFocusUpId(R.id.landing_youtube_search);
            youTubeSubscriptionList.addView(card);
        }
        settingsFocusIndex = end;
        // The section stays hidden while no card has been added.
        youTubeSubscriptionSection.setVisibility(end > 0 ? View.VISIBLE : View.GONE);
        setupYoutubeFocus();
    }

    public final void revokePremiumAccess(String failureReason) {
        // Runs only while premium access is held and a client exists, so a second call does
        // nothing.
        if (hasStoredToken && languageSettings != null) {
            analytics.logEvent("tv_premium_access_revoked", Analytics.params("failure_reason", failureReason, "player_active", currentMedia != null, "landing_section", CommonHelpers.landingSectionName(landingSection).toLowerCase(Locale.US)));
            hasStoredToken = false;
            relinkStarted = false;
            mainHandler.removeCallbacks(watchdogTask);
            mainHandler.removeCallbacks(hideGuideRunnable);
            mainHandler.removeCallbacks(slowBufferingTask);
            // Progress is saved before currentMedia is cleared below.
            savePlaybackProgress();
            currentMedia = null;
            pendingStremioContent = null;
            languageSettings.L();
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
        if (!hasStoredToken && !youtubeFiltered) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // Stops the search field from raising the keyboard when focus later returns to it.
            searchInput.setShowSoftInputOnFocus(false);
            searchInput.clearFocus();
            View firstCard;
            // The second result row is preferred over the first. With no rows, the action button
            // takes focus.
            if (landingYouTubeList.getChildCount() > 1) firstCard = landingYouTubeList.getChildAt(1);
            else if (landingYouTubeList.getChildCount() > 0) firstCard = landingYouTubeList.getChildAt(0);
            else firstCard = null;
            if (firstCard != null) {
                firstCard.requestFocus();
                return;
            }
            landingLocalTab.requestFocus();
            return;
        }
        searchInput.requestFocus();
    }

    public final void toggleTranslationVisibility(boolean fromSettings) {
        SourceChangeDetector visibility = subtitleVisibility;
        // Flips the configured setting and sets the shown state to match it, discarding any
        // pending key and position.
        boolean visible = !visibility.secondaryState;
        visibility.secondaryState = visible;
        visibility.lastSecondaryState = visible;
        visibility.pendingKey = "";
        visibility.pendingPositionMs = -1L;
        ((SharedPreferences) settingsStore.preferences).edit().putBoolean("translation_visible", visible).apply();
        refreshSubtitleViews();
        Log.i("DualSubTvPlayer", "translation_visibility configured=true visible=" + subtitleVisibility.secondaryState);
        analytics.logEvent("tv_subtitle_visibility_changed", Analytics.params("visibility_target", "translation", "visibility_scope", "configured", "visible", subtitleVisibility.secondaryState, "control_origin", fromSettings ? "tv_settings" : "mobile_companion"));
        reportRemoteState(true);
        if (fromSettings) showControls(true);
    }

    public final void onSubtitleCue(long globalMs, String text) {
        // Empty text means the cue ended, and the code after this branch clears the subtitle.
        if (!text.isEmpty()) {
            if (!firstSubtitleRendered) {
                firstSubtitleRendered = true;
                Integer trackCount = subtitleTrackCount;
                analytics.logEvent("tv_subtitle_first_rendered", Analytics.params("subtitle_load_attempt_id", selectedCueText, "event_result", "success", "response_latency_ms", elapsedSince(loadStartMs), "first_caption_latency_ms", elapsedSince(loadStartMs), "cue_start_ms", Math.max(0L, globalMs), "subtitle_track_count", trackCount, "subtitle_source", currentMedia != null && !currentMedia.subtitles.isEmpty() ? "external_sidecar" : "embedded_track", "source_language", sourceLanguage, "target_language", targetLanguage));
            }
            // Word mode ends once a line arrives that differs from the one it was entered on.
            if (wordMode != 1 && !text.equals(wordModeCueText)) {
                exitWordMode(false);
            }
            long safeStart = Math.max(0L, globalMs);
            // Called before cueStartMs and currentCueText are overwritten, so it sees the previous
            // cue alongside the new one.
            if (subtitleVisibility.detectSourceChange(activeCueTranslation, text, cueStartMs, safeStart)) {
                Log.i("DualSubTvPlayer", "subtitle_visibility_restored reason=cue_transition source=" + subtitleVisibility.lastPrimaryState + " translation=" + subtitleVisibility.lastSecondaryState);
            }
            cueStartMs = safeStart;
            lastCueWallTime = SystemClock.elapsedRealtime();
            activeCueTranslation = text;
            activeCueExtra = "";
            translationPending = false;
            PlaybackSnapshot last;
            // The same text within 1000 ms of the last stored position counts as a repeat and is
            // not stored again. History holds at most 200 entries, and the oldest is dropped
            // first.
            if (subtitleCues.isEmpty() || !(last = subtitleCues.get(subtitleCues.size() - 1)).label.equals(text) || Math.abs(last.durationMs - safeStart) >= 1000L) {
                subtitleCues.add(new PlaybackSnapshot(text, safeStart));
                if (subtitleCues.size() > 200) subtitleCues.remove(0);
            }
            applyAutoSizeText(sourceSubtitle, subtitleSizeIndex);
            sourceSubtitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            sourceSubtitle.setText(text);
            if (demoMode && !demoFirstSubtitleSent) {
                demoFirstSubtitleSent = true;
                analytics.logEvent("tv_demo_first_subtitle", Analytics.params("study_language", studyLanguage, "target_language", targetLanguage, "playback_seconds", safeStart / 1000L));
            }
            refreshSubtitleViews();
            refreshSubtitleLayout();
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
        activeCueTranslation = "";
        activeCueExtra = "";
        translationPending = false;
        // Advancing the sequence here leaves any translation still tied to the cleared line with a
        // number older than cueSequence.
        cueSequence++;
        // INVISIBLE keeps the subtitle space, and cueStartMs keeps the last start.
        sourceSubtitle.setVisibility(View.INVISIBLE);
        translatedSubtitle.setVisibility(View.INVISIBLE);
        refreshSubtitleLayout();
        Log.i("DualSubTvPlayer", "subtitle_cleared position_ms=" + pos);
        reportRemoteState(true);
    }

    public final boolean hasDeviceToken() {
        androidx.emoji2.text.q_2 client = languageSettings;
        // A pending relink counts as no token, even when one is still stored. Otherwise either the
        // encrypted key or the plain key is enough.
        if (client != null && !((SharedPreferences) client.n_3).getBoolean("relink_required", false)) {
            SharedPreferences prefs = (SharedPreferences) languageSettings.n_3;
            if (prefs.contains("device_token_encrypted_v1") || prefs.contains("device_token")) {
                return true;
            }
        }
        return false;
    }

    public final void resetPlaybackState() {
        cancelPendingCueTask();
        CaptionController state = autoPauseHold;
        state.locked = false;
        state.heldCueText = null;
        state.heldCuePositionMs = 0L;
    }

    public final void togglePlayback() {
        Player activePlayer = player;
        if (activePlayer == null) return;
        // After a failure the pending retry is cancelled, and the player is prepared again before
        // resuming.
        if (playbackFailed) {
            playbackFailed = false;
            mainHandler.removeCallbacks(hideMessageTask);
            statusText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            player.prepare();
            resumePlayer();
            updatePlayPauseButton();
            return;
        }
        // Both checks must be false to count as paused, so a player buffering with playWhenReady
        // set is treated as playing and the press pauses it.
        if (!activePlayer.isPlaying() && !player.getPlayWhenReady()) {
            if (autoPauseHold.locked) {
                resumePlaybackFromPause();
            } else {
                // An ended player is rewound to 0, so the press restarts the item.
                if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0L);
                resumePlayer();
            }
        } else {
            releaseAutoPauseHold(true);
            player.pause();
        }
        updatePlayPauseButton();
    }

    public final boolean applyLanguagePreferences(String linkedLanguage, String activeLanguage) {
        String preferredLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(linkedLanguage);
        if (languageSettings != null) languageSettings.a0(preferredLanguage);
        // When a client exists, its A() value replaces the normalized linked language.
        if (languageSettings != null) preferredLanguage = languageSettings.A();
        targetLanguage = settingsStore.getTargetLanguage(preferredLanguage);
        String previousStudy = studyLanguage;
        studyLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(activeLanguage);
        if (!TvYouTubeSupport.languagesMatch(previousStudy, studyLanguage)) {
            View overlay = searchPanel;
            if (overlay != null) {
                overlay.getVisibility();
            }
        }
        settingsStore.setTargetLanguage(targetLanguage);
        applySubtitleLanguages();
        if (languageSettings != null) languageSettings.Z(studyLanguage);
        // The shown cue is translated again into the new languages, which issues a new sequence
        // number.
        if (!activeCueTranslation.isEmpty() && subtitleTranslator != null) {
            requestTranslation(activeCueTranslation);
        }
        Log.i("DualSubTvPlayer", "linked_language_preferences native=" + targetLanguage + " study=" + studyLanguage);
        // Returns true when the device locale's language differs from the preferred language.
        return !TvYouTubeSupport.languagesMatch(getResources().getConfiguration().getLocales().get(0).getLanguage(), preferredLanguage);
    }

    public final void showPlayerView() {
        // Controls hide only when media is loaded, no menu is open and interaction mode is 1.
        if (currentMedia == null || menuOpen || wordMode != 1) return;
        controlsVisible = false;
        topChrome.setVisibility(View.GONE);
        bottomChrome.setVisibility(View.GONE);
        updateBottomMargin();
        playerView.requestFocus();
    }

    public final void restoreSubtitleVisibility(String reason) {
        // Nothing is redrawn or logged unless restoreHidden() returns true.
        if (!subtitleVisibility.commitStateChange()) return;
        refreshSubtitleViews();
        Log.i("DualSubTvPlayer", "subtitle_visibility_restored reason=" + reason + " source=" + subtitleVisibility.lastPrimaryState + " translation=" + subtitleVisibility.lastSecondaryState);
    }

    public final void toggleTemporarySourceVisibility(boolean fromRemote) {
        // Flips only the shown state; sourceEnabled and the stored preference stay as they are.
        subtitleVisibility.lastPrimaryState ^= true;
        refreshSubtitleViews();
        updateSettingsButtonDescription();
        Log.i("DualSubTvPlayer", "source_visibility temporary=true visible=" + subtitleVisibility.lastPrimaryState);
        analytics.logEvent("tv_subtitle_visibility_changed", Analytics.params("visibility_target", "source", "visibility_scope", "temporary", "visible", subtitleVisibility.lastPrimaryState, "control_origin", fromRemote ? "tv_remote" : "mobile_companion"));
        reportRemoteState(true);
        if (fromRemote) showControls(true);
    }

    /**
     * Dispatches a remote command. Commands that work without a player are handled first. After
     * that, a missing player fails the command. Each handled player command updates the play/pause
     * button, reports state and logs latency.
     */
    public final void handleRemoteCommand(RemoteCommand command) {
        String commandName = command.command;
        if ("open_youtube_video".equals(commandName)) {
            analytics.logEvent("tv_remote_command_failed",
                    Analytics.params("command", commandName, "failure_reason", "youtube_disabled"));
            return;
        }
        if ("update_youtube_search_text".equals(commandName)
                || "submit_youtube_search".equals(commandName)) {
            analytics.logEvent("tv_remote_command_failed",
                    Analytics.params("command", commandName, "failure_reason", "youtube_disabled"));
            return;
        }
        // elapsedRealtime is monotonic, so wall-clock changes do not distort the latency logged
        // for this command.
        long receivedAt = SystemClock.elapsedRealtime();
        if ("sync_local_library".equals(commandName)) {
            // Seeded with the existing history so local entries missing from the incoming list
            // survive replaceAll. Overwriting an existing key in a LinkedHashMap keeps its
            // original position. New keys are appended.
            Map<String, HistoryEntry> merged = new LinkedHashMap<>();
            for (HistoryEntry record : recentHistory.entries()) merged.put(record.playbackMediaKey, record);
            // Only the first 12 incoming cards are considered; the rest are ignored.
            for (int cardIndex = 0; cardIndex < Math.min(12, command.items.length()); cardIndex++) {
                JSONObject card = command.items.optJSONObject(cardIndex);
                if (card == null) continue;
                // After truncation to 96 chars only the lower bound and the character set can
                // fail. A key shorter than 4 chars, or one with any other character, skips the
                // card.
                String key = RecentHistory.truncate(96, card.optString("mediaKey", ""));
                if (!key.matches("[A-Za-z0-9_-]{4,96}")) continue;
                // The playback key is the SHA-256 hex of the prefixed key, not the raw key.
                String playbackKey = MediaSource2.sha256Hex("dualsub-local:".concat(key));
                long updatedAt = card.optLong("updatedAt", 0L);
                HistoryEntry local = recentHistory.find(key);
                // The local record wins only when strictly newer; on equal timestamps the incoming
                // card wins. Each field comes from the same side, so a record is never mixed.
                boolean localNewer = local != null && local.updatedAtMs > updatedAt;
                long positionMs = card.optLong("positionMs", 0L);
                long duration = card.optLong("durationMs", 0L);
                merged.put(key, new HistoryEntry(
                        key, playbackKey, card.optString("title", "Local video"), "",
                        "video/mp4", "mobile",
                        localNewer ? local.positionMs : positionMs,
                        localNewer ? local.durationMs : duration,
                        Math.max(0L, localNewer ? local.updatedAtMs : updatedAt),
                        localNewer ? local.sourceLanguage : card.optString("sourceLanguage", "auto"),
                        localNewer ? local.targetLanguage : card.optString("targetLanguage", "en"),
                        localNewer ? local.audioTrackIndex : card.optInt("selectedAudioTrackIndex", -1),
                        localNewer ? local.subtitleTrackIndex : card.optInt("selectedSubtitleTrackIndex", -1),
                        localNewer ? local.autoPauseEnabled : card.optBoolean("autoPauseEnabled", false),
                        localNewer ? local.sourceVisible : card.optBoolean("sourceVisible", true),
                        localNewer ? local.translationVisible : card.optBoolean("translationVisible", true),
                        localNewer ? local.playbackRate : (float) card.optDouble("playbackRate", 1.0)));
            }
            List<HistoryEntry> values = new ArrayList<>(merged.values());
            recentHistory.replaceAll(values);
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
            if (contentId == null || !activityStarted) {
                Log.w("DualSubTvPlayer", "stremio_launch_rejected reason=invalid_reference");
            } else {
                openStremioSource(contentId, command.playbackReferenceId, command.positionMs, command.allowSlowSource);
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
                        Uri sourceSubtitle = matchingSubtitleUri(uri, command.sourceSubtitleUrl, "source");
                        Uri translationSubtitle = matchingSubtitleUri(
                                uri, command.translationSubtitleUrl, "translation");

                        // Any MIME type not starting with "video/" falls back to "video/mp4".
                        String type = mimeType.startsWith("video/") ? mimeType : "video/mp4";
                        media = new Intent(this, TvPlayerActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .setDataAndType(uri, type)
                                .putExtra("title", MediaSource2.displayName(command.title))
                                .putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true)
                                .putExtra("dualsub_local_media_key", command.mediaKey)
                                .putExtra("dualsub_local_origin", "mobile")
                                .putExtra("dualsub_local_history_key", command.mediaKey)
                                .putExtra("dualsub_local_source_language", command.sourceLanguage)
                                .putExtra("dualsub_local_target_language", command.targetLanguage)
                                .putExtra("dualsub_local_audio_track", command.selectedAudioTrackIndex)
                                .putExtra("dualsub_local_subtitle_track", command.selectedSubtitleTrackIndex)
                                .putExtra("dualsub_local_auto_pause", command.autoPauseEnabled)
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
                analytics.logEvent("tv_remote_command_failed",
                        Analytics.params("command", commandName, "failure_reason", "invalid_lan_media_uri"));
                return;
            }
            MediaSource2 mediaSource = MediaSource2.fromIntent(media);
            if (mediaSource != null) {
                long persistedPosition = settingsStore.getPlaybackPosition(mediaSource.cacheKey);
                HistoryEntry record = recentHistory.find(command.mediaKey);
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
                            .putExtra("dualsub_local_audio_track", record.audioTrackIndex)
                            .putExtra("dualsub_local_subtitle_track", record.subtitleTrackIndex)
                            .putExtra("dualsub_local_auto_pause", record.autoPauseEnabled)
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
            landingLocalStatus.setVisibility(View.GONE);
            handleIntent2(media);
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("open_youtube_video".equals(commandName)) {
            if (!TvYouTubeActivity.isValidVideoId(command.videoId)) {
                analytics.logEvent("tv_remote_command_failed",
                        Analytics.params("command", commandName, "failure_reason", "invalid_youtube_video_id"));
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
            MediaSource2 externalMedia = TextUtils.isEmpty(command.playbackReferenceId)
                    ? settingsStore.getLastExternalEntry(now, false)
                    : settingsStore.getExternalHistoryEntry(
                    now, command.playbackReferenceId, false);
            if (externalMedia == null) {
                Log.w("DualSubTvPlayer", "external_resume_rejected reason=not_available");
                reportRemoteState(true);
            } else {
                StremioItemId content;
                if (TextUtils.isEmpty(command.playbackReferenceId)) {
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
                            now, command.playbackReferenceId, false);
                }
                resumeExternalMedia(externalMedia, content);
            }
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("update_youtube_search_text".equals(commandName)) {
            if (searchPanel.getVisibility() != View.VISIBLE || !youtubeSearchOpen) {
                analytics.logEvent("tv_remote_command_failed",
                        Analytics.params("command", commandName, "failure_reason",
                                "youtube_search_input_unavailable"));
                return;
            }
            selectLibraryTab(2, false);
            searchInput.setText(command.query);
            searchInput.setSelection(searchInput.length());
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        if ("submit_youtube_search".equals(commandName)) {
            if (searchPanel.getVisibility() != View.VISIBLE || command.query.isEmpty()) {
                analytics.logEvent("tv_remote_command_failed",
                        Analytics.params("command", commandName, "failure_reason", "youtube_search_unavailable"));
                return;
            }
            selectLibraryTab(2, false);
            searchInput.setText(command.query);
            searchInput.setSelection(searchInput.length());
            logRemoteCommand(receivedAt, commandName);
            return;
        }
        // Every command below needs a player. The failure is logged with its latency, and no state
        // is reported.
        if (player == null) {
            analytics.logEvent("tv_remote_command_failed", Analytics.params("command", commandName, "failure_reason", "player_unavailable", "response_latency_ms", elapsedSince(receivedAt)));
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
                boolean wasPlaying = player.getPlayWhenReady() || autoPauseHold.locked;
                releaseAutoPauseHold(false);
                long currentPosition = player.getCurrentPosition();
                // The list given to findPreviousCueStart holds each cue's durationMs, in cue
                // order.
                ArrayList<Long> cueStarts = new ArrayList<>(subtitleCues.size());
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
            case "next_subtitle": nextSubtitle(); break;
            case "seek_absolute": {
                // getDuration() is negative (C.TIME_UNSET) while unknown. Clamping it to 0 skips
                // the upper cap: with duration 60000 a target of 90000 becomes 60000, and with an
                // unknown duration 90000 stays 90000.
                long duration = Math.max(0L, player.getDuration());
                long target = Math.max(0L, command.positionMs);
                seekToCue(duration > 0L ? Math.min(duration, target) : target, false);
                break;
            }
            case "seek_relative": {
                long duration = Math.max(0L, player.getDuration());
                // A backward jump past the start stops at 0. For example, position 3000 with delta
                // -10000 gives 0.
                long target = Math.max(0L, player.getCurrentPosition() + command.offsetMs);
                seekToCue(duration > 0L ? Math.min(duration, target) : target, false);
                break;
            }
            case "toggle_configured_source": toggleSourceVisibility(false); break;
            case "toggle_configured_translation": toggleTranslationVisibility(false); break;
            case "toggle_source": toggleTemporarySourceVisibility(false); break;
            case "toggle_translation": toggleTemporaryTranslationVisibility(false); break;
            case "toggle_auto_pause": toggleAutoPause(false); break;
            case "select_audio_track": selectTrackRemotely(C.TRACK_TYPE_AUDIO, command.trackIndex); break;
            case "select_subtitle_track": selectTrackRemotely(C.TRACK_TYPE_TEXT, command.trackIndex); break;
            case "repeat_subtitle": repeatCurrentCue(true); break;
            case "set_word_dictionary_result":
                applyWordDictionaryResult(
                        command.word, command.translation, command.definition, true); break;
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
                String code = normalizeLanguage(command.language, "");
                if (code.isEmpty() || !Arrays.asList(SUPPORTED_TRANSLATION_LANGUAGES).contains(code)) {
                    Log.w("DualSubTvPlayer", "remote_translation_language_ignored language=" + command.language);
                } else {
                    targetLanguage = code;
                    settingsStore.setTargetLanguageOverride(code);
                    applySubtitleLanguages();
                    activeCueExtra = "";
                    translationPending = false;
                    cueSequence++;
                    onLanguagePairChanged("mobile_companion");
                    // The active cue's text is translated again in the new target language.
                    if (!activeCueTranslation.isEmpty()) {
                        requestTranslation(activeCueTranslation);
                    }
                    Log.i("DualSubTvPlayer", "remote_translation_language language=" + targetLanguage);
                    analytics.logEvent("tv_translation_language_changed", Analytics.params("target_language", targetLanguage, "control_origin", "mobile_companion"));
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
            analytics.logEvent("tv_remote_command_failed", Analytics.params("command", commandName, "failure_reason", "unsupported_command", "response_latency_ms", elapsedSince(receivedAt)));
        }
    }

    /**
     * Cancels any running animation and restores alpha and offset, so the next show starts from
     * normal values. In demo mode the attribution text is shown again.
     */
    public final void hideDictionaryOverlay() {
        if (demoGuidedCoach == null) return;
        demoGuidedCoach.animate().cancel();
        demoGuidedCoach.setVisibility(View.GONE);
        demoGuidedCoach.setAlpha(1f);
        demoGuidedCoach.setTranslationY(0f);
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
        analytics.logEvent("tv_subtitle_visibility_changed",
                Analytics.params("visibility_target", "translation",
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
            dictionaryTranslation = translation.trim();
            wordDictionaryTranslation.setText(dictionaryTranslation);
        } else if (show && TextUtils.isEmpty(dictionaryTranslation)) {
            wordDictionaryTranslation.setText(R.string.tv_word_dictionary_no_translation);
        }
        if (!TextUtils.isEmpty(pronunciation.trim())) {
            definitionCache = pronunciation.trim();
            wordDictionaryCloseAction.setText(definitionCache);
            wordDictionaryCloseAction.setVisibility(View.VISIBLE);
        } else if (show) {
            definitionCache = "";
            wordDictionaryCloseAction.setText("");
            wordDictionaryCloseAction.setVisibility(View.GONE);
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

    public final void resumeExternalMedia(MediaSource2 externalMedia, StremioItemId content) {
        // Restores directly only when there is no content reference and no reconnect is needed.
        // Otherwise a background pairing check runs first.
        if (content == null && !externalMedia.isLocalStreamUrl()) {
            pendingStremioContent = null;
            restoreExternalMedia(externalMedia);
            return;
        }
        // Only one pairing check runs at a time. A repeated request just shows the reconnecting
        // message again.
        if (externalResumeInProgress) {
            showMessage(0L, getString(R.string.stremio_resume_reconnecting));
            return;
        }
        pendingStremioContent = content;
        externalResumeInProgress = true;
        showMessage(0L, getString(R.string.stremio_resume_reconnecting));
        networkExecutor.execute(
                new PairingCheckTask(this, externalMedia, 0));
    }

    public final void restoreExternalMedia(MediaSource2 externalMedia) {
        mainHandler.removeCallbacks(hideMessageTask);
        statusText.setVisibility(View.GONE);
        // When the same media key is already loaded, playback simply resumes without reloading.
        if (currentMedia != null && player != null && currentMedia.cacheKey.equals(externalMedia.cacheKey)) {
            resumePlayback();
            updatePlayPauseButton();
            reportRemoteState(true);
            Log.i("DualSubTvPlayer", "external_resume_applied mode=current");
            return;
        }
        // Progress for the outgoing media is saved before the player is released and currentMedia
        // is replaced.
        savePlaybackProgress();
        releasePlayer();
        currentMedia = externalMedia;
        readLocalLaunchIntent(null, externalMedia);
        catalogId = "";
        controlsLocked = false;
        menuOpen = false;
        resumeOnMenuExit = false;
        showPlayer();
        openMedia(externalMedia);
        // Only the first 8 characters of the key are logged, or fewer if the key is shorter.
        String keyPrefix = externalMedia.cacheKey;
        keyPrefix = keyPrefix.substring(0,
                Math.min(8, keyPrefix.length()));
        Log.i("DualSubTvPlayer", "external_resume_applied mode=restored media_key=" + keyPrefix);
    }

    /**
     * With no player this reports a pending seek. The target is cleared only once playback passes
     * it, and then the hold window until holdUntilMillis still applies.
     */
    public final boolean isSeekPending() {
        if (player == null) {
            return true;
        }
        if (lastBufferedMs != C.TIME_UNSET) {
            if (player.getCurrentPosition() <= lastBufferedMs) {
                return true;
            }
            lastBufferedMs = C.TIME_UNSET;
        }
        return SystemClock.elapsedRealtime() < holdUntilMillis;
    }

    public final void resumePlayback() {
        if (player == null) {
            return;
        }

        // The flag is cleared before prepare so repeated resume calls prepare only once. The
        // spinner replaces the status text while the player loads.
        if (playbackFailed) {
            playbackFailed = false;
            mainHandler.removeCallbacks(idleHintTask);
            statusText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            player.prepare();
        }

        // A locked control state resumes through resumePlaybackFromPause even if the player
        // reports it is playing.
        if (!player.isPlaying() || autoPauseHold.locked) {
            if (autoPauseHold.locked) {
                resumePlaybackFromPause();
            } else {
                // An ended stream restarts from 0, since resuming at the end would stop again at
                // once.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0L);
                }
                resumePlayer();
            }
            updatePlayPauseButton();
            reportRemoteState(true);
        }
    }

    /**
     * Recovery runs at most once, because recoveryAttempt is never reset here. forceRecovery skips
     * only the error-code filter, not these guards.
     */
    public final boolean tryRecoverPlayback(int errorCode, String reason, boolean forceRecovery) {
        if (player == null
                || currentMedia == null
                || !activityStarted
                || isRightPanelOpen
                || recoveryInProgress
                || recoveryAttempt >= 1) {
            return false;
        }
        boolean recoverableError = errorCode == PlaybackException.ERROR_CODE_TIMEOUT
                || errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED
                || errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                || errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                || errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
        if (!forceRecovery && !recoverableError) {
            return false;
        }
        recoveryAttempt++;
        recoveryInProgress = true;
        // This must be captured before pausing, so the retry knows whether the first frame had
        // been shown.
        recoveryStarted = !landingState.isPlaying;
        // The position is clamped so a negative reading is never stored as a resume point.
        lastCueEndMs = Math.max(0L, player.getCurrentPosition());
        recoveryReason = reason;
        // Clearing this stops resumePlayback from calling prepare while the recovery task is still
        // pending.
        playbackFailed = false;
        player.pause();
        loadingProgress.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(idleHintTask);
        statusText.setVisibility(View.GONE);
        analytics.logEvent(
            "tv_playback_recovery_started",
            Analytics.params(
                "event_result", "started",
                "recovery_reason", reason,
                "recovery_attempt", recoveryAttempt,
                "error_code", errorCode,
                "first_frame_rendered", landingState.isPlaying,
                "failure_stage", landingState.isPlaying ? "runtime" : "startup",
                "stream_source", describeSource(currentMedia)));
        // Removing any queued run first ensures only one recovery task is pending, 650 ms from
        // now.
        mainHandler.removeCallbacks(recoveryRetryTask);
        mainHandler.postDelayed(recoveryRetryTask, 650L);
        return true;
    }

    /**
     * A pending stream counts as a source even before currentMedia is set. Otherwise only a local
     * stream URL qualifies.
     */
    public final boolean hasStreamSource() {
        if (pendingStremioContent != null) {
            return true;
        }
        return currentMedia != null && currentMedia.isLocalStreamUrl();
    }

    public final boolean returnToStremio() {
        PendingIntent intent = notificationIntent;
        if (intent == null) {
            return false;
        }
        try {
            // On API 34 and above, the send passes an ActivityOptions bundle. Older versions use
            // the plain send.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptions activityOptions = ActivityOptions.makeBasic();
                androidx.media3.exoplayer.audio.m_2.v(activityOptions);
                intent.send(this, 0, null, null, null, null, activityOptions.toBundle());
            } else {
                intent.send();
            }
            Log.i(TAG, "stremio_recovery_return_requested");
            return true;
        } catch (PendingIntent.CanceledException | SecurityException error) {
            Log.w(TAG, "stremio_recovery_return_failed", error);
            return false;
        }
    }

    public final void linkLandingFocus() {
        if (contentRow == null) {
            return;
        }
        ((View) findViewById(R.id.landing_content_pages)).setVisibility(View.GONE);
        View historyTab = (View) contentRow.getTag();
        // With no history tab, the bottom tabs link straight up to the content tab and no card
        // grid is wired.
        if (historyTab == null) {
            landingContentTab.setNextFocusDownId(R.id.landing_content_catalog_button);
            int[] tabIds = {
                R.id.landing_content_catalog_button,
                R.id.landing_content_youtube_button,
                R.id.landing_content_local_button,
                R.id.landing_content_mobile_button,
                R.id.landing_open_stremio_button
            };
            for (int tabId : tabIds) {
                findViewById(tabId).setNextFocusUpId(R.id.landing_content_tab);
            }
            return;
        }

        // Tiles that carry an open action; the action view is kept in the tile's tag.
        java.util.ArrayList<View> cardOpens = new java.util.ArrayList<>();
        if (contentRow != null && contentRow.getChildCount() >= 2) {
            LinearLayout historyList = (LinearLayout) ((HorizontalScrollView)
                contentRow.getChildAt(1)).getChildAt(0);
            for (int pageIndex = 0; pageIndex < historyList.getChildCount(); pageIndex++) {
                LinearLayout page = (LinearLayout) historyList.getChildAt(pageIndex);
                // Child 0 of each page is skipped; only later children that carry an open action
                // become focus targets.
                for (int tileIndex = 1; tileIndex < page.getChildCount(); tileIndex++) {
                    View tile = page.getChildAt(tileIndex);
                    if (tile.getTag(R.id.recent_open) != null) {
                        cardOpens.add(tile);
                    }
                }
            }
        }
        // Left from the history tab stays on it, and right goes to the first card, or stays put
        // when there are none.
        historyTab.setNextFocusLeftId(historyTab.getId());
        historyTab.setNextFocusRightId(cardOpens.isEmpty()
            ? historyTab.getId()
            : ((View) cardOpens.get(0).getTag(R.id.recent_open)).getId());
        for (View tab : new View[]{historyTab}) {
            tab.setNextFocusUpId(R.id.landing_content_tab);
            tab.setNextFocusDownId(R.id.landing_content_catalog_button);
            tab.setOnKeyListener(new PlayerKeyListener(this, 2));
        }
        // Cards are arranged in columns of three: up/down moves within a column, left/right between columns.
        for (int cardIndex = 0; cardIndex < cardOpens.size(); cardIndex++) {
            View recentTab = (View) cardOpens.get(cardIndex).getTag(R.id.recent_open);
            int row = cardIndex % 3;
            int column = cardIndex / 3;
            int topId = row == 0
                ? R.id.landing_content_tab
                : ((View) cardOpens.get(cardIndex - 1).getTag(R.id.recent_open)).getId();
            recentTab.setNextFocusUpId(topId);
            // The last card of a column, or the last card overall, sends focus down to the mobile
            // button.
            int bottomId = row == 2 || cardIndex + 1 == cardOpens.size()
                ? R.id.landing_content_mobile_button
                : ((View) cardOpens.get(cardIndex + 1).getTag(R.id.recent_open)).getId();
            recentTab.setNextFocusDownId(bottomId);
            int leftId = column == 0
                ? historyTab.getId()
                : ((View) cardOpens.get(cardIndex - 3).getTag(R.id.recent_open)).getId();
            recentTab.setNextFocusLeftId(leftId);
            // In the last column, the right key keeps focus on the card itself.
            int rightIndex = (column + 1) * 3;
            int rightId = rightIndex < cardOpens.size()
                ? ((View) cardOpens.get(Math.min(rightIndex + row, cardOpens.size() - 1))
                .getTag(R.id.recent_open)).getId()
                : recentTab.getId();
            recentTab.setNextFocusRightId(rightId);
            recentTab.setOnKeyListener(new PlayerKeyListener(this, 2));
            recentTab.setOnFocusChangeListener(new FocusScrollListener(this, column, 3));
        }
        landingContentTab.setNextFocusDownId(historyTab.getId());
        int[] bottomTabs = {
            R.id.landing_content_catalog_button,
            R.id.landing_content_youtube_button,
            R.id.landing_content_local_button,
            R.id.landing_content_mobile_button,
            R.id.landing_open_stremio_button
        };
        for (int bottomTab : bottomTabs) {
            View tab = findViewById(bottomTab);
            tab.setNextFocusUpId(historyTab.getId());
            // The bottom tabs point down at themselves, so focus cannot leave the bottom row
            // downward.
            tab.setNextFocusDownId(tab.getId());
        }
    }

    /**
     * The landing sections, kept as ints: landingSection holds ordinal() + 1, and
     * CommonHelpers.landingSectionName/parseLandingSection map the names.
     */
    public enum LandingSection { CONTENT, YOUTUBE, LOCAL }

    /**
     * The YouTube recommendation filters, kept as ints 1..6 (ordinal() + 1), named by
     * CommonHelpers.youtubeFilterName/parseYoutubeFilter.
     */
    public enum YoutubeRecommendationFilter { ALL, SERIES, CREATORS, TRAILERS, DOCUMENTARIES, TALKS }

    /**
     * The process start-up work, as TvApplication schedules it: queued once per process on the
     * failure reporter's executor, for an activity started before the application did it.
     */
    public final void initStartupState() {
        synchronized (PlayerFailureReporter.class) {
            if (!PlayerFailureReporter.installed) {
                PlayerFailureReporter.installed = true;
                PlayerFailureReporter.executor.execute(new ContextTask(getApplicationContext(), 2));
            }
        }
    }

    /**
     * Moves the time label and the seek bar to positionMs at once, before the seek lands; the
     * 250 ms tick keeps them in step afterwards.
     */
    public final void updateSeekPosition(long positionMs) {
        long duration = player.getDuration();
        currentTimeText.setText(formatTime(positionMs));
        seekBar.setProgress(duration > 0 ? (int) Math.min(1000L, (positionMs * 1000) / duration) : 0);
    }

    /**
     * With no later cue known, auto-pause is armed afresh, so the next cue that arrives is
     * treated as a new one (the same reset a track change makes).
     */
    public final void armNextCueWait() {
        activeCueIndex = -1;
        lastBufferedMs = C.TIME_UNSET;
    }

    /**
     * Drops the timers bound to the old track's cues: the buffered cue and the demo's auto-pause
     * guide.
     */
    public final void clearPendingCueTimers() {
        cancelPendingCueTask();
        mainHandler.removeCallbacks(autoPauseResumeTask);
    }

    /**
     * After a subtitle track change the cue history of the old track is dropped, so cue
     * navigation works on the new track's cues.
     */
    public final void reloadSubtitles() {
        subtitleCues.clear();
    }

    /**
     * Turns the text track off; selectTrack turns it on again.
     */
    public final void disableSubtitles() {
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
        builder.clearOverridesOfType(3);
        builder.setTrackTypeDisabled(3, true);
        player.setTrackSelectionParameters(builder.build());
        hasCues = false;
        subtitleView.setCues(Collections.EMPTY_LIST);
    }

    /**
     * The periodic sync sends the current state to the paired phone.
     */
    public final void runPeriodicSync() {
        reportRemoteState(false);
    }

    /**
     * Puts the saved search query back into an empty search bar.
     */
    public final void refreshYoutubeSearchBar() {
        if (searchInput.getText().length() == 0 && !savedSearchQuery.isEmpty()) {
            searchInput.setText(savedSearchQuery);
        }
    }

    public final View firstFilterButton() {
        return filterAllButton;
    }

    public final void focusLibraryTab() {
        landingContentTab.requestFocus();
    }

    public final void focusYoutubeTab() {
        landingYouTubeTab.requestFocus();
    }

    /**
     * The selected landing tab is drawn at full alpha, the others dimmed as the word dialog's
     * inactive action is.
     */
    public final void updateTabButtons() {
        landingContentTab.setAlpha(landingContentTab.isSelected() ? 1.0f : 0.72f);
        landingYouTubeTab.setAlpha(landingYouTubeTab.isSelected() ? 1.0f : 0.72f);
        landingLocalTab.setAlpha(landingLocalTab.isSelected() ? 1.0f : 0.72f);
    }

    /**
     * The content tab shows its empty note while nothing has been played yet.
     */
    public final void refreshLibraryHeader() {
        landingContentEmpty.setVisibility(recentPlaybacks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Remembers the remote action and when it came, for the " action=... latency_ms=..." suffix
     * of the playback logs (buildActionLogSuffix).
     */
    public final void recordRemoteAction(String action) {
        cueText = action;
        lastCueAtMs = SystemClock.elapsedRealtime();
    }

    /**
     * New sync offsets apply from the next cue on: the cue buffered under the old offsets is
     * dropped.
     */
    public final void applyCueTiming() {
        cancelPendingCueTask();
    }

    /**
     * After a size dialog closes, the subtitle layout and the settings still open beneath show
     * the new size.
     */
    public final void onDialogClosed() {
        refreshSubtitleLayout();
        refreshSettingsDialog();
    }

    public final int currentSection() {
        return landingSection;
    }

    /**
     * Shows the settings dialog's entries again, for the tab just chosen (the settings tabs' action).
     */
    public final void reloadSection(int section) {
        refreshSettingsDialog();
    }
}
