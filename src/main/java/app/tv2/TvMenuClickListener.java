/*
 * Dispatches a click to one of thirty behaviours on the host player activity, chosen by an integer
 * action code fixed at construction. Most cases are a single call into the activity; a few build
 * more: the translation-language picker, the quick settings dialog, the landing page tabs, and
 * launching an external app or activity. Several codes share a behaviour, and any code without its
 * own case runs the last filter selection. Launch cases first ask the activity to restart with a
 * reason and continue only when that call returns false.
 */
package app.tv2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Click listener for the controls of {@link TvPlayerActivity}; {@code action} selects the behaviour.
 */
public final class TvMenuClickListener implements View.OnClickListener {

    /** Identifies the menu action this listener performs. */
    public final int action;
    /**
     * Every case reads or writes this activity's fields or calls its methods; nothing is kept on
     * the listener itself.
     */
    public final TvPlayerActivity activity;

    /**
     * The switch in onClick matches these values; a code outside 0 to 29 runs the same branch as
     * SET_YOUTUBE_FILTER_6.
     */
    static final int OPEN_SERIES_SECTION = 0;
    static final int TOGGLE_PLAY_PAUSE = 1;
    static final int OPEN_TRANSLATION_LANGUAGE_PICKER = 2;
    static final int OPEN_LIBRARY_TAB_1 = 3;
    static final int OPEN_LIBRARY_TAB_2 = 4;
    static final int OPEN_LIBRARY_TAB_3_OR_LOCAL_FALLBACK = 5;
    static final int OPEN_GENERAL_SETTINGS_DIALOG = 6;
    static final int OPEN_YOUTUBE_HOME_FALLBACK_A = 7;
    static final int OPEN_YOUTUBE_HOME_FALLBACK_B = 8;
    static final int OPEN_YOUTUBE_HOME_FALLBACK_C = 9;
    static final int CLOSE_DIALOG_AND_OPEN_YOUTUBE_HOME_FALLBACK_A = 10;
    static final int CLOSE_DIALOG_AND_OPEN_YOUTUBE_HOME_FALLBACK_B = 11;
    static final int TOGGLE_PLAYBACK_FROM_MENU = 12;
    static final int SWITCH_LANDING_TAB_0 = 13;
    static final int SWITCH_LANDING_TAB_1 = 14;
    static final int SWITCH_LANDING_TAB_2 = 15;
    static final int START_OR_OPEN_STREMIO = 16;
    static final int START_OR_OPEN_WEB_VIDEO = 17;
    static final int START_OR_OPEN_LOCAL_VIDEO_PICKER = 18;
    static final int REPEAT_SUBTITLE = 19;
    static final int START_OR_OPEN_LOCAL_MOBILE_MEDIA_OWNERSHIP_FLOW = 20;
    static final int OPEN_LOCAL_VIDEO_PICKER = 21;
    static final int OPEN_LOCAL_MOBILE_MEDIA_OWNERSHIP_FLOW = 22;
    static final int CLEAR_OR_DISMISS_SEARCH_KEYBOARD = 23;
    static final int SET_YOUTUBE_FILTER_1 = 24;
    static final int SET_YOUTUBE_FILTER_2 = 25;
    static final int SET_YOUTUBE_FILTER_3 = 26;
    static final int SET_YOUTUBE_FILTER_4 = 27;
    static final int SET_YOUTUBE_FILTER_5 = 28;
    static final int SET_YOUTUBE_FILTER_6 = 29;

