package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.q_2;
import androidx.fragment.app.f0_2;
import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;
import com.zenritor.R;

import launch.ResultLauncher;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.util.CommonHelpers;
import app.tv2.ApiClient;
import app.tv2.UiTask;
import app.tv2.StremioItemId;
import app.tv2.DialogShowListener;
import tvcore.QueueItem;
import tvcore.SubtitleVisibility;
import app.tv2.SourceChangeDetector;
import tvcore.TvMediaPlayback;
import app.tv2.TvItem;
import app.tv2.ArtworkLoader;
import app.tv2.TvYouTubeSupport;
import app.tv2.StringListener;
import app.tv2.SintelTranslations;
import app.tv2.FocusColorListener;
import app.tv2.DelayedDismissClickListener;
import app.tv2.DialogDismissListener;
import app.tv2.TvPlayerHandler;
import app.tv2.ValueMatchPredicate;
import app.tv2.TvApiCall;

import org.json.JSONArray;
import org.json.JSONObject;

import words.SavedWordsClient;

import app.playback.ExternalPlaybackStore;

public final class TvPlayerActivity extends q_2 {
    private static final String TAG = "DualSubTvPlayer";
    private static final String APP_VERSION = "1.0.291-tv";
    private static final long REMOTE_STATE_THROTTLE_MS = 2000L;

    public boolean hasSavedPairing;
    public StremioItemId pendingStremioContent;
    public ExoPlayer player;
    public TvMediaPlayback currentMedia;
    public EditText searchInput;
    public ExternalPlaybackStore settingsStore;
    public SavedWordsClient wordsClient;
    public androidx.emoji2.text.q_2 authSession;
    public ApiClient apiClient;
    public SourceChangeDetector sourceChangeDetector;
    public boolean contentStarted;
    public LinearLayout queueRow;
    public ArtworkLoader artworkLoader;
    public boolean textInputActive;
    public View spinnerView;
    public QueueItem pendingQueueItem;
    public long lastSavedWordCueStartMs;
    public ImageView downArrowView;
    public boolean translationPending;
    public TextView centerLabel;
    public ObjectAnimator fadeAnimator;
    public LinearLayout searchPanel;
    public View guidedCoachView;
    public ImageView guidedCoachIcon;
    public SubtitleVisibility subtitleVisibility;
    public TextView guidedCoachTitle;
    public boolean autoPauseEnabled;
    public TextView guidedCoachMessage;
    public TextView videoTitleText;
    public int landingPageIndex;
    public View overlayView;
    public long stateRevision;
    public TextView durationText;
    public boolean channelMode;
    public boolean hasMore;
    public int focusedItemIndex;
    public boolean sourceSlow;
    public TextView attributionText;
    public final ResultLauncher permissionLauncher = j(new f0_2(2), new TvPlayerHandler(this, 6));
    public final ArrayList searchResults = new ArrayList<>();
    public final LinkedHashSet selectedWords = new LinkedHashSet<>();
    public final LinkedHashSet savedWords = new LinkedHashSet<>();
    public final ArrayList wordTokens = new ArrayList<>();
    public long cueStartMs = C.TIME_UNSET;
    public String cueSourceText = "";
    public String cueTranslatedText = "";
    public int wordMode = 1;
    public int selectedWordIndex = -1;
    public boolean wordSaveFocused = true;
    public String wordModeCueText = "";
    public String selectedWord = "";
    public String dictionaryTranslation = "";
    public String dictionaryDefinition = "";
    public String lastSavedWord = "";
    public String lastWordSaveRequestId = "";
    public String lastSavedWordTranslation = "";
    public String lastSavedWordDefinition = "";
    public String lastSavedWordContextSentence = "";
    public String lastSavedWordContextTranslation = "";
    public String lastSavedWordSourceLanguage = "auto";
    public String lastSavedWordTargetLanguage = "en";
    public String lastSavedWordVideoId = "";
    public String sessionId = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String pendingQuery = "";
    public String mediaUrl = "";
    public String episodeTitle = "";
    public String localMediaRequestId = "";
    public String localMediaRequestMode = "";
    public String localMediaRequestKey = "";
    public int retryCount = 0;
    public long lastRemoteStateMs = Long.MIN_VALUE;
    public long firstCueLatencyStart = Long.MIN_VALUE;
    public ArrayList savedWordEntries = new ArrayList<>();
    public int landingSection;

