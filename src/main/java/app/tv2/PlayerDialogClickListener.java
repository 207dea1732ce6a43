/*
 * Routes clicks from several player dialogs into TvPlayerActivity, with the branch chosen by mode.
 * Modes 0 and 1 answer the demo's next-step prompt, and mode 2 picks the subtitle translation
 * target. Modes 3 and 4 confirm or cancel unlinking the account, and any other mode sets or clears
 * the native language override. Each branch logs an analytics event or updates settings, then
 * refreshes, dismisses or recreates the activity as needed.
 */
package app.tv2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;

public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TvPlayerActivity activity;

    /**
     * Always uses mode 2. The array is not kept; the chosen index is read against
     * SUPPORTED_TRANSLATION_LANGUAGES instead.
     */
    public PlayerDialogClickListener(TvPlayerActivity tvPlayerActivity, String[] lalngs) {
        this.mode = 2;
        this.activity = tvPlayerActivity;
    }

    public PlayerDialogClickListener(TvPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0:
                TvPlayerActivity activity_1 = this.activity;
                activity_1.demoStep = 14;
                activity_1.hideDictionaryOverlay();
                activity_1.showDirectionHint(null);
                activity_1.resumePlayback();
                activity_1.analytics.logEvent("tv_demo_next_step_selected", Analytics.params("action", "continue_video"));
                activity_1.logDemoGuidedStep("practice_started_after_settings");
                break;
            case 1:
                TvPlayerActivity activity_2 = this.activity;
                activity_2.analytics.logEvent("tv_demo_next_step_selected", Analytics.params("action", "open_app"));
                activity_2.endDemo();
                break;
            case 2:
                String[] languages = TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES;
                TvPlayerActivity activity_3 = this.activity;
                // which is an index into SUPPORTED_TRANSLATION_LANGUAGES, so the dialog's items
                // must be listed in that same order.
                activity_3.targetLanguage = languages[which];
                activity_3.settingsStore.setTargetLanguage(languages[which]);
                activity_3.applySubtitleLanguages();
                // Clears the pending extra text and pending flag and advances cueSequence for the
                // new pair. It then re-requests translation of the current cue text, if there is
                // any.
                activity_3.activeCueExtra = "";
                activity_3.translationPending = false;
                activity_3.cueSequence++;
                activity_3.onLanguagePairChanged("tv_settings");
                activity_3.updateSettingsButtonDescription();
                if (!activity_3.activeCueTranslation.isEmpty()) {
                    activity_3.requestTranslation(activity_3.activeCueTranslation);
                }
                activity_3.reportRemoteState(true);
                // The choice dialog is dismissed before the settings dialog is refreshed and the
                // controls are shown.
                dialog.dismiss();
                activity_3.refreshSettingsDialog();
                activity_3.showControls(false);
                break;
            case 3:
                TvPlayerActivity activity_5 = this.activity;
                activity_5.analytics.logEvent("tv_account_unlinked", Analytics.params("source", "general_settings"));
                Handler handler = activity_5.mainHandler;
                // Unlinking does anything only when languageSettings exists; otherwise only the
                // analytics event is logged.
                if (activity_5.languageSettings != null) {
                    // The pending pairing-timeout and guide callbacks are removed first, so
                    // neither can run against the cleared session.
                    handler.removeCallbacks(activity_5.pairingTimeoutRunnable);
                    handler.removeCallbacks(activity_5.hideGuideRunnable);
                    activity_5.lastDurationIndex++;
                    activity_5.pairingSession = null;
                    activity_5.launchIntent = null;
                    activity_5.recentPlaybacks = new ArrayList();
                    activity_5.currentSnapshot = new androidx.emoji2.text.q_2(0L, Collections.emptyList(), Collections.emptyList());
                    activity_5.languageSettings.e();
                    activity_5.hasStoredToken = false;
                    // Progress is saved after the token flag is cleared and before the current
                    // media is dropped.
                    activity_5.savePlaybackProgress();


                    activity_5.currentMedia = null;
                    activity_5.pendingStremioContent = null;

                    // recreate() reuses getIntent(), so replacing it with a plain MAIN intent
                    // keeps the rebuilt activity from reopening the old launch content.
                    activity_5.setIntent(new Intent(activity_5, TvPlayerActivity.class).setAction("android.intent.action.MAIN"));

                    Dialog dialog_5 = activity_5.settingsDialog;
                    if (dialog_5 != null && dialog_5.isShowing()) {
                        activity_5.settingsDialog.dismiss();
                    }
                    activity_5.recreate();
                    break;
                }
                break;
            case 4:
                this.activity.analytics.logEvent("tv_account_unlink_cancelled", Analytics.params("source", "general_settings", "dismiss_method", "button"));
                break;
            default:
                TvPlayerActivity activity_6 = this.activity;
                androidx.emoji2.text.q_2 emojiCompat_6 = activity_6.languageSettings;

                String oldLanguage;
                // Row 0 clears the override, and row n picks language n-1. For example, row 3
                // stores SUPPORTED_TRANSLATION_LANGUAGES[2] in normalized form.
                if (which == 0) {
                    oldLanguage = null;
                } else {
                    oldLanguage = TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES[which - 1];
                }
                SharedPreferences.Editor edit = ((SharedPreferences)emojiCompat_6.n_3).edit();

                if (oldLanguage == null || oldLanguage.trim().isEmpty()) {
                    edit.remove("native_language_override");
                } else {
                    edit.putString("native_language_override", TvYouTubeSupport.normalizeLanguageOrDefault(oldLanguage));
                }
                edit.apply();
                // The target language is then re-derived from the value returned by
                // languageSettings.A(), saved, and applied.
                String language = activity_6.languageSettings.A();
                activity_6.targetLanguage = activity_6.settingsStore.getTargetLanguage(language);
                activity_6.settingsStore.setTargetLanguage(activity_6.targetLanguage);
                activity_6.applySubtitleLanguages();

                String oldLanguage_1 = activity_6.getResources().getConfiguration().getLocales().get(0).getLanguage();
                activity_6.analytics.logEvent("tv_native_language_changed", Analytics.params("native_language", language, "language_source", which == 0 ? "linked_phone" : "tv_override"));
                dialog.dismiss();
                // If that value's language differs from the current resource locale, the activity
                // is recreated so resources reload. Otherwise, when controlsLocked is set, the
                // settings list is rebuilt and scrolled to the first row.
                if (!TvYouTubeSupport.languagesMatch(oldLanguage_1, language)) {
                    Dialog dialog_7 = activity_6.settingsDialog;
                    if (dialog_7 != null) {
                        dialog_7.dismiss();
                    }
                    activity_6.recreate();
                }
                else if (activity_6.controlsLocked) {
                    activity_6.populateSettings(activity_6.buildSettingsItems());
                    activity_6.scrollToChild(0);
                }
                break;
        }
    }
}
