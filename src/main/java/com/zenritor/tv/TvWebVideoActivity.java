/*
 * Hosts the YouTube site in a full-screen WebView driven by a TV remote, and adds a study mode on
 * watch pages with its own subtitle lines, top and bottom control bars and a settings grid.
 * onCreate builds the views and loads the JavaScript assets. Commands reach the page through
 * sendCommand, which wraps the study playback script with buildSubtitleScript. updateOverlay
 * redraws the overlay from playerState and the subtitle text fields. dispatchKeyEvent sends remote
 * keys to those commands, to the page's navigation script or to normal view focus. The destroyed
 * flag and pauseGeneration are shared guards: one stops page calls after teardown, the other marks
 * work started before a pause.
 */
package com.zenritor.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.b0_2;

import com.zenritor.R;

import ui.TextSizeCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import tvsupport.UrlEditorActionListener;
import app.tv2.StringArrayFactory;
import app.tv2.SeekBarListener;
import app.tv2.SubtitleOptionClickListener;
import app.tv2.ActionClickListener;
import app.tv2.WebVideoUrlFunction;
import app.tv2.GridItemClickListener;
import app.tv2.DpadKeyListener;
import app.tv2.PauseOnFocusListener;
import app.tv2.WebChromeHandler;
import app.tv2.VideoWebViewClient;
import app.tv2.SubtitleTranslator;
import app.tv2.Analytics;
import app.tv2.SourceChangeDetector;
import app.tv2.TvSettingsHelper;
import app.tv2.TvYouTubeSupport;
import app.tv2.LanguageCache;
import app.tv2.PlaybackTiming;
import app.tv2.TvWebVideoControlClickListener;
import app.tv2.KeyboardFocusCallback;
import app.tv2.DialogDismissListener;
import app.tv2.DialogOkClickListener;
import app.tv2.SettingsDialogTask;
import app.tv2.CancelHandler;
import app.tv2.ScriptResultCallback;

import features.FeatureFlags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import webview.WebViewSupport;

import app.playback.ExternalPlaybackStore;

public final class TvWebVideoActivity extends ComponentActivity {
    /**
     * Order matters: showLanguageDialog builds its list items from this array in this same order.
     */
    public static final String[] supportedLanguages = new String[]{"en", "es", "fr", "de", "it", "pt", "ru", "zh", "ja", "ko", "ar", "hi", "tr", "vi", "pl", "nl", "sv", "no", "da", "fi", "el", "he", "id", "th", "uk", "fa", "bn", "ms", "cs", "ro", "hu"};
    /**
     * Set by pauseForMenu when the video was playing as the menu opened; handleBack plays again
     * only when it is true, and leaving study mode clears it.
     */
    public boolean playOnResume;
    public boolean loaded;
    public long loadCount;
    public long loadStartedAt;
    public WebView webView;
    /**
     * Incremented on every onPause; the navigation and audio callbacks are given its value at the
     * moment they are created.
     */
    public int pauseGeneration;
    public FrameLayout rootLayout;
    public LinearLayout topChrome;
    public boolean pendingCaptionLoad;
    public LinearLayout bottomChrome;
    public long lastSeekTime;
    public LinearLayout subtitleStack;
    /**
     * elapsedRealtime of the last remote activity; updateOverlay keeps the chrome up while it is
     * under 5000 ms old, and handleBack and dispatchKeyEvent set it 5000 ms back to hide the
     * chrome at once.
     */
    public long lastInteractionTime;
    public LinearLayout toolbar;
    /**
     * The choice dialog most recently built; showDialog shows whatever it holds, and while it is
     * non-null updateOverlay keeps the study chrome visible.
     */
    public AlertDialog dialog;
    public TextView sourceSubtitleView;
    public TextView translatedSubtitleView;
    public TextView statusView;
    public TextView currentTimeView;
    public EditText urlInput;
    public ImageButton playButton;
    public Button siteButton;
    public TextView titleView;
    public TextView durationView;
    public SeekBar seekBar;
    public boolean seeking;
    /**
     * Non-null while the settings grid is open; refreshSettingsMenu and addSettingRow work on it,
     * and it also keeps the chrome visible.
     */
    public Dialog settingsDialog;
    public androidx.emoji2.text.q_2 localeProvider;
    public ExternalPlaybackStore preferences;
    public SourceChangeDetector subtitleState;
    public SubtitleTranslator webTracker;
    public SubtitleTranslator dictionaryTracker;
    public Analytics analytics;
    public String captionScript;
    public String captionContextScript;
    public String studyPlaybackScript;
    public String portraitWatchScript;
    public String applyStudySettingsScript;
    public String gameStudyStateScript;
    public String navigationScript;
    public String audioScript;
    public String subtitleLanguage;
    public String translationLanguage;
    public boolean resumed;
    public boolean studyActive;
    public boolean destroyed;
    public boolean menuPaused;
    /**
     * Both SettingsDialogTask runnables are posted to this main-thread handler, and onDestroy
     * clears everything queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String sourceSubtitleText = "";
    public String translatedSubtitleText = "";
    public String currentTimeText = "";
    public String lastTrackText = "";
    public String lastVideoId = "";
    public String sourceLanguage = "en";
    /**
     * Emptied on each new page; an empty array together with no source text makes
     * refreshSettingsMenu offer a caption retry row.
     */
    public JSONArray subtitleTracks = new JSONArray();
    /**
     * Latest player snapshot, read through the keys paused, time, duration, muted and repeat; a
     * fresh empty object makes paused default to true.
     */
    public JSONObject playerState = new JSONObject();
    public final PlaybackTiming sequence = new PlaybackTiming();
    public final LanguageCache commandGate = new LanguageCache(0);
    public final LinkedHashMap<String, String> requestCache = new LinkedHashMap<>();
    /**
     * Two runnables of one class, told apart by the index: progressTask is posted by
     * scheduleProgressUpdate and onResume, hideChromeTask by showChrome.
     */
    public final SettingsDialogTask progressTask = new SettingsDialogTask(this, 0);
    public final SettingsDialogTask hideChromeTask = new SettingsDialogTask(this, 1);