    public TvMenuClickListener(TvPlayerActivity host, int action) {
        this.activity = host;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            // Same call as SET_YOUTUBE_FILTER_2.
            case OPEN_SERIES_SECTION:
                activity.selectRecommendationFilter(2);
                break;
            case TOGGLE_PLAY_PAUSE:
                activity.togglePlayback();
                break;
            case OPEN_TRANSLATION_LANGUAGE_PICKER: {
                // Logged before the language list is built, with whether a pairing session exists
                // and whether the pairing code is on screen.
                activity.analytics.logEvent("tv_demo_cta_clicked", Analytics.params("pairing_active", activity.pairingSession != null,
                        "pairing_code_visible", activity.pairingCodeText.getVisibility() == View.VISIBLE));
                // The catalog may be null; its second element is copied into a new list, so
                // reassigning languages below leaves the catalog unchanged.
                var demoCatalog = TvYouTubeSupport.loadDemoCatalog(activity);
                List languages = demoCatalog == null ?
                        Collections.emptyList() : new ArrayList<>((List) demoCatalog.second);
                // A null catalog or an empty language list falls back to a copy of
                // SintelTranslations.supportedLanguages.
                if (languages.isEmpty()) {
                    languages = new ArrayList<> (SintelTranslations.supportedLanguages);
                }
                activity.analytics.logEvent("tv_demo_translation_language_picker_shown", Analytics.params("language_count", languages.size(),
                        "current_target_language", activity.targetLanguage, "pairing_code_visible", activity.pairingCodeText.getVisibility() == View.VISIBLE));
                // The current targetLanguage is passed as the selection; the choice goes to a
                // TvPlayerHandler built with code 2.
                activity.showLanguagePickerDialog(R.string.choose_translation_language, languages, activity.targetLanguage, false, null, new TvPlayerHandler(activity, 2));
                break;
            }
            case OPEN_LIBRARY_TAB_1:
                // restartWithReason gates the tab switch: tab 1 is selected only when it returns
                // false.
                if (!activity.restartWithReason("stremio")) {
                    activity.selectLibraryTab(1, true);
                }
                break;
            case OPEN_LIBRARY_TAB_2:
                activity.selectLibraryTab(2, true);
                break;
            case OPEN_LIBRARY_TAB_3_OR_LOCAL_FALLBACK:
                if (!activity.restartWithReason("local_video")) {
                    activity.selectLibraryTab(3, true);
                }
                break;
            case OPEN_GENERAL_SETTINGS_DIALOG: {
                Dialog dialog = activity.settingsDialog;
                // If a settings dialog is already showing, the click does nothing, so two dialogs
                // are never stacked.
                if (dialog != null && dialog.isShowing()) break;
                // Captured before the new dialog exists and later handed to the dismiss handler.
                View restoreView = activity.getCurrentFocus();
                final Dialog settingsDialog = new Dialog(activity, R.style.Theme_DualSubTv_Dialog);
                settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(R.layout.dialog_tv_quick_settings);
                // Activity state for the open dialog is set here, before populateSettings and
                // scrollToChild run: the focus index starts at 0 and controls are locked.
                activity.settingsDialog = settingsDialog;
                activity.settingsGrid = (GridLayout) settingsDialog.findViewById(R.id.settings_grid);
                activity.settingsFocusIndex = 0;
                activity.controlsLocked = true;
                TextView title = settingsDialog.findViewById(R.id.settings_title);
                title.setText(R.string.general_settings);
                TextView description = settingsDialog.findViewById(R.id.settings_description);
                description.setText(R.string.general_settings_description);
                TextView section = settingsDialog.findViewById(R.id.settings_section_title);
                section.setText(R.string.account_and_device);
                settingsDialog.findViewById(R.id.settings_exit_hint).setVisibility(View.GONE);
                settingsDialog.findViewById(R.id.settings_close).setOnClickListener(new DialogDismissClickListener(settingsDialog, 0));
                activity.populateSettings(activity.buildSettingsItems());
                Analytics analytics = activity.analytics;
                String nativeLanguageOverride = activity.targetLanguage;
                String learningLanguage = activity.studyLanguage;
                androidx.emoji2.text.q_2 emojiCompat = activity.languageSettings;
                // native_language_override is true only when languageSettings is non-null and its
                // F() returns non-null.
                analytics.logEvent("tv_general_settings_opened", Analytics.params("native_language", nativeLanguageOverride,
                        "learning_language", learningLanguage,
                        "native_language_override", emojiCompat != null && emojiCompat.F() != null));
                settingsDialog.setOnDismissListener(new DialogDismissHandler(activity, restoreView, 1));
                settingsDialog.show();
                // The window is sized after show(), at a factor of 0.78, and then the first child,
                // index 0, is scrolled to.
                activity.sizeDialogWindow(settingsDialog, 0.78f);
                activity.scrollToChild(0);
                break;
            }
            // Codes 7, 8 and 9 all open the owned catalog.
            case OPEN_YOUTUBE_HOME_FALLBACK_A:
                activity.openOwnedCatalog();
                break;
            case OPEN_YOUTUBE_HOME_FALLBACK_B:
                activity.openOwnedCatalog();
                break;
            case OPEN_YOUTUBE_HOME_FALLBACK_C:
                activity.openOwnedCatalog();
                break;
            case CLOSE_DIALOG_AND_OPEN_YOUTUBE_HOME_FALLBACK_A:
                activity.linkLandingFocus();
                // View.post queues the action on the UI thread to run after this click returns;
                // codes 10 and 11 behave the same.
                activity.searchPanel.post(new TvMenuAction(activity, 0));
                break;
            case CLOSE_DIALOG_AND_OPEN_YOUTUBE_HOME_FALLBACK_B:
                activity.linkLandingFocus();
                activity.searchPanel.post(new TvMenuAction(activity, 0));
                break;
            case TOGGLE_PLAYBACK_FROM_MENU:
                // A null player counts as not playing, so "play" is logged.
                boolean playerPlayingOrWillPlay =
                        activity.player != null && (activity.player.isPlaying() || activity.player.getPlayWhenReady());
                activity.logTransportControl(playerPlayingOrWillPlay ? "pause" : "play");
                // With the menu open the click only closes it, so playback is toggled only when
                // the menu is closed, though the label is logged either way.
                if (activity.menuOpen) activity.closePlayerMenu(true);
                else activity.togglePlayback();
                break;
            case SWITCH_LANDING_TAB_0:
                // Tabs 0, 1 and 2 differ only in this index; the ternary below maps 1 to the
                // channels page, 2 to subscriptions and anything else to recommended, after
                // setupYoutubeFocus has run.
                activity.landingPageIndex = 0;
                activity.lastCenterOffset = 0;
                activity.setupYoutubeFocus();
                activity.findViewById(
                        activity.landingPageIndex == 1 ? R.id.landing_youtube_channels_page :
                                activity.landingPageIndex == 2 ? R.id.landing_youtube_subscriptions_page : R.id.landing_youtube_recommended_page)
                        .requestFocus();
                break;
            case SWITCH_LANDING_TAB_1:
                activity.landingPageIndex = 1;
                activity.lastCenterOffset = 0;
                activity.setupYoutubeFocus();
                activity.findViewById(
                        activity.landingPageIndex == 1 ? R.id.landing_youtube_channels_page :
                                activity.landingPageIndex == 2 ? R.id.landing_youtube_subscriptions_page : R.id.landing_youtube_recommended_page)
                        .requestFocus();
                break;
            case SWITCH_LANDING_TAB_2:
                activity.landingPageIndex = 2;
                activity.lastCenterOffset = 0;
                activity.setupYoutubeFocus();
                activity.findViewById(
                        activity.landingPageIndex == 1 ? R.id.landing_youtube_channels_page :
                                activity.landingPageIndex == 2 ? R.id.landing_youtube_subscriptions_page : R.id.landing_youtube_recommended_page)
                        .requestFocus();
                break;
            case START_OR_OPEN_STREMIO:
                if (!activity.restartWithReason("stremio")) {
                    PackageManager stremioPackageManager = activity.getPackageManager();
                    String stremioPackage = "com.stremio.one";
                    // The TV launcher intent is tried first, then the regular launch intent; if
                    // both are null the not-available message is shown.
                    Intent stremioIntent = stremioPackageManager.getLeanbackLaunchIntentForPackage(stremioPackage);
                    if (stremioIntent == null) {
                        stremioIntent = activity.getPackageManager().getLaunchIntentForPackage(stremioPackage);
                    }
                    if (stremioIntent == null) {
                        activity.showMessage(6000L, activity.getString( R.string.stremio_not_available));
                    } else {
                        try {
                            // "started" is logged before startActivity, so a launch that throws
                            // leaves both a "started" and a "failed" event, the latter with the
                            // exception's class name.
                            activity.analytics.logEvent("tv_landing_source_opened", Analytics.params("source", "stremio", "event_result", "started"));
                            activity.startActivity(stremioIntent);
                        } catch (ActivityNotFoundException | SecurityException exception) {
                            activity.analytics.logEvent("tv_landing_source_opened", Analytics.params("source", "stremio", "event_result", "failed",
                                    "failure_reason", exception.getClass().getSimpleName()));
                            activity.showMessage(6000L, activity.getString( R.string.stremio_not_available));
                        }
                    }
                }
                break;
            case START_OR_OPEN_WEB_VIDEO:
                // TvWebVideoActivity starts only when restartWithReason returns false.
                if (!activity.restartWithReason("web_video")) {
                    activity.startActivity(new Intent(activity, TvWebVideoActivity.class));
                }
                break;
            case START_OR_OPEN_LOCAL_VIDEO_PICKER:
                // Codes 18 and 21 both open the local video picker.
                activity.openLocalVideoPicker();
                break;
            case REPEAT_SUBTITLE:
                activity.logTransportControl("repeat_subtitle");
                activity.repeatCurrentCue(true);
                break;
            case START_OR_OPEN_LOCAL_MOBILE_MEDIA_OWNERSHIP_FLOW:
                // When no restart happens, library tab 3 is selected before local media is
                // requested with "browse" and an empty second argument.
                if (!activity.restartWithReason("local_mobile")) {
                    activity.selectLibraryTab(3, true);
                    activity.requestLocalMobileMedia("browse", "");
                }
                break;
            case OPEN_LOCAL_VIDEO_PICKER:
                activity.openLocalVideoPicker();
                break;
            case OPEN_LOCAL_MOBILE_MEDIA_OWNERSHIP_FLOW:
                activity.requestLocalMobileMedia("browse", "");
                break;
            case CLEAR_OR_DISMISS_SEARCH_KEYBOARD:
                CharSequence query = activity.searchInput.getText();
                // A null, empty or whitespace-only query such as "  " opens search; any other text
                // leaves the click with no effect.
                if (query == null || query.toString().trim().isEmpty()) {
                    activity.openYoutubeSearch();
                }
                break;
            case SET_YOUTUBE_FILTER_1:
                activity.selectRecommendationFilter(1);
                break;
            case SET_YOUTUBE_FILTER_2:
                activity.selectRecommendationFilter(2);
                break;
            case SET_YOUTUBE_FILTER_3:
                activity.selectRecommendationFilter(3);
                break;
            case SET_YOUTUBE_FILTER_4:
                activity.selectRecommendationFilter(4);
                break;
            case SET_YOUTUBE_FILTER_5:
                activity.selectRecommendationFilter(5);
                break;
            case SET_YOUTUBE_FILTER_6:
            // Also catches every code that has no case of its own.
            default:
                activity.selectRecommendationFilter(6);
                break;
        }
    }

    /** Behaves like action 0; the string arguments are not used. */
    public TvMenuClickListener(TvPlayerActivity host, String label, String subtitle, String language, String source, String extra) {
        // A click on such a listener selects recommendation filter 2.
        this.action = 0;
        this.activity = host;
    }
}
