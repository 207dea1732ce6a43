/*
 * Applies a choice made in a dialog list. which is the chosen row, and source selects the source
 * or the translation line. Codes 0 to 2 act on a TvWebVideoActivity: 0 sets subtitle size, 1 sets
 * a language, 2 sets a colour. Any other code sets subtitle colours on a TvPlayerActivity. Each
 * path writes its choice to preferences or activity fields and then redraws, either through
 * updateOverlay or by recolouring the text views.
 */
package app.tv2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

import org.json.JSONArray;

/** Applies subtitle style and TV web-video language choices. */
public final class SubtitleOptionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final androidx.activity.ComponentActivity activity;
    public final boolean source;

    public SubtitleOptionClickListener(androidx.activity.ComponentActivity activity, boolean source, int action) {
        this.action = action;
        this.activity = activity;
        this.source = source;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                TvWebVideoActivity activity = (TvWebVideoActivity) this.activity;
                // which indexes {20, 28, 36}, so it must be 0 to 2. For example, which 1 picks 28,
                // which is passed to nearestTextSize and stored under the source or translation
                // size key.
                if (source) ((SharedPreferences) activity.preferences.preferences).edit().putInt("youtube_source_subtitle_size_sp", TvYouTubeSupport.nearestTextSize(new int[]{20, 28, 36}[which], true)).apply();
                else ((SharedPreferences) activity.preferences.preferences).edit().putInt("youtube_translation_subtitle_size_sp", TvYouTubeSupport.nearestTextSize(new int[]{20, 28, 36}[which], false)).apply();
                activity.updateOverlay();
                return;
            case 1:
                TvWebVideoActivity activity1 = (TvWebVideoActivity) this.activity;
                String[] languages = TvWebVideoActivity.supportedLanguages;
                // pauseGeneration is incremented on every language change, whether source or
                // translation.
                activity1.pauseGeneration++;
                if (source) {
                    // which indexes supportedLanguages. A new source language is also the subtitle
                    // language and goes to the locale provider. A "reset" command is sent, and the
                    // last video id, tracks, loaded flag and load count are cleared so captions
                    // load again from scratch.
                    activity1.sourceLanguage = activity1.subtitleLanguage = languages[which];
                    activity1.localeProvider.Z(activity1.subtitleLanguage);
                    activity1.sendCommand("reset", null);
                    activity1.lastVideoId = "";
                    activity1.subtitleTracks = new JSONArray();
                    activity1.loaded = false;
                    activity1.loadCount = 0;
                } else {
                    activity1.translationLanguage = languages[which];
                    // The translation choice is kept as the target-language override in
                    // preferences.
                    activity1.preferences.setTargetLanguageOverride(activity1.translationLanguage);
                }
                // Both language branches clear the request cache, the pending caption load and all
                // displayed text. Subtitles fetched for the previous language are not shown after
                // the switch.
                activity1.requestCache.clear();
                activity1.pendingCaptionLoad = false;
                activity1.translatedSubtitleText = "";
                activity1.sourceSubtitleText = "";
                activity1.currentTimeText = "";
                activity1.updateOverlay();
                return;
            case 2:
                TvWebVideoActivity activity2 = (TvWebVideoActivity) this.activity;
                // The row index goes through clampSubtitleIndex before it is stored under the
                // colour key for the chosen line.
                if (source) ((SharedPreferences) activity2.preferences.preferences).edit().putInt("source_subtitle_color", TvSettingsHelper.clampSubtitleIndex(which)).apply();
                else ((SharedPreferences) activity2.preferences.preferences).edit().putInt("translation_subtitle_color", TvSettingsHelper.clampSubtitleIndex(which)).apply();
                activity2.updateOverlay();
                return;
            default:
                TvPlayerActivity activity3 = (TvPlayerActivity) this.activity;
                long[] step = TvPlayerActivity.retryDelaysMs;
                if (source) {
                    // The clamped index is stored both in the activity field and in settingsStore.
                    // It is passed through clampSubtitleIndex again wherever it is read or used to
                    // index colors.
                    activity3.subtitleColorIndex = TvSettingsHelper.clampSubtitleIndex(which);
                    ((SharedPreferences) activity3.settingsStore.preferences).edit().putInt("source_subtitle_color", TvSettingsHelper.clampSubtitleIndex(activity3.subtitleColorIndex)).apply();
                } else {
                    activity3.translationColorIndex = TvSettingsHelper.clampSubtitleIndex(which);
                    ((SharedPreferences) activity3.settingsStore.preferences).edit().putInt("translation_subtitle_color", TvSettingsHelper.clampSubtitleIndex(activity3.translationColorIndex)).apply();
                }
                int[] colors = TvSettingsHelper.subtitleColorValues;
                TextView sourceView = activity3.sourceSubtitle;
                if (sourceView != null) {
                    sourceView.setTextColor(colors[TvSettingsHelper.clampSubtitleIndex(activity3.subtitleColorIndex)]);
                }
                TextView translationView = activity3.translatedSubtitle;
                if (translationView != null) {
                    translationView.setTextColor(colors[TvSettingsHelper.clampSubtitleIndex(activity3.translationColorIndex)]);
                }
                // color_preset logs the raw row index, not the clamped one. player_type is
                // "unknown" when no media is loaded.
                activity3.analytics.logEvent("tv_media_subtitle_color_changed", Analytics.params("player_type", activity3.currentMedia == null ? "unknown" : activity3.describeSource(activity3.currentMedia), "text_target", source ? "source" : "translation", "color_preset", which));
                // The dialog is dismissed first, and then the settings dialog is refreshed to show
                // the new colours.
                dialog.dismiss();
                activity3.refreshSettingsDialog();
        }
    }
}