    /**
     * Truncates to whole seconds and clamps negatives to 0 before splitting into minutes and
     * seconds: 125.7 gives "2:05", -3 gives "0:00", and hours are not split out, so 3700 gives
     * "61:40". A missing value read as NaN also casts to 0.
     */
    public static String formatTime(double d) {
        int seconds = (int) Math.max(0.0d, d);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    // Reads the start time from a caption key of the form "...:start:end".
    public static long parseTimeMillis(String str) {
        // Keys that start with "observed:" give -1, as do null, a key with fewer than two colons,
        // and a non-numeric field. Example: "id:12.5:15" takes the text between the last two
        // colons, "12.5", and returns 12500.
        if (str != null && !str.startsWith("observed:")) {
            int lastIndexOf = str.lastIndexOf(':');
            int start = lastIndexOf < 0 ? -1 : str.lastIndexOf(':', lastIndexOf - 1);
            if (start >= 0) {
                try {
                    return Math.round(Double.parseDouble(str.substring(start + 1, lastIndexOf)) * 1000.0d);
                } catch (NumberFormatException e) {
                    return -1L;
                }
            }
        }
        return -1L;
    }

    /**
     * A page result that is a JSON string holding object text is unwrapped and parsed a second
     * time. Any other value type, or any parse error, gives an empty object, never null.
     */
    public static JSONObject parseJsonObject(String str) {
        try {
            Object nextValue = new JSONTokener(str).nextValue();
            if (nextValue instanceof String)
                return new JSONObject((String) nextValue);
            if (nextValue instanceof JSONObject)
                return (JSONObject) nextValue;
        } catch (Exception unused) {
        }
        return new JSONObject();
    }

    public final void rememberLastPage(String str) {
        // Only embeddable YouTube URLs are stored, and an unchanged value is skipped so no write
        // is made; onCreate reads the same last_page key from these activity-private preferences.
        if ((TvYouTubeSupport.isEmbeddableYouTubeUrl(str) == false) || (str.equals(getPreferences(0).getString("last_page", "")) != false)) {
            return;
        }
        getPreferences(0).edit().putString("last_page", str).apply();
    }

    public final void updateOverlay() {
        // Does nothing after teardown or before onCreate has found the subtitle views; the other
        // views used below are found in the same step of onCreate.
        if ((destroyed == false) && (sourceSubtitleView != null)) {
            sourceSubtitleView.setText(sourceSubtitleText);
            SharedPreferences prefs = (SharedPreferences) preferences.preferences;
            // The saved color index is clamped before it indexes the color table; the defaults are
            // 0 for the source line and 2 for the translation.
            int sourceColor = TvSettingsHelper.clampSubtitleIndex(prefs.getInt("source_subtitle_color", 0));
            sourceSubtitleView.setTextColor(TvSettingsHelper.subtitleColorValues[TvSettingsHelper.clampSubtitleIndex(sourceColor)]);
            sourceSubtitleView.setTextSize(preferences.getSourceSubtitleSize());
            translatedSubtitleView.setText(translatedSubtitleText);
            translatedSubtitleView.setTextColor(TvSettingsHelper.subtitleColorValues[TvSettingsHelper.clampSubtitleIndex(TvSettingsHelper.clampSubtitleIndex(((SharedPreferences) preferences.preferences).getInt("translation_subtitle_color", 2)))]);
            translatedSubtitleView.setTextSize(preferences.getTranslationSubtitleSize());
            TextSizeCompat.applyTextSize(sourceSubtitleView, preferences.getSourceSubtitleSize());
            TextSizeCompat.applyTextSize(translatedSubtitleView, preferences.getTranslationSubtitleSize());
            // A subtitle line shows only in study mode, with its toggle on in subtitleState and
            // with non-empty text; the translation is also hidden when source and target languages
            // match. 8 is View.GONE.
            sourceSubtitleView.setVisibility((studyActive == false) || (subtitleState.lastPrimaryState == false) || (sourceSubtitleText.isEmpty() != false) ? 8 : 0);
            translatedSubtitleView.setVisibility((studyActive == false) || (subtitleState.lastSecondaryState == false) || (translatedSubtitleText.isEmpty() != false) || (TvYouTubeSupport.languagesMatch(sourceLanguage, translationLanguage) != false) ? 8 : 0);
            // A missing paused key counts as paused, so the play icon shows until the page reports
            // otherwise.
            boolean optBoolean = playerState.optBoolean("paused", true);
            playButton.setImageResource(optBoolean ? R.drawable.ic_tv_play : R.drawable.ic_tv_pause);
            playButton.setSelected(!optBoolean);
            currentTimeView.setText(formatTime(playerState.optDouble("time")));
            durationView.setText(formatTime(playerState.optDouble("duration")));
            // Progress is time*1000 over duration, with duration floored at 1 so it never divides
            // by zero: 30 s of 120 s gives 250. It is left alone while the user drags.
            if (seeking == false)
                seekBar.setProgress((int) ((playerState.optDouble("time") * 1000.0d) / Math.max(1.0d, playerState.optDouble("duration"))));
            // Chrome stays up while the menu is paused, either dialog exists, the user is seeking,
            // or input came within the last 5000 ms, the same delay hideChromeTask is posted with.
            boolean a = menuPaused != false || (dialog != null) || (settingsDialog != null) || (seeking != false) || (SystemClock.elapsedRealtime() - lastInteractionTime < 5000L) ? true : false;
            // Whether the top bar showed before this pass, so focus goes back to the WebView only
            // on the pass that hides it.
            boolean a1 = topChrome.getVisibility() == View.VISIBLE ? true : false;
            topChrome.setVisibility(studyActive == false || (a == false) ? 8 : 0);
            bottomChrome.setVisibility((studyActive != false) && (a != false) ? 0 : 8);
            if ((studyActive != false) && (a == false) && (a1 != false))
                webView.requestFocus();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subtitleStack.getLayoutParams();
            // The subtitles sit 126 dp up while the bottom bar shows and drop to 20 dp when it
            // hides.
            layoutParams.bottomMargin = dp(a != false ? 126 : 20);
            subtitleStack.setLayoutParams(layoutParams);
            for (TextView textView : new TextView[]{sourceSubtitleView, translatedSubtitleView}) {
                // The opacity percent becomes an alpha byte over black: 50 gives round(127.5) =
                // 128, shifted into the top 8 bits as 0x80000000.
                textView.setBackgroundColor(Math.round(preferences.getSubtitleBackgroundOpacity() * 2.55f) << 24);
            }
        }
    }

    public final void refreshSettingsMenu() {
        // Rows are rebuilt from scratch on every call, so it must run again after any change that
        // alters a row's value; it does nothing while no settings dialog is open.
        if (settingsDialog == null)
            return;
        ((GridLayout) settingsDialog.findViewById(R.id.settings_grid)).removeAllViews();
        Object tag = settingsDialog.findViewById(R.id.video_settings_tabs).getTag();
        // The chosen tab is kept in the tabs view's tag, and a missing or non-integer tag means
        // tab 0. Tab 0 lists playback rows, tab 1 source subtitle rows, and any other value falls
        // through to translation rows.
        int tab = tag instanceof Integer ? (Integer) tag : 0;
        String string = getString(R.string.enabled);
        String string2 = getString(R.string.disabled);
        if (tab == 0) {
            addSettingRow(R.string.setting_audio, getString(playerState.optBoolean("muted") ? R.string.web_unmute : R.string.web_mute), new SettingsDialogTask(this, 4));
            addSettingRow(R.string.setting_auto_pause, ((SharedPreferences) preferences.preferences).getBoolean("auto_pause", false) ? string : string2, new SettingsDialogTask(this, 11));
            addSettingRow(R.string.setting_remote_guide, "", new SettingsDialogTask(this, 12));
            addSettingRow(R.string.web_words, "", new SettingsDialogTask(this, 13));
            addSettingRow(R.string.web_reload, "", new SettingsDialogTask(this, 14));
            addSettingRow(R.string.web_site, "", new SettingsDialogTask(this, 15));
            return;
        }
        String[] sizeLabels = TvYouTubeSupport.sizeLabels;
        if (tab == 1) {
            addSettingRow(R.string.setting_subtitle_track, displayLanguageName(subtitleLanguage), new SettingsDialogTask(this, 16));
            // The retry row appears only when no tracks are known and no caption text has arrived.
            if ((subtitleTracks.length() == 0) && sourceSubtitleText.isEmpty()) {
                addSettingRow(R.string.web_retry_captions, "", new SettingsDialogTask(this, 17));
            }
            addSettingRow(R.string.setting_source_subtitle, ((SharedPreferences) preferences.preferences).getBoolean("source_visible", true) ? string : string2, new SettingsDialogTask(this, 18));
            addSettingRow(R.string.setting_subtitle_size, sizeLabels[TvYouTubeSupport.indexOfTextSize(preferences.getSourceSubtitleSize(), true)], new SettingsDialogTask(this, 19));
            addSettingRow(R.string.setting_subtitle_color, getString(TvSettingsHelper.subtitleColorNames[TvSettingsHelper.clampSubtitleIndex(TvSettingsHelper.clampSubtitleIndex(((SharedPreferences) preferences.preferences).getInt("source_subtitle_color", 0)))]), new SettingsDialogTask(this, 5));
            addSettingRow(R.string.setting_subtitle_background, preferences.getSubtitleBackgroundOpacity() + "%", new SettingsDialogTask(this, 6));
            return;
        }
        addSettingRow(R.string.setting_translation_language, displayLanguageName(translationLanguage), new SettingsDialogTask(this, 7));
        addSettingRow(R.string.setting_translation, ((SharedPreferences) preferences.preferences).getBoolean("translation_visible", true) ? string : string2, new SettingsDialogTask(this, 8));
        addSettingRow(R.string.setting_translation_size, sizeLabels[TvYouTubeSupport.indexOfTextSize(preferences.getTranslationSubtitleSize(), false)], new SettingsDialogTask(this, 9));
        addSettingRow(R.string.setting_translation_color, getString(TvSettingsHelper.subtitleColorNames[TvSettingsHelper.clampSubtitleIndex(TvSettingsHelper.clampSubtitleIndex(((SharedPreferences) preferences.preferences).getInt("translation_subtitle_color", 2)))]), new SettingsDialogTask(this, 10));
    }

    public final void scheduleProgressUpdate() {
        // Removing first keeps at most one progressTask queued, so repeated calls don't stack
        // polls. It polls every 160 ms in study mode and every 500 ms otherwise, and nothing is
        // posted while paused or torn down.
        handler.removeCallbacks(progressTask);
        if ((resumed == false) || (destroyed != false))
            return;
        handler.postDelayed(progressTask, studyActive ? 160L : 500L);
    }

    public final void applyStudyMode(boolean z) {
        // suspend is sent only when study mode is really being left, and before studyActive drops.
        if (studyActive && !z) {
            sendCommand("suspend", null);
        }
        // Study mode holds only on a YouTube watch page, so asking for it elsewhere leaves it off.
        boolean active = z && TvYouTubeSupport.isYouTubeWatchUrl(webView.getUrl());
        studyActive = active;
        // Leaving study mode drops any menu pause, so a later back press does not resume playback.
        if (active == false) {
            menuPaused = false;
            playOnResume = false;
        }
        // Only the captions-empty message is cleared; other status text stays.
        if ((active == false) && (getString(R.string.web_captions_empty).contentEquals(statusView.getText()) != false)) {
            statusView.setText("");
        }
        toolbar.setVisibility(studyActive != false ? 8 : 0);
        topChrome.setVisibility(studyActive != false ? 0 : 8);
        siteButton.setEnabled(TvYouTubeSupport.isYouTubeWatchUrl(webView.getUrl()));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // Outside study mode the WebView starts 56 dp down, below the toolbar that onCreate adds
        // with that height.
        layoutParams.topMargin = studyActive != false ? 0 : dp(56);
        webView.setLayoutParams(layoutParams);
        bottomChrome.setVisibility(studyActive != false ? 0 : 8);
        subtitleStack.setVisibility(studyActive != false ? 0 : 8);
        siteButton.setText(studyActive != false ? R.string.web_site : R.string.web_study);
        // On embeddable pages the portrait watch script runs on every switch, given the new mode
        // and the subtitle language. The CSS that hides YouTube's own bottom bar and caption
        // window is added only once, guarded by the ds-tv-study element id, and it applies only
        // while the data-dualsub-study attribute is present.
        if (!destroyed && (webView != null) && (portraitWatchScript != null) && TvYouTubeSupport.isEmbeddableYouTubeUrl(webView.getUrl())) {
            webView.evaluateJavascript("(" + portraitWatchScript + ")(" + studyActive + ",true,22," + JSONObject.quote(subtitleLanguage) + ");", null);
            if (studyActive)
                webView.evaluateJavascript("(()=>{let s=document.getElementById('ds-tv-study');if(!s){s=document.createElement('style');s.id='ds-tv-study';s.textContent='[data-dualsub-study] .html5-video-player:not(.ad-showing):not(.ad-interrupting) .ytp-chrome-bottom{opacity:0!important;pointer-events:none!important}[data-dualsub-study] .caption-window{visibility:hidden!important}';document.head.appendChild(s);}})()", null);
        }
        // showChrome restarts the hide timer for the new mode, then updateOverlay sets the final
        // visibility.
        showChrome();
        updateOverlay();
    }

    public final void addSettingRow(int i, String str, Runnable runnable) {
        // Needs settingsDialog to be open. Each row is a full-width, wrap-height grid child with a
        // 6 dp gap, and its click listener gets the grid and that row's action.
        GridLayout gridLayout = (GridLayout) settingsDialog.findViewById(R.id.settings_grid);
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_tv_video_setting_row, gridLayout, false);
        ((TextView) inflate.findViewById(R.id.setting_title)).setText(i);
        ((TextView) inflate.findViewById(R.id.setting_value)).setText(str);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.bottomMargin = dp(6);
        inflate.setLayoutParams(layoutParams);
        inflate.setOnClickListener(new GridItemClickListener(this, gridLayout, runnable));
        gridLayout.addView(inflate);
    }

