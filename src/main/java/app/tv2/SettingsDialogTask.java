/*
 * Runs one of many settings and study-mode actions on a web video activity, chosen by the kind
 * code, so one Runnable type can be posted to a handler for any action. Most cases delegate to an
 * activity method. Others toggle preferences, build dialogs or flip subtitle visibility directly.
 * Case 0 is the study poll: it turns study mode on or off from the current page URL and calls
 * scheduleProgressUpdate on every path past its resumed check. At most once per 1500 ms it injects
 * one combined script, whose JSON result goes to CueLoadCallback.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;

import com.zenritor.R;
import com.zenritor.tv.TvWebVideoActivity;

import org.json.JSONObject;

import sync.SyncOffsets;

public final class SettingsDialogTask implements Runnable {
    public final TvWebVideoActivity activity;
    /**
     * Values 0 to 22 have their own cases. Any other value toggles study mode.
     */
    public final int kind;

    public SettingsDialogTask(TvWebVideoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String[] languages;
        switch (kind) {
            case 0: {
                PlaybackTiming throttle = activity.sequence;
                // While the activity is not resumed, or is destroyed, nothing runs and
                // scheduleProgressUpdate is not called.
                if (activity.resumed && !activity.destroyed) {
                    if (!activity.studyActive) {
                        String url = activity.webView.getUrl();
                        // The site button is enabled only on a watch URL. On such a URL, study
                        // mode turns on unless site_only holds exactly this URL, which cases 15
                        // and the default store to keep it off.
                        activity.siteButton.setEnabled(TvYouTubeSupport.isYouTubeWatchUrl(url));
                        if (TvYouTubeSupport.isYouTubeWatchUrl(url) && !url.equals(activity.getPreferences(0).getString("site_only", ""))) {
                            activity.applyStudyMode(true);
                        }
                        activity.scheduleProgressUpdate();
                    } else if (!TvYouTubeSupport.isYouTubeWatchUrl(activity.webView.getUrl())) {
                        activity.applyStudyMode(false);
                        activity.scheduleProgressUpdate();
                    } else {
                        long now = SystemClock.elapsedRealtime();
                        // A previous poll is still pending and has not timed out yet.
                        if (throttle.finished && now < throttle.totalMs) {
                            activity.scheduleProgressUpdate();
                        } else {
                            long startedAt = SystemClock.elapsedRealtime();
                            // Each poll takes an id one above startTimeMs, stores it in both
                            // startTimeMs and lastTimeMs, and sets finished with a deadline 1500
                            // ms ahead. For example, a poll started at 10000 ms blocks new scripts
                            // until 11500 ms unless finished is cleared earlier.
                            long requestId = throttle.startTimeMs + 1L;
                            throttle.startTimeMs = requestId;
                            throttle.lastTimeMs = requestId;
                            throttle.finished = true;
                            throttle.totalMs = startedAt + 1500L;
                            // The generation at send time is handed to CueLoadCallback together
                            // with the poll id.
                            int generation = activity.pauseGeneration;
                            SyncOffsets offsets = activity.preferences.getSyncOffsets();
                            // Offsets are stored in milliseconds but passed to the script in
                            // seconds, so 250 ms becomes 0.25.
                            double offsetSeconds = offsets.subtitleOffsetMs / 1000.0;
                            String config = "{youtubeSubtitleSyncOffsetSeconds:" + offsetSeconds + ",youtubeAutoPauseOffsetSeconds:"
                                    + offsets.autoPauseOffsetMs / 1000.0 + "}";
                            // The script is an immediately invoked arrow function. It calls, in
                            // order, the study settings, portrait watch, audio, subtitle poll,
                            // caption context and game study state helpers. It returns one JSON
                            // string with play, cue, track, captionEmpty, title and url. Language
                            // codes go through JSONObject.quote, so they become valid JS string
                            // literals.
                            StringBuilder builder = new StringBuilder("(()=>{(");
                            builder.append(activity.applyStudySettingsScript).append(")(").append(config).append(");(");
                            // When captionScript yields nothing, the fallback reads the player's
                            // visible caption segments. It does so only if the page is visible,
                            // carries data-dualsub-study, and the video is neither seeking nor
                            // ended with no ad showing. It then collapses whitespace and cuts the
                            // text to 500 characters.
                            String script = builder.append(activity.portraitWatchScript).append(")(true,true,22,")
                                    .append(JSONObject.quote(activity.subtitleLanguage)).append(");const audio=(").append(activity.audioScript)
                                    .append(")('ensure',")
                                    .append(activity.getPreferences(0).getBoolean("audio_muted", false))
                                    .append(");const play=")
                                    .append(activity.buildSubtitleScript("poll",
                                    String.valueOf(((SharedPreferences) activity.preferences.preferences).getBoolean("auto_pause", false))))
                                    .append(";if(play&&audio)play.muted=audio.muted;const cue=(").append(activity.captionContextScript)
                                    .append(")(")
                                    .append("(()=>{const t=(" + activity.captionScript
                                    + ");if(t)return t;const v=document.querySelector('video'),p=v?.closest('.html5-video-player,#player,#player-container-id');if(!document.hidden&&document.documentElement.hasAttribute('data-dualsub-study')&&v&&!v.seeking&&!v.ended&&p&&!p.matches('.ad-showing,.ad-interrupting'))return Array.from(p.querySelectorAll('.ytp-caption-segment')).map(n=>n.textContent).join(' ').replace(/\\s+/g,' ').trim().slice(0,500);return '';})")
                                    .append(",").append(JSONObject.quote(activity.subtitleLanguage)).append(",").append(offsetSeconds)
                                    .append(");const track=(").append(activity.gameStudyStateScript).append(")(")
                                    .append(JSONObject.quote(activity.translationLanguage)).append(",").append(offsetSeconds).append(",")
                                    .append(JSONObject.quote(activity.subtitleLanguage))
                                    .append(");const b=window[Symbol.for('dualsub.captionTrack')];return JSON.stringify({play,cue,track,captionEmpty:b?.ignored==='empty'&&!b.cues?.length,title:document.title,url:location.href});})()")
                                    .toString();
                            // scheduleProgressUpdate is called before the asynchronous evaluation,
                            // so it does not wait for the script's result.
                            activity.scheduleProgressUpdate();
                            activity.webView.evaluateJavascript(script, new CueLoadCallback(activity, requestId, generation));
                        }
                    }
                }
                return;
            }
            case 1:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.updateOverlay();
                return;
            case 2:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.handleBack();
                return;
            case 3:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.refreshSettingsMenu();
                return;
            case 4:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.sendCommand("sound", null);
                // Kind 20 is posted 400 ms after the sound command to refresh the settings menu
                // and move focus to its first tile.
                activity.handler.postDelayed(new SettingsDialogTask(activity, 20), 400L);
                return;
            case 5:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.showColorDialog(true);
                return;
            case 6:
                languages = TvWebVideoActivity.supportedLanguages;
                // The five opacity items go to DialogOkClickListener with code 1, which receives
                // the chosen index 0 to 4.
                activity.dialog = new AlertDialog.Builder(activity, R.style.Theme_DualSubTv_Dialog).setTitle(R.string.setting_subtitle_background).setItems(new String[]{"0%", "25%", "50%", "75%", "100%"}, new DialogOkClickListener(1, activity)).setNegativeButton(R.string.close, null).create();
                activity.showDialog();
                return;
            case 7:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.showLanguageDialog(false);
                return;
            case 8: {
                SourceChangeDetector detector = activity.subtitleState;
                // Kind 8 toggles translation visibility. The new value goes into both state
                // fields, the pending key and position reset to "" and -1, the value is saved as
                // translation_visible, and currentTimeText is cleared.
                detector.lastSecondaryState = !detector.lastSecondaryState;
                detector.secondaryState = detector.lastSecondaryState;
                detector.pendingKey = "";
                detector.pendingPositionMs = -1L;
                ((SharedPreferences) activity.preferences.preferences).edit().putBoolean("translation_visible", detector.lastSecondaryState).apply();
                activity.currentTimeText = "";
                return;
            }
            case 9:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.showSubtitleSizeDialog(false);
                return;
            case 10:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.showColorDialog(false);
                return;
            case 11: {
                // auto_pause defaults to false, so the first toggle turns it on.
                boolean autoPause = !((SharedPreferences) activity.preferences.preferences).getBoolean("auto_pause", false);
                ((SharedPreferences) activity.preferences.preferences).edit().putBoolean("auto_pause", autoPause).apply();
                return;
            }
            case 12: {
                languages = TvWebVideoActivity.supportedLanguages;
                View guideView = LayoutInflater.from(activity).inflate(R.layout.dialog_tv_remote_guide, null);
                guideView.findViewById(R.id.remote_guide_dictionary_note).setVisibility(View.GONE);
                AlertDialog guideDialog = new AlertDialog.Builder(activity, R.style.Theme_DualSubTv_Dialog).setView(guideView).create();
                activity.dialog = guideDialog;
                guideView.findViewById(R.id.remote_guide_close).setOnClickListener(new RunOrDismissClickListener(1, guideDialog));
                activity.showDialog();
                WindowManager.LayoutParams attributes = guideDialog.getWindow().getAttributes();
                // After the guide is shown, its window is set to 82% of the screen width (1920 px
                // gives 1574), wrap-content height (-2) and centered gravity (17).
                attributes.width = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.82F);
                attributes.height = -2;
                attributes.gravity = 17;
                guideDialog.getWindow().setAttributes(attributes);
                guideView.findViewById(R.id.remote_guide_close).requestFocus();
                return;
            }
            case 13: {
                // With no current source subtitle, nothing happens. Otherwise playback pauses, and
                // the idioms found in the text for sourceLanguage become the dialog items.
                if (activity.sourceSubtitleText.isEmpty()) {
                    return;
                }
                activity.sendCommand("pause", null);
                String[] words = (String[]) PhraseMatcher.findIdioms(activity.sourceSubtitleText, activity.sourceLanguage).stream().map(new ValueExtractor(4)).toArray(new StringArrayFactory(1));
                activity.dialog = new AlertDialog.Builder(activity, R.style.Theme_DualSubTv_Dialog).setTitle(R.string.web_words).setItems(words, new androidx.media3.ui.o_2(activity, words, 6)).setNegativeButton(R.string.close, null).create();
                activity.showDialog();
                return;
            }
            case 14:
                activity.settingsDialog.dismiss();
                // Kind 14 closes the settings dialog, resets activity state and reloads the page.
                activity.resetState();
                activity.webView.reload();
                return;
            case 15:
                activity.settingsDialog.dismiss();
                // Storing the current URL in site_only makes the poll in case 0 keep study mode
                // off for this page.
                activity.getPreferences(0).edit().putString("site_only", activity.webView.getUrl()).apply();
                activity.applyStudyMode(false);
                activity.webView.requestFocus();
                return;
            case 16:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.showLanguageDialog(true);
                return;
            case 17:
                // Loading text is shown before the page is asked to retry captions.
                activity.statusView.setText(R.string.web_captions_loading);
                activity.sendCommand("caption-retry", null);
                return;
            case 18: {
                SourceChangeDetector detector = activity.subtitleState;
                // Same toggle as kind 8 but for source subtitles, saved as source_visible;
                // currentTimeText is left unchanged.
                detector.lastPrimaryState = !detector.lastPrimaryState;
                detector.primaryState = detector.lastPrimaryState;
                detector.pendingKey = "";
                detector.pendingPositionMs = -1L;
                ((SharedPreferences) activity.preferences.preferences).edit().putBoolean("source_visible", detector.lastPrimaryState).apply();
                return;
            }
            case 19:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.showSubtitleSizeDialog(true);
                return;
            case 20:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.refreshSettingsMenu();
                // Focus moves to the first settings tile only when the dialog exists and its grid
                // has children.
                if (activity.settingsDialog != null) {
                    GridLayout grid = activity.settingsDialog.findViewById(R.id.settings_grid);
                    if (grid.getChildCount() > 0) {
                        grid.getChildAt(0).requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 21:
                languages = TvWebVideoActivity.supportedLanguages;
                activity.loadUrlFromInput();
                return;
            case 22:
                // Skipped once the activity is destroyed or has no WebView. Otherwise the keyboard
                // is hidden from the URL input first.
                if (activity.destroyed || activity.webView == null) {
                    return;
                }
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.urlInput.getWindowToken(), 0);
                // Playback is paused and study mode left before navigating away.
                if (activity.studyActive) {
                    activity.sendCommand("pause", null);
                    activity.applyStudyMode(false);
                }
                activity.webView.requestFocus();
                // The navigation script is called with 'account', and its result goes to
                // YoutubeFeedCallback.
                activity.webView.evaluateJavascript("(" + activity.navigationScript + ")('account')", new YoutubeFeedCallback(activity));
                return;
            default:
                languages = TvWebVideoActivity.supportedLanguages;
                // Turning study mode off stores the current URL in site_only so the poll leaves it
                // off. Turning it on clears site_only.
                activity.getPreferences(0).edit().putString("site_only", activity.studyActive ? activity.webView.getUrl() : "").apply();
                activity.applyStudyMode(!activity.studyActive);
                return;
        }
    }
}
