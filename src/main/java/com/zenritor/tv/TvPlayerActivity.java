package com.zenritor.tv;

import app.translate.holder.SwitchableHolder;

import sync.SyncOffsets;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.q_2;
import androidx.fragment.app.f0_2;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import d.f_2;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.tv2.GenericDismissListener;
import app.tv2.TvPlayerTask;
import app.tv2.PairingPollConfig;
import app.tv2.ApiClient;
import app.tv2.TranslationSegment;
import app.tv2.DialogDismissClickListener;
import app.tv2.FlaggedTextPair;
import app.tv2.PlaybackWatchdogTask;
import app.tv2.StremioItemId;
import app.tv2.DialogShowListener;
import app.tv2.TitleParser;
import app.tv2.Analytics;
import app.tv2.LanRemoteServer;
import app.tv2.SourceChangeDetector;
import app.tv2.MediaSourceLoader;
import app.tv2.PlaybackSource;
import app.tv2.PlaybackMetrics;
import app.tv2.TvYouTubeSupport;
import app.tv2.LanguageCodes;
import app.tv2.TvMenuAction;
import app.tv2.StringListener;
import app.tv2.TrackOption;
import app.tv2.SubtitleCue;
import app.tv2.ParsedCue;
import app.tv2.ResultCallback;
import app.tv2.SubtitleParser;
import app.tv2.TvSessionState;

import callbacks.IndexedCallback;

import history.RecentHistory;

import thumbnails.ThumbnailCache;

import dialogs.DialogAction;

import app.playback.ExternalPlaybackStore;