    public final void showDialog() {
        // Shows whatever the dialog field holds, so callers assign it first; the dismiss listener
        // gets that same dialog, and styleChoiceList is also handed the settings dialog.
        Dialog dialog = this.dialog;
        dialog.setOnDismissListener(new DialogDismissListener(this, dialog, 3));
        dialog.show();
        TvSettingsHelper.styleChoiceList(dialog, settingsDialog);
    }

    public final void showSubtitleSizeDialog(boolean z) {
        // z picks the source or the translation title and goes to SubtitleOptionClickListener with
        // mode 0 and the three size items.
        dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(z ? R.string.setting_subtitle_size : R.string.setting_translation_size)
                .setItems(new String[]{"S", "M", "L"}, new SubtitleOptionClickListener(this, z, 0))
                .setNegativeButton(R.string.close, null).create();
        showDialog();
    }

    public final void showChrome() {
        if (destroyed)
            return;
        // Every call counts as user activity and restarts the 5000 ms window that updateOverlay
        // checks.
        lastInteractionTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(hideChromeTask);
        // Outside study mode only the toolbar is shown, and no hide timer is set.
        if (studyActive == false) {
            toolbar.setVisibility(View.VISIBLE);
            return;
        }
        topChrome.setVisibility(View.VISIBLE);
        bottomChrome.setVisibility(View.VISIBLE);
        // The hide timer is posted only while resumed; onPause removes it, and onResume calls
        // showChrome again.
        if (resumed != false)
            handler.postDelayed(hideChromeTask, 5000L);
    }