    public final void removeWordFromQueue(String word) {
        // A word with no matching server entry is removed only locally and never reaches the
        // client. Otherwise a missing client, session or empty token returns silently with nothing
        // removed.
        if (savedWordEntries.stream().noneMatch(new ValueMatchPredicate(word, 0))) {
            removeLocalWord(word);
            refreshHistoryRow();
            return;
        }
        if (wordsClient == null) return;
        androidx.emoji2.text.q_2 session = authSession;
        if (session == null) return;
        String token = session.z();
        if (TextUtils.isEmpty(token)) return;
        // Keep the previous list so the removal can be handled once the request completes.
        ArrayList previous = new ArrayList<>(savedWordEntries);
        // The entry is dropped before the request is made, so the list changes at once. The
        // history row is redrawn now only while the search panel is visible.
        savedWordEntries.removeIf(new ValueMatchPredicate(word, 1));
        if (searchPanel.getVisibility() == View.VISIBLE) refreshHistoryRow();
        SavedWordsClient client = wordsClient;
        androidx.media3.exoplayer.hls.a_2 onDone = new androidx.media3.exoplayer.hls.a_2(this, previous, word, 10);
        client.submit(onDone, new TvApiCall(client, word, token, 1));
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
        if (guidedCoachView == null) return;
        showDirectionHint(direction);
        if ("OK".equals(direction)) {
            guidedCoachIcon.setImageResource(R.drawable.ic_tv_settings);
            guidedCoachIcon.setRotation(0f);
        } else {
            guidedCoachIcon.setImageResource(R.drawable.ic_tv_remote_direction_key);
            // Rotation is clockwise from the unrotated key: → 90°, ↓ 180°, ← 270°. Any other
            // direction, including ↑, stays at 0°.
            guidedCoachIcon.setRotation("→".equals(direction) ? 90f
                    : "↓".equals(direction) ? 180f : "←".equals(direction) ? 270f : 0f);
        }
        guidedCoachTitle.setText(title);
        guidedCoachMessage.setText(message);
        View attribution = attributionText;
        if (attribution != null) attribution.setVisibility(View.GONE);
        // A running animation is cancelled first so it cannot fight the new fade-in.
        guidedCoachView.animate().cancel();
        // The entrance offset applies only when the hint was hidden. A visible hint animates from
        // its current alpha and position.
        if (guidedCoachView.getVisibility() != View.VISIBLE) {
            guidedCoachView.setAlpha(0f);
            guidedCoachView.setTranslationY(-12f);
            guidedCoachView.setVisibility(View.VISIBLE);
        }
        guidedCoachView.animate().alpha(1f).translationY(0f)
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
        if (!hasSavedPairing || apiClient == null || authSession == null
                || sessionId.isEmpty()) return;
        String token = authSession.z();
        if (token == null) return;
        long now = SystemClock.elapsedRealtime();
        // Unforced updates are throttled.
        if (!force && lastRemoteStateMs != Long.MIN_VALUE
                && now - lastRemoteStateMs < REMOTE_STATE_THROTTLE_MS) return;
        // The timestamp is taken before the state is built. A build that throws below still counts
        // toward the throttle window.
        lastRemoteStateMs = now;
        try {
            TvMediaPlayback current;
            // Choice of resume reference: with nothing loaded, the last external entry is used. A
            // loaded playable uri with no mediaUrl uses the current media. Otherwise it is null,
            // which sends resumeAvailable false and an empty playbackReferenceId.
            if (currentMedia == null) {
                current = settingsStore.getLastExternalEntry(System.currentTimeMillis(), false);
            } else if (mediaUrl.isEmpty() && TvMediaPlayback.isPlayable(currentMedia.uri)) {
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
                    : Math.max(0L, ((SharedPreferences) settingsStore.target).getLong("duration_" + current.cacheKey, 0L));
            String title = pendingStremioContent != null && !pendingStremioContent.name.isEmpty()
                    ? pendingStremioContent.name
                    : currentMedia != null ? currentMedia.title
                    : current == null ? "" : current.title;
            JSONObject state = new JSONObject()
                    .put("sessionId", sessionId)
                    .put("appVersion", APP_VERSION)
                    .put("mediaTitle", title)
                    .put("sourceText", cueSourceText)
                    .put("translatedText", cueTranslatedText)
                    .put("sourceLanguage", sourceLanguage)
                    .put("targetLanguage", targetLanguage)
                    .put("cueStartMs", Math.max(0L, cueStartMs == C.TIME_UNSET ? 0L : cueStartMs))
                    .put("positionMs", position)
                    .put("durationMs", duration)
                    .put("isPlaying", player != null && player.isPlaying())
                    .put("sourceVisible", subtitleVisibility.sourceVisible)
                    .put("translationVisible", subtitleVisibility.translationVisible)
                    .put("configuredSourceVisible", subtitleVisibility.configuredSourceVisible)
                    .put("configuredTranslationVisible", subtitleVisibility.configuredTranslationVisible)
                    .put("translationPending", translationPending)
                    .put("autoPauseEnabled", autoPauseEnabled)
                    .put("wordMode", CommonHelpers.playerModeName(wordMode).toLowerCase(Locale.US))
                    .put("wordModeCueText", wordMode == 1 ? "" : wordModeCueText)
                    .put("selectedWord", wordMode == 1 ? "" : selectedWord)
                    .put("selectedWordIndex", selectedWordIndex)
                    .put("selectedWordCount", wordTokens.size())
                    .put("wordDictionarySaveFocused", wordSaveFocused)
                    .put("wordDictionaryTranslation", dictionaryTranslation)
                    .put("wordDictionaryDefinition", dictionaryDefinition)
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
                    .put("audioTracks", player == null ? new JSONArray() : buildTrackJson(C.TRACK_TYPE_AUDIO))
                    .put("subtitleTracks", player == null ? new JSONArray() : buildTrackJson(C.TRACK_TYPE_TEXT))
                    .put("resumeAvailable", current != null)
                    .put("playbackReferenceId", current == null ? "" : current.cacheKey)
                    .put("sourceSlow", sourceSlow)
                    .put("textInputMode", textInputActive
                            && searchPanel.getVisibility() == View.VISIBLE && landingSection == 2
                            ? "youtube_search" : "")
                    .put("textInputValue", textInputActive && searchInput.getText() != null
                            ? searchInput.getText().toString() : "")
                    .put("localMediaRequestId", localMediaRequestId)
                    .put("localMediaRequestMode", localMediaRequestMode)
                    .put("localMediaRequestKey", localMediaRequestKey)
                    .put("revision", ++stateRevision);
            if (pendingStremioContent != null) {
                state.put("contentType", pendingStremioContent.type)
                        .put("contentMetaId", pendingStremioContent.id)
                        .put("contentVideoId", pendingStremioContent.extra);
            }
            putLanControl(state);
            ApiClient targetClient = apiClient;
            // Token, pending state and the scheduled flag change together under the client's lock.
            // A state not yet sent is overwritten rather than queued, and the executor gets at
            // most one new task per call.
            synchronized (targetClient.lock) {
                targetClient.token = token;
                targetClient.pendingState = state;
                // A send is already scheduled; it picks up the latest state.
                if (targetClient.sendScheduled) {
                    return;
                }
                targetClient.sendScheduled = true;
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
            List languages = SintelTranslations.languages;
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
                    if (SintelTranslations.tracks.get(SintelTranslations.normalizeLanguage(languageTag)) != null) {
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
}