public final class TvPlayerActivity extends q_2 {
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
    public View view1;
    public ImageView imageView1;
    public boolean flag1;
    public boolean flag2;
    public View view2;
    public ProgressBar progressBar1;
    public boolean flag3;
    public boolean flag4;
    public boolean flag5;
    public Button button1;
    public SeekBar seekBar;
    public long time1;
    public boolean flag6;
    public boolean flag7;
    public Button button2;
    public ImageButton imageButton1;
    public boolean flag8;
    public boolean flag9;
    public Button button3;
    public ImageButton imageButton2;
    public boolean flag10;
    public ImageButton imageButton3;
    public ImageButton imageButton4;
    public boolean flag11;
    public boolean flag12;
    public ImageButton imageButton5;
    public ImageButton imageButton6;
    public boolean flag13;
    public Button button4;
    public ImageButton imageButton7;
    public boolean flag14;
    public boolean flag15;
    public Button button5;
    public Button button6;
    public boolean flag16;
    public boolean flag17;
    public Button button7;
    public Button button8;
    public StremioItemId stremioItemId;
    public boolean flag18;
    public Button button9;
    public ExoPlayer player;
    public TranslationSegment translationSegment;
    public int number1;
    public Button button10;
    public MediaSession mediaSession;
    public Intent launchIntent;
    public int number2;
    public Button button11;
    public PlaybackSource playbackSource;
    public PairingPollConfig pairingPollConfig;
    public int number3;
    public EditText editText;
    public ExternalPlaybackStore externalPlaybackStore;
    public Dialog dialog;
    public long time2;
    public TextView textView1;
    public RecentHistory recentHistory;
    public AlertDialog alertDialog1;
    public int number4;
    public TextView textView2;
    public ThumbnailCache thumbnailCache;
    public AlertDialog alertDialog2;
    public TextView textView3;
    public TvSessionState sessionState;
    public GridLayout gridLayout;
    public TextView textView4;
    public SwitchableHolder switchableHolder;
    public int number5;
    public boolean flag19;
    public ProgressBar progressBar2;
    public androidx.emoji2.text.q_2 snapshot;
    public PendingIntent pendingIntent;
    public int number6;
    public LinearLayout layout1;
    public ApiClient apiClient;
    public int number7;
    public int number8;
    public int number9;
    public LinearLayout layout2;
    public LanRemoteServer lanRemoteServer;
    public long time3;
    public int number10;
    public int number11;
    public LinearLayout layout3;
    public MediaSourceLoader mediaSourceLoader;
    public boolean flag20;
    public boolean flag21;
    public LinearLayout layout4;
    public PlaybackMetrics playbackMetrics;
    public int number12;
    public boolean flag22;
    public View view3;
    public TitleParser titleParser;
    public long time4;
    public View view4;
    public Analytics analytics;
    public ImageView imageView2;
    public TvYouTubeSupport youTubeSupport;
    public int number13;
    public ImageView imageView3;
    public f_2 activeLauncher;
    public StringListener stringListener;
    public ImageView imageView4;
    public long time5;
    public ImageView imageView5;
    public boolean flag23;
    public boolean flag24;
    public PlayerView playerView;
    public TextView textView5;
    public boolean flag25;
    public SubtitleView subtitleView;
    public ObjectAnimator animator;
    public boolean flag26;
    public boolean flag27;
    public LinearLayout layout5;
    public View view5;
    public long time6;
    public boolean flag28;
    public LinearLayout layout6;
    public ImageView imageView6;
    public SourceChangeDetector sourceChangeDetector;
    public LinearLayout layout7;
    public TextView textView6;
    public boolean flag29;
    public LinearLayout layout8;
    public TextView textView7;
    public LinearLayout layout9;
    public TextView textView8;
    public int number14;
    public LinearLayout layout10;
    public TextView textView9;
    public int number15;
    public LinearLayout layout11;
    public TextView textView10;
    public int number16;
    public LinearLayout layout12;
    public TextView textView11;
    public int number17;
    public View view6;
    public LinearLayout layout13;
    public int number18;
    public long time7;
    public LinearLayout layout14;
    public LinearLayout layout15;
    public boolean audioAutoSelected;
    public boolean flag30;
    public LinearLayout layout16;
    public TextView textView12;
    public boolean subtitleAutoSelected;
    public LinearLayout layout17;
    public TextView textView13;
    public boolean flag31;
    public LinearLayout layout18;
    public TextView textView14;
    public boolean flag32;
    public LinearLayout layout19;
    public TextView textView15;
    public boolean flag33;
    public boolean restoreTracksPending;
    public int number19;
    public LinearLayout layout20;
    public TextView textView16;
    public int number20;
    public int number21;
    public int number22;
    public View view7;
    public TextView textView17;
    public boolean flag34;
    public int number23;
    public int number24;
    public LinearLayout layout21;
    public TextView textView18;
    public boolean flag35;
    public int number25;
    public int number26;
    public LinearLayout layout22;
    public TextView textView19;
    public long time8;
    public boolean flag36;
    public LinearLayout layout23;
    public TextView textView20;
    public boolean flag37;
    public boolean flag38;
    public LinearLayout layout24;
    public TextView textView21;
    public boolean flag39;
    public boolean flag40;
    public Button button12;
    public TextView textView22;
    public boolean flag41;
    public int number27;
    public String text1 = "";
    public final f_2 firstResultLauncher = j(new f0_2(2), new ResultCallback(this, 5));
    public final f_2 secondResultLauncher = j(new f0_2(2), new ResultCallback(this, 6));
    /**
     * Posts to this handler run on the UI thread, where views and the player may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each executor has a single thread, so the tasks submitted to it run one at a time in
     * submission order.
     */
    public final ExecutorService firstExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService secondExecutor = Executors.newSingleThreadExecutor();
    public final ArrayList list1 = new ArrayList<>();
    public final ArrayList list2 = new ArrayList<>();
    public final ArrayList list3 = new ArrayList<>();
    public final ArrayList list4 = new ArrayList<>();
    public final ArrayList list5 = new ArrayList<>();
    public final ArrayList list6 = new ArrayList<>();
    public final LinkedHashSet set1 = new LinkedHashSet<>();
    public final LinkedHashSet set2 = new LinkedHashSet<>();
    public final TvMenuAction menuAction = new TvMenuAction();
    public final DialogAction dialogAction = new DialogAction(19, false);
    public final ArrayList list7 = new ArrayList<>();
    public boolean flag42 = true;
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    public String recoveryReason = "none";
    /**
     * Starts as the media3 unset time (Long.MIN_VALUE + 1), not as the Long.MIN_VALUE sentinel
     * used by elapsedSince.
     */
    public long time9 = -9223372036854775807L;
    public long time10 = -1L;
    public long time11 = -1L;
    public String text2 = "";
    public String text3 = "";
    public String text4 = "";
    public int number28 = 1;
    public int number29 = 0;
    public int number30 = -1;
    public boolean flag43 = true;
    public String text5 = "";
    public FlaggedTextPair flaggedTextPair = FlaggedTextPair.EMPTY;
    public String text6 = "";
    public String text7 = "";
    public String text8 = "";
    public String text9 = "";
    public String text10 = "";
    public String text11 = "";
    public String text12 = "";
    public String text13 = "";
    public String text14 = "";
    /**
     * Defaults are "auto" for the source and "en" for the target; both are accepted as they are by
     * normalizeLanguage.
     */
    public String savedSourceLanguage = "auto";
    public String savedTargetLanguage = "en";
    public String text15 = "";
    public String text16 = "";
    public String text17 = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public String text18 = "";
    public String text19 = "";
    public String savedStateKey = "";
    public String text20 = "";
    public String mediaMimeType = "video/mp4";
    public String text21 = "";
    public String text22 = "";
    public String text23 = "";
    public int savedAudioTrackIndex = -1;
    public int savedSubtitleTrackIndex = -1;
    public float playbackSpeed = 1.0F;
    public long time12 = Long.MIN_VALUE;
    public boolean flag44 = false;
    public int number31 = 1;
    public int number32 = -1;
    public long time13 = Long.MIN_VALUE;
    public long time14 = -9223372036854775807L;
    public int number33 = -1;
    public long time15 = Long.MIN_VALUE;
    public long time16 = Long.MIN_VALUE;
    public long time17 = -9223372036854775807L;
    public String text24 = "";
    public long time18 = Long.MIN_VALUE;
    public int number34 = 0;
    public long time19 = Long.MIN_VALUE;
    public String text25 = "";
    public long time20 = Long.MIN_VALUE;
    public long time21 = Long.MIN_VALUE;
    public long time22 = Long.MIN_VALUE;
    public long time23 = Long.MIN_VALUE;
    public long time24 = Long.MIN_VALUE;
    public long time25 = Long.MIN_VALUE;
    public final long createdAtMs = SystemClock.elapsedRealtime();
    public long time26 = Long.MIN_VALUE;
    public final LinkedHashSet set3 = new LinkedHashSet<>();
    public long time27 = Long.MIN_VALUE;
    public String text26 = "";
    public String text27 = "";
    public ArrayList list8 = new ArrayList<>();
    public androidx.emoji2.text.q_2 currentSnapshot;
    public String text28;
    public int number35;
    public String text29;
    public String text30;
    public String text31;
    public String text32;
    public String text33;
    public String text34;
    public int number36;
    public final PlaybackWatchdogTask watchdogTask0;
    public final TvPlayerTask task4;
    public final TvPlayerTask task5;
    public final TvPlayerTask task6;
    public final IndexedCallback indexedCallback;
    public final PlaybackWatchdogTask watchdogTask1;
    public final TvPlayerTask task7;
    public final TvPlayerTask task8;
    public final TvPlayerTask task9;
    public final TvPlayerTask task10;
    public final TvPlayerTask task11;
    public final TvPlayerTask task0;
    public final TvPlayerTask task1;
    public final TvPlayerTask task2;
    public final TvPlayerTask task3;
    public long time28;