    @Override
    public final void attachBaseContext(Context context) {
        String str;
        String str2;
        // Chooses the UI language before any resources load. A non-blank native_language_override
        // wins, then a non-blank native_language, then the device's first locale, each passed
        // through normalizeLanguageOrDefault.
        SharedPreferences sharedPreferences = context.getSharedPreferences("dualsub_tv_entitlement", 0);
        // An empty locale list falls back to the JVM default locale.
        Locale locale = context.getResources().getConfiguration().getLocales().isEmpty() ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            str = "en";
        } else {
            str = TvYouTubeSupport.normalizeLanguageOrDefault(locale.toLanguageTag());
        }
        String string = sharedPreferences.getString("native_language_override", null);
        if ((string != null) && (string.trim().isEmpty() == false)) {
            str2 = TvYouTubeSupport.normalizeLanguageOrDefault(string);
        } else {
            str2 = null;
        }
        if (str2 == null) {
            String nativeLanguage = sharedPreferences.getString("native_language", null);
            str2 = (nativeLanguage != null) && !nativeLanguage.trim().isEmpty() ? TvYouTubeSupport.normalizeLanguageOrDefault(nativeLanguage) : str;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale forLanguageTag = Locale.forLanguageTag(str2);
        configuration.setLocale(forLanguageTag);
        // Layout direction follows the chosen locale, so right-to-left languages mirror the views.
        configuration.setLayoutDirection(forLanguageTag);
        // The activity, including every getString call, resolves resources through this
        // reconfigured context.
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Key codes are Android KeyEvent constants: 4 back, 19 to 23 the D-pad up, down, left,
        // right and center, 66 enter, 82 menu, 85 play/pause, 126 play, 127 pause, 165 info, 175
        // captions, 204 language switch.
        int keyCode = keyEvent.getKeyCode();
        // Back, and any key while a choice dialog is showing, take the normal dispatch path.
        if (keyCode == 4) {
            return super.dispatchKeyEvent(keyEvent);
        }
        Dialog dialog = this.dialog;
        if ((dialog != null) && dialog.isShowing()) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // While the study menu is paused, other keys move focus through the chrome normally; media
        // keys reach the final return and are consumed.
        if (studyActive && menuPaused) {
            if ((keyCode != 85) && (keyCode != 126) && (keyCode != 127)) {
                return super.dispatchKeyEvent(keyEvent);
            }
        } else {
            boolean dpad = keyCode >= 19 && keyCode <= 23;
            if (studyActive && (dpad || keyCode == 66 || keyCode == 82 || keyCode == 175 || keyCode == 165 || keyCode == 204)) {
                // Only the first down event acts, so a held key doesn't toggle over and over; up
                // and repeat events are consumed.
                if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                    // Center, enter and menu pause playback and open the control bars.
                    if (keyCode == 23 || keyCode == 66 || keyCode == 82) {
                        pauseForMenu();
                        return true;
                    }
                    // Whether the chrome was hidden before this key decides what happens after the
                    // action.
                    boolean chromeHidden = topChrome.getVisibility() != View.VISIBLE;
                    if (keyCode == 19 || keyCode == 175) {
                        // Up or captions flips the source line. Down, info or language flips the
                        // translation and clears currentTimeText. Right toggles play. Left repeats
                        // the caption in repeat mode, or else seeks back 10 s clamped at 0 and
                        // plays: at 7 s it seeks to 0.0.
                        subtitleState.lastPrimaryState ^= true;
                    } else if (keyCode == 20 || keyCode == 165 || keyCode == 204) {
                        subtitleState.lastSecondaryState ^= true;
                        currentTimeText = "";
                    } else if (keyCode == 22) {
                        sendCommand("toggle", null);
                    } else if (keyCode == 21) {
                        if (playerState.optBoolean("repeat")) {
                            sendCommand("repeat", null);
                        } else {
                            sendCommand("seek", String.valueOf(Math.max(0.0, playerState.optDouble("time") - 10.0)));
                            sendCommand("play", null);
                        }
                    }
                    updateOverlay();
                    // If the chrome was visible, the key counts as activity and keeps it up.
                    // Otherwise the activity time is set 5000 ms back so updateOverlay keeps the
                    // chrome hidden, which also undoes the showChrome call made inside
                    // sendCommand.
                    if (!chromeHidden) {
                        showChrome();
                        return true;
                    }
                    handler.removeCallbacks(hideChromeTask);
                    lastInteractionTime = SystemClock.elapsedRealtime() - 5000L;
                    updateOverlay();
                    if (webView != null) {
                        webView.requestFocus();
                        return true;
                    }
                }
            } else if ((keyCode != 85) && (keyCode != 126) && (keyCode != 127)) {
                // Outside study mode a D-pad key goes to the page script only while the WebView
                // holds focus. Any other key, including study-mode keys not handled above, shows
                // the chrome on key down and takes normal dispatch.
                if (!dpad || studyActive || !webView.hasFocus()) {
                    if (keyEvent.getAction() == 0) {
                        showChrome();
                    }
                    return super.dispatchKeyEvent(keyEvent);
                }
                // The direction goes to the page's navigation script, with center mapped to enter,
                // and the callback gets the current pauseGeneration and the direction. Up events
                // for these keys are consumed.
                if (keyEvent.getAction() == 0) {
                    String direction;
                    if (keyCode == 21) {
                        direction = "left";
                    } else if (keyCode == 22) {
                        direction = "right";
                    } else if (keyCode == 19) {
                        direction = "up";
                    } else if (keyCode == 20) {
                        direction = "down";
                    } else {
                        direction = "enter";
                    }
                    int generation = pauseGeneration;
                    webView.evaluateJavascript("(" + navigationScript + ")(" + JSONObject.quote(direction) + ")", new KeyboardFocusCallback(this, generation, direction));
                    return true;
                }
            } else if (keyEvent.getAction() == 0) {
                // Media keys act on key down: 126 plays, 127 pauses and 85 toggles.
                sendCommand(keyCode == 126 ? "play" : keyCode == 127 ? "pause" : "toggle", null);
            }
        }
        return true;
    }

    /**
     * Reads the whole asset in 4 KB chunks and decodes it as UTF-8; both streams close even on
     * failure, and the IOException reaches the caller.
     */
    public final String readAsset(String str) throws IOException {
        try (InputStream inputStream = getAssets().open(str);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] bArr = new byte[4096];
            int read;
            while ((read = inputStream.read(bArr)) != -1) {
                byteArrayOutputStream.write(bArr, 0, read);
            }
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    public final void handleBack() {
        // A menu pause is undone first. Playback resumes only if it was playing when the menu
        // opened, and the chrome hides at once because the last activity is set 5000 ms back.
        if (menuPaused != false) {
            boolean z = playOnResume;
            menuPaused = false;
            playOnResume = false;
            if (z)
                sendCommand("play", null);
            handler.removeCallbacks(hideChromeTask);
            lastInteractionTime = SystemClock.elapsedRealtime() - 5000L;
            updateOverlay();
            if (webView != null)
                webView.requestFocus();
            return;
        }
        // From study mode, pause, leave the mode and load the YouTube home page instead of going
        // back in history.
        if (studyActive != false) {
            sendCommand("pause", null);
            applyStudyMode(false);
            webView.loadUrl("https://www.youtube.com/");
            return;
        }
        // On the YouTube home page the activity closes; elsewhere it walks WebView history and
        // closes when there is none left.
        URI parseSecureUri = TvYouTubeSupport.parseSecureUri(webView.getUrl());
        if ((parseSecureUri != null) && TvYouTubeSupport.isYouTubeHost(parseSecureUri.getHost()) && "/".equals(parseSecureUri.getPath())) {
            finish();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    public final void showUnsupportedDialog() {
        // Marks the activity as torn down so sendCommand and updateOverlay stop at their guards,
        // then removes and destroys the WebView and nulls the field; the dialog becomes the only
        // screen content.
        destroyed = true;
        if (webView != null) {
            rootLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog).setTitle(R.string.web_videos).setMessage(R.string.web_update_browser).setPositiveButton(R.string.close, new DialogOkClickListener(0, this)).setOnCancelListener(new CancelHandler(1, this)).create();
        dialog.show();
    }

    public final Button createShortcutButton(int i, Runnable runnable) {
        // A focusable toolbar button with white text and 14 dp side padding; its click goes
        // through ActionClickListener with the given action.
        Button button = new Button(this);
        button.setId(View.generateViewId());
        button.setText(i);
        button.setTextSize(14.0f);
        button.setTextColor(-1);
        button.setAllCaps(false);
        button.setFocusable(true);
        button.setBackgroundResource(R.drawable.tv_shortcut_action_background);
        button.setPadding(dp(14), 0, dp(14), 0);
        button.setOnClickListener(new ActionClickListener(this, runnable, 3));
        return button;
    }

    public final void resetState() {
        // Advances sequence.startTimeMs and copies it into lastTimeMs, the same step onPause
        // takes, then clears all per-page state.
        sequence.startTimeMs++;
        sequence.lastTimeMs = sequence.startTimeMs;
        sequence.finished = false;
        menuPaused = false;
        playOnResume = false;
        subtitleState.commitStateChange();
        loaded = false;
        loadCount = 0L;
        loadStartedAt = SystemClock.elapsedRealtime();
        lastVideoId = "";
        lastTrackText = "";
        currentTimeText = "";
        translatedSubtitleText = "";
        sourceSubtitleText = "";
        subtitleTracks = new JSONArray();
        requestCache.clear();
        pendingCaptionLoad = false;
        lastSeekTime = 0L;
        playerState = new JSONObject();
        // Redraws the now-empty overlay and restarts progress polling.
        updateOverlay();
        scheduleProgressUpdate();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 128 is FLAG_KEEP_SCREEN_ON. The system UI flags ask for sticky immersive full screen
        // with the navigation bar hidden, and onWindowFocusChanged applies them again.
        getWindow().addFlags(128);
        getWindow().getDecorView().setSystemUiVisibility(4098 | 6);
        localeProvider = new androidx.emoji2.text.q_2(this, 23);
        preferences = new ExternalPlaybackStore(this);
        subtitleLanguage = localeProvider.D();
        sourceLanguage = subtitleLanguage;
        // The subtitle toggles start from the saved visibility settings.
        subtitleState = new SourceChangeDetector(((SharedPreferences) preferences.preferences).getBoolean("source_visible", true), ((SharedPreferences) preferences.preferences).getBoolean("translation_visible", true));
        translationLanguage = preferences.getTargetLanguage(localeProvider.A());
        webTracker = new SubtitleTranslator(this, localeProvider, "tv_web");
        dictionaryTracker = new SubtitleTranslator(this, localeProvider, "tv_web_dictionary");
        analytics = new Analytics(this);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(-16777216);
        setContentView(rootLayout);
        // Creating the WebView can throw when no working provider exists; that case, like an old
        // provider, ends in showUnsupportedDialog, and onCreate stops.
        try {
            webView = new WebView(this);
            boolean available = WebViewSupport.available;
            PackageInfo currentWebViewPackage = null;
            // API 26 and newer report the provider package directly. Older versions try
            // WebViewSupport, then the hidden WebViewUpdateService by reflection, ignoring the
            // reflection and lookup errors caught.
            if (Build.VERSION.SDK_INT >= 26) {
                currentWebViewPackage = WebView.getCurrentWebViewPackage();
            } else {
                try {
                    currentWebViewPackage = WebViewSupport.legacyWebViewPackage();
                } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                }
            }
            PackageInfo packageInfo = currentWebViewPackage;
            if (packageInfo == null) {
                try {
                    String packageName = (String) Class.forName("android.webkit.WebViewUpdateService").getMethod("getCurrentWebViewPackageName").invoke(null);
                    if (packageName != null) {
                        PackageManager packageManager = getPackageManager();
                        try {
                            packageInfo = packageManager.getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                }
            }
            // A known WebView must be at least major version 108.
            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                boolean supportedVersion = false;
                try {
                    // The major version is the text before the first dot: "120.0.6099" gives 120
                    // and passes, "96.1" fails, and a null or non-numeric name also fails.
                    supportedVersion = Integer.parseInt(versionName.split("\\.")[0]) >= 108;
                } catch (Exception e) {
                }
                if (!supportedVersion) {
                    showUnsupportedDialog();
                    return;
                }
            }
        } catch (RuntimeException e) {
            showUnsupportedDialog();
            return;
        }
        webView.setId(View.generateViewId());
        rootLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, and media may start without a tap. File and content
        // access are off, mixed content mode 1 (MIXED_CONTENT_NEVER_ALLOW) blocks insecure
        // subresources, and multiple windows are off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(1);
        settings.setSupportMultipleWindows(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        try {
            // Every script is loaded up front, and a missing asset closes the activity.
            captionScript = readAsset("current-visible-caption.js");
            captionContextScript = readAsset("caption-context.js");
            studyPlaybackScript = readAsset("study-playback.js");
            portraitWatchScript = readAsset("portrait-watch.js");
            applyStudySettingsScript = readAsset("apply-study-settings.js");
            gameStudyStateScript = readAsset("game-study-state.js");
            navigationScript = readAsset("tv-web-navigation.js");
            audioScript = readAsset("tv-web-audio.js");
            // With the flag on, the caption track buffer script runs at document start, limited to
            // the three YouTube origins listed.
            if (FeatureFlags.isEnabled("DOCUMENT_START_SCRIPT")) {
                WebViewSupport.addDocumentStartScript(webView, readAsset("caption-track-buffer.js"), new HashSet<>(Arrays.asList(new String[]{"https://www.youtube.com", "https://m.youtube.com", "https://youtube.com"})));
            }
        } catch (IOException e) {
            finish();
            return;
        }
        toolbar = new LinearLayout(this);
        toolbar.setGravity(16);
        toolbar.setPadding(dp(10), dp(4), dp(10), dp(4));
        toolbar.setBackgroundColor(-435614442);
        // The toolbar is 56 dp high and pinned to the top, matching the WebView top margin used
        // outside study mode.
        rootLayout.addView(toolbar, new FrameLayout.LayoutParams(-1, dp(56), 48));
        SettingsDialogTask backAction = new SettingsDialogTask(this, 2);
        ImageButton imageButton = new ImageButton(this);
        imageButton.setId(View.generateViewId());
        imageButton.setImageResource(R.drawable.ic_tv_arrow_back);
        imageButton.setContentDescription(getString(R.string.back));
        imageButton.setColorFilter(-2569473);
        imageButton.setBackgroundResource(R.drawable.tv_playback_glow);
        imageButton.setFocusable(true);
        imageButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        imageButton.setOnClickListener(new ActionClickListener(this, backAction, 2));
        toolbar.addView(imageButton, new LinearLayout.LayoutParams(dp(48), dp(46)));
        urlInput = new EditText(this);
        urlInput.setId(View.generateViewId());
        urlInput.setSingleLine(true);
        urlInput.setTextSize(14.0f);
        urlInput.setTextColor(-1);
        urlInput.setHintTextColor(-8879465);
        urlInput.setHint("youtube");
        // Input type 17 is a text field with the URI variation, and IME option 2 is the Go action,
        // which reaches UrlEditorActionListener.
        urlInput.setInputType(17);
        urlInput.setImeOptions(2);
        urlInput.setSelectAllOnFocus(true);
        urlInput.setOnFocusChangeListener(new PauseOnFocusListener(this));
        toolbar.addView(urlInput, new LinearLayout.LayoutParams(0, dp(44), 1.0f));
        urlInput.setOnEditorActionListener(new UrlEditorActionListener(this, 2));
        toolbar.addView(createShortcutButton(R.string.web_open, new SettingsDialogTask(this, 21)), new LinearLayout.LayoutParams(dp(90), dp(44)));
        toolbar.addView(createShortcutButton(R.string.web_account, new SettingsDialogTask(this, 22)), new LinearLayout.LayoutParams(dp(100), dp(44)));
        siteButton = createShortcutButton(R.string.web_site, new SettingsDialogTask(this, 23));
        toolbar.addView(siteButton, new LinearLayout.LayoutParams(dp(100), dp(44)));
        // D-pad down from the toolbar or the URL field lands on the WebView.
        toolbar.setNextFocusDownId(webView.getId());
        urlInput.setNextFocusDownId(webView.getId());
        statusView = new TextView(this);
        statusView.setTextSize(14);
        statusView.setTextColor(-1);
        statusView.setGravity(17);
        statusView.setBackgroundColor(-905376490);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 49);
        layoutParams.topMargin = dp(84);
        rootLayout.addView(statusView, layoutParams);
        LayoutInflater from = LayoutInflater.from(this);
        // The three layouts are inflated into the root in this order, so the bottom chrome draws
        // over the subtitles, and both draw over the WebView.
        from.inflate(R.layout.view_tv_player_top_chrome, rootLayout, true);
        from.inflate(R.layout.view_tv_player_subtitles, rootLayout, true);
        from.inflate(R.layout.view_tv_player_bottom_chrome, rootLayout, true);
        topChrome = (LinearLayout) findViewById(R.id.top_chrome);
        bottomChrome = (LinearLayout) findViewById(R.id.bottom_chrome);
        subtitleStack = (LinearLayout) findViewById(R.id.subtitle_stack);
        sourceSubtitleView = (TextView) findViewById(R.id.source_subtitle);
        translatedSubtitleView = (TextView) findViewById(R.id.translated_subtitle);
        titleView = (TextView) findViewById(R.id.video_title);
        titleView.setText(R.string.web_videos);
        playButton = (ImageButton) findViewById(R.id.play_button);
        // All six bar buttons share one listener class, told apart by index 0 to 5.
        playButton.setOnClickListener(new TvWebVideoControlClickListener(this, 0));
        findViewById(R.id.back_button).setContentDescription(getString(R.string.back));
        findViewById(R.id.back_button).setOnClickListener(new TvWebVideoControlClickListener(this, 1));
        findViewById(R.id.settings_button).setOnClickListener(new TvWebVideoControlClickListener(this, 2));
        findViewById(R.id.repeat_button).setOnClickListener(new TvWebVideoControlClickListener(this, 3));
        findViewById(R.id.previous_button).setOnClickListener(new TvWebVideoControlClickListener(this, 4));
        findViewById(R.id.next_button).setOnClickListener(new TvWebVideoControlClickListener(this, 5));
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Each key press moves the seek bar by 10 progress units.
        seekBar.setKeyProgressIncrement(10);
        seekBar.setOnKeyListener(new DpadKeyListener(1, this));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        // Starts in site mode, before the page clients are attached and the first URL loads.
        applyStudyMode(false);
        webView.setWebChromeClient(new WebChromeHandler(this));
        webView.setWebViewClient(new VideoWebViewClient(this));
        h().a(this, new b0_2(this, 2));
        String url;
        // A restored state's page beats the saved last_page, and any non-embeddable result falls
        // back to the YouTube home page.
        if (bundle == null) {
            url = getPreferences(0).getString("last_page", "https://www.youtube.com/");
        } else {
            url = bundle.getString("page", "https://www.youtube.com/");
        }
        if (TvYouTubeSupport.isEmbeddableYouTubeUrl(url) == false)
            url = "https://www.youtube.com/";
        // The URL field is left empty for the home page, so its youtube hint shows instead.
        urlInput.setText(url.equals("https://www.youtube.com/") != false ? "" : url);
        webView.loadUrl(url);
        webView.requestFocus();
        analytics.logEvent("tv_web_opened", Analytics.params("source_language", subtitleLanguage, "target_language", translationLanguage));
    }

    @Override
    public final void onDestroy() {
        // destroyed is set first so that later sendCommand or updateOverlay calls stop at their
        // guards; every pending message, including both runnables, is dropped.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (settingsDialog != null)
            settingsDialog.dismiss();
        if (dialog != null)
            dialog.dismiss();
        if (webTracker != null)
            webTracker.shutdown();
        if (dictionaryTracker != null)
            dictionaryTracker.shutdown();
        // The WebView stops loading and is removed from the layout before it is destroyed.
        if (webView != null) {
            webView.stopLoading();
            rootLayout.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        resumed = false;
        // Bumping pauseGeneration sets work started before this pause apart from later work; the
        // sequence counter advances as in resetState.
        pauseGeneration++;
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(hideChromeTask);
        sequence.startTimeMs++;
        sequence.lastTimeMs = sequence.startTimeMs;
        sequence.finished = false;
        pendingCaptionLoad = false;
        currentTimeText = "";
        // suspend and pause reach the page before webView.onPause, the page is saved as last_page,
        // and cookies are flushed so a sign-in persists.
        if ((webView != null) && !destroyed) {
            sendCommand("suspend", null);
            sendCommand("pause", null);
            handler.removeCallbacks(hideChromeTask);
            rememberLastPage(webView.getUrl());
            CookieManager.getInstance().flush();
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        boolean b = false;
        super.onResume();
        // Only a live WebView is resumed. Progress polling restarts at once instead of after its
        // usual delay, and showChrome starts a new hide timer.
        if (webView != null) {
            if (destroyed == false)
                b = true;
        }
        if (b != false) {
            resumed = true;
            webView.onResume();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            showChrome();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Saves only embeddable pages, matching what onCreate accepts on restore.
        if ((webView != null) && (TvYouTubeSupport.isEmbeddableYouTubeUrl(webView.getUrl()) != false))
            bundle.putString("page", webView.getUrl());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus.
        if (hasFocus != false)
            getWindow().getDecorView().setSystemUiVisibility(4098 | 6);
    }

    public final void showColorDialog(boolean z) {
        dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(z ? R.string.setting_subtitle_color : R.string.setting_translation_color)
                .setItems(TvSettingsHelper.loadSubtitleColorNames(this), new SubtitleOptionClickListener(this, z, 2))
                .setNegativeButton(R.string.close, null).create();
        showDialog();
    }

    public final void sendCommand(String command, String argument) {
        // Commands run only on a watch page and never after teardown; destroyed is checked first
        // because showUnsupportedDialog nulls the WebView.
        if (!destroyed && TvYouTubeSupport.isYouTubeWatchUrl(webView.getUrl())) {
            // For repeat, the caption key in currentTimeText gives the start time, which is -1
            // when the key has none; nothing is stored when there is no caption text.
            if ("repeat".equals(command)) {
                SourceChangeDetector state = subtitleState;
                String text = sourceSubtitleText;
                long startMs = parseTimeMillis(currentTimeText);
                // Remember the caption being repeated and where it starts.
                if (text != null && !text.isEmpty()) {
                    state.pendingKey = text;
                    state.pendingPositionMs = startMs;
                }
            }
            // A seek commits the pending subtitle state change before the page jumps.
            if ("seek".equals(command)) {
                subtitleState.commitStateChange();
            }
            // sound goes to the audio script instead, and its result comes back through
            // ScriptResultCallback with the current pauseGeneration.
            if ("sound".equals(command)) {
                int generation = pauseGeneration;
                webView.evaluateJavascript("(" + audioScript + ")('toggle')", new ScriptResultCallback(this, generation, 0));
                showChrome();
                return;
            }
            // Every other command, unknown ones included, goes to the study playback script, and
            // each sent command also shows the chrome.
            webView.evaluateJavascript(buildSubtitleScript(command, argument), null);
            showChrome();
        }
    }

    public final int dp(int i) {
        // Converts dp to pixels and rounds: at density 1.5, 56 dp gives 84 px.
        return Math.round(((float) i) * getResources().getDisplayMetrics().density);
    }

    public final void pauseForMenu() {
        // Repeated calls do nothing, so the play state from the first call is the one handleBack
        // uses.
        if (menuPaused != false)
            return;
        playOnResume = !playerState.optBoolean("paused", true);
        menuPaused = true;
        sendCommand("pause", null);
        showChrome();
        // Focus moves to the settings button so the remote lands on the bar.
        findViewById(R.id.settings_button).requestFocus();
    }

    public final void showLanguageDialog(boolean z) {
        // Each code is mapped through WebVideoUrlFunction into a String array in
        // supportedLanguages' order, so a chosen position is an index into that array.
        String[] names = (String[]) Arrays.stream(supportedLanguages).map(new WebVideoUrlFunction(this)).toArray(new StringArrayFactory(0));
        dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(z ? R.string.setting_subtitle_track : R.string.setting_translation_language)
                .setItems(names, new SubtitleOptionClickListener(this, z, 1))
                .setNegativeButton(R.string.close, null).create();
        showDialog();
    }

    public final String displayLanguageName(String str) {
        // Names the language in the current UI language: "de" under an English UI gives "German".
        return new Locale(str).getDisplayLanguage(getResources().getConfiguration().getLocales().get(0));
    }

    public final void loadUrlFromInput() {
        String text = urlInput.getText().toString();
        // Accepted input: empty text or "youtube" loads the home page, and exactly 11 ID
        // characters become a watch URL. Otherwise a scheme is added when missing, a youtu.be link
        // with an 11-character path becomes a watch URL, and anything else must be an embeddable
        // YouTube URL.
        String str = text == null ? "" : text.trim();
        if (!str.isEmpty() && !str.equalsIgnoreCase("youtube")) {
            if (str.matches("[A-Za-z0-9_-]{11}")) {
                str = "https://www.youtube.com/watch?v=".concat(str);
            } else {
                if (str.contains("://") == false)
                    str = "https://".concat(str);
                URI parseSecureUri = TvYouTubeSupport.parseSecureUri(str);
                if ((parseSecureUri != null) && "youtu.be".equalsIgnoreCase(parseSecureUri.getHost()) && parseSecureUri.getPath().matches("/[A-Za-z0-9_-]{11}/?")) {
                    str = "https://www.youtube.com/watch?v=" + parseSecureUri.getPath().substring(1, 12);
                } else if (!TvYouTubeSupport.isEmbeddableYouTubeUrl(str)) {
                    // Non-YouTube input such as "example.org" ends here and only shows the invalid
                    // message.
                    str = null;
                }
            }
        } else {
            str = "https://www.youtube.com/";
        }
        if (str == null) {
            statusView.setText(R.string.web_invalid);
            return;
        }
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
        resetState();
        webView.loadUrl(str);
        webView.requestFocus();
    }

    /**
     * Builds one call expression: studyPlaybackScript(command, argument, captionReader,
     * subtitleLanguage). The command and language are quoted, but the argument goes in raw, so
     * callers pass JavaScript literal text such as "20.0", or null. The reader first tries
     * captionScript's result. Otherwise, on a visible study page with a video that is not seeking
     * or ended and no ad showing, it joins YouTube's caption segments, collapses whitespace and
     * cuts to 500 characters; in any other case it returns an empty string.
     */
    public final String buildSubtitleScript(String str, String str2) {
        return "(" + studyPlaybackScript + ")(" + JSONObject.quote((String) str) + "," + (str2 == null ? "null" : str2) + ",(()=>{const t=(" + captionScript + ");if(t)return t;const v=document.querySelector('video'),p=v?.closest('.html5-video-player,#player,#player-container-id');if(!document.hidden&&document.documentElement.hasAttribute('data-dualsub-study')&&v&&!v.seeking&&!v.ended&&p&&!p.matches('.ad-showing,.ad-interrupting'))return Array.from(p.querySelectorAll('.ytp-caption-segment')).map(n=>n.textContent).join(' ').replace(/\\s+/g,' ').trim().slice(0,500);return '';})," + JSONObject.quote(subtitleLanguage) + ")";
    }
}