    public TvPlayerActivity() {
        List emptyList;
        // The empty snapshot uses the same shared immutable empty list for both list arguments.
        currentSnapshot = new androidx.emoji2.text.q_2(0L, emptyList = Collections.EMPTY_LIST, emptyList);
        text28 = "";
        number35 = 1;
        text29 = "";
        text30 = "";
        text31 = "";
        text32 = "";
        text33 = "";
        text34 = "";
        number36 = 1;
        // The tasks are built once per activity and bound to it, so the same instance can be
        // posted and later removed from mainHandler.
        watchdogTask0 = new PlaybackWatchdogTask(this, 0);
        task4 = new TvPlayerTask(this, 4);
        task5 = new TvPlayerTask(this, 5);
        task6 = new TvPlayerTask(this, 6);
        indexedCallback = new IndexedCallback(3);
        watchdogTask1 = new PlaybackWatchdogTask(this, 1);
        task7 = new TvPlayerTask(this, 7);
        task8 = new TvPlayerTask(this, 8);
        task9 = new TvPlayerTask(this, 9);
        task10 = new TvPlayerTask(this, 10);
        task11 = new TvPlayerTask(this, 11);
        task0 = new TvPlayerTask(this, 0);
        task1 = new TvPlayerTask(this, 1);
        task2 = new TvPlayerTask(this, 2);
        task3 = new TvPlayerTask(this, 3);
        time28 = Long.MIN_VALUE;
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
    public static boolean isSourceReachable(PlaybackSource source) {
        Uri uri = source.uri;
        String host = uri.getHost();
        int port = uri.getPort();
        // Only local-server URIs with an explicit port are probed; everything else reports
        // unreachable without a connection. The connect blocks for up to 200 ms. Android does not
        // allow socket I/O on the main thread, and any exception, including that one, yields
        // false.
        if (host != null && port > 0 && PlaybackSource.isLocalServerUri(uri)) {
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
        ArrayList parsed = SubtitleParser.parse(content, format);
        int size = parsed.size();
        int index = 0;
        while (index < size) {
            Object item = parsed.get(index);
            index++;
            ParsedCue cue = (ParsedCue) item;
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
        if (durationMs > 0L && durationMs != -9223372036854775807L) {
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
        Dialog dialog = new Dialog(activity, R.style.Theme_DualSubTv_Dialog);
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_tv_remote_guide);
        View closeButton = (ImageButton) dialog.findViewById(R.id.remote_guide_close);
        closeButton.setOnClickListener(new DialogDismissClickListener(dialog, 1));
        dialog.setOnShowListener(new DialogShowListener(closeButton, 1));
        dialog.setOnDismissListener(new GenericDismissListener(1, activity));
        dialog.show();
        activity.sizeDialog(dialog, 0.82F);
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
            ArrayList audioOptions = activity.trackOptions(tracks, 1);
            int audioIndex = activity.savedAudioTrackIndex;
            boolean changed;
            // The saved index is applied only while it is within the current option list. An index
            // saved against a different track layout is silently skipped.
            if (audioIndex >= 0 && audioIndex < audioOptions.size()) {
                activity.audioAutoSelected = true;
                activity.selectTrack((TrackOption) audioOptions.get(activity.savedAudioTrackIndex), 1, false);
                changed = true;
            } else {
                changed = false;
            }
            // When external subtitles exist, the saved embedded subtitle index is ignored.
            // subtitleAutoSelected is still set, so automatic subtitle selection does not override
            // them later.
            if (!activity.playbackSource.externalSubtitles.isEmpty()) {
                activity.subtitleAutoSelected = true;
                return changed;
            }
            ArrayList textOptions = activity.trackOptions(tracks, 3);
            int subtitleIndex = activity.savedSubtitleTrackIndex;
            if (subtitleIndex >= 0 && subtitleIndex < textOptions.size()) {
                activity.subtitleAutoSelected = true;
                activity.selectTrack((TrackOption) textOptions.get(activity.savedSubtitleTrackIndex), 3, false);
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
            ArrayList audioOptions = activity.trackOptions(tracks, 1);
            // With no audio options yet, the flag stays false so a later Tracks update can try
            // again. It gives up only once the player reports STATE_READY (3) and still has no
            // audio.
            if (audioOptions.isEmpty()) {
                Player player = activity.player;
                if (player != null && player.getPlaybackState() == 3) {
                    activity.audioAutoSelected = true;
                    return false;
                }
            } else {
                // The flag is set before scoring. If no track matches the study language, there is
                // no retry on later track changes.
                activity.audioAutoSelected = true;
                int size = audioOptions.size();
                TrackOption best = null;
                int bestScore = Integer.MIN_VALUE;
                int index = 0;
                while (index < size) {
                    Object item = audioOptions.get(index);
                    index++;
                    TrackOption option = (TrackOption) item;
                    // Only tracks in the study language are candidates; all other tracks are
                    // skipped before scoring.
                    if (!LanguageCodes.sameLanguage(option.language, activity.studyLanguage)) {
                        continue;
                    }
                    String label = option.label.toLowerCase(Locale.ROOT);
                    int score;
                    // Scores: selected +20, default flag (C.SELECTION_FLAG_DEFAULT, bit 1) +10,
                    // "commentary" -500, "descriptive"/"audio description" -100. A selected
                    // default commentary track scores -470 and loses to a plain unselected track
                    // at 0. On equal scores the first track in order wins.
                    if (option.selected) {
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
                boolean alreadySelected = best.selected;
                Log.i("DualSubTvPlayer",
                        "audio_auto_selection label=" + best.label + " language=" + best.language + " study_language="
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
}
