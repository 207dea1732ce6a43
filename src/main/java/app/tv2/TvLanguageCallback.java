/*
 * Carries the TvPlayerActivity and a language or token string for two callbacks. onValue takes the
 * chosen source language, saves this.language as the target language, and then either recreates
 * the activity when the UI language must change or starts demo playback. handleResult processes an
 * AccessCheckResult: mode 1 finishes a pairing check by authorizing, restarting pairing or showing
 * an error, while any other mode applies a refreshed account to stored preferences and the landing
 * page, or revokes premium access. Both modes ignore a finishing or destroyed activity.
 */
package app.tv2;

import android.content.SharedPreferences;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TvLanguageCallback implements StringListener, ResultCallback {
    /**
     * Selects the handleResult branch: 1 for the pairing check, anything else for the refresh
     * path.
     */
    public final int mode;
    public final TvPlayerActivity activity;
    /**
     * The target language for onValue, and the expected token compared with languageSettings.z()
     * in handleResult.
     */
    public final String language;

    public TvLanguageCallback(TvPlayerActivity tvPlayerActivity, String str, int i) {
        this.mode = i;
        this.activity = tvPlayerActivity;
        this.language = str;
    }

    @Override // app.tv2.StringListener
    public void onValue(String str) {
        long[] retryDelays = TvPlayerActivity.retryDelaysMs;
        String sourceLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(str);
        String targetLanguage = TvYouTubeSupport.normalizeLanguageOrDefault(this.language);
        TvPlayerActivity tvPlayerActivity = this.activity;
        // The target is saved in the activity field, in settingsStore and in the native_language
        // preference, all before the recreate below.
        tvPlayerActivity.targetLanguage = targetLanguage;
        tvPlayerActivity.settingsStore.setTargetLanguage(targetLanguage);
        tvPlayerActivity.getSharedPreferences("dualsub_tv_entitlement", 0).edit().putString("native_language", targetLanguage).apply();
        androidx.emoji2.text.q_2 localizedContext = tvPlayerActivity.languageSettings;
        if (localizedContext != null) {
            localizedContext.a0(targetLanguage);
        }
        // Only the first locale of the current configuration is compared.
        String uiLanguage = tvPlayerActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // ui_language_changed is logged as the negation of the same match test that decides the
        // branch below.
        tvPlayerActivity.analytics.logEvent("tv_demo_translation_language_selected", Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage, "ui_language_changed", Boolean.valueOf(!TvYouTubeSupport.languagesMatch(uiLanguage, targetLanguage))));
        // A UI language change needs the activity to be recreated with the demo languages
        if (!TvYouTubeSupport.languagesMatch(uiLanguage, targetLanguage)) {
            // The languages travel as intent extras because recreate rebuilds the activity with
            // the same intent.
            tvPlayerActivity.getIntent().putExtra("com.zenritor.tv.extra.START_DEMO_SOURCE_LANGUAGE", sourceLanguage);
            tvPlayerActivity.getIntent().putExtra("com.zenritor.tv.extra.START_DEMO_TARGET_LANGUAGE", targetLanguage);
            tvPlayerActivity.recreate();
            return;
        }
        // With the same UI language, playback starts in place without recreating.
        tvPlayerActivity.startDemoPlayback(sourceLanguage, targetLanguage);
    }

    @Override // app.tv2.ResultCallback
    public void handleResult(String str, Object obj) {
        // Both modes cast obj to AccessCheckResult before the switch, so any other non-null type
        // throws ClassCastException.
        int i = this.mode;
        String expectedToken = this.language;
        TvPlayerActivity tvPlayerActivity = this.activity;
        AccessCheckResult accessCheckResult = (AccessCheckResult) obj;
        switch (i) {
            case 1:
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                // A finishing or destroyed activity ignores the result entirely.
                if (!tvPlayerActivity.isFinishing() && !tvPlayerActivity.isDestroyed()) {
                    // A result for a token that no longer matches languageSettings.z() is shown as
                    // a pairing failure rather than applied.
                    if (!expectedToken.equals(tvPlayerActivity.languageSettings.z())) {
                        tvPlayerActivity.showPairingFailure(R.string.pairing_error);
                        return;
                    } else if (accessCheckResult != null && accessCheckResult.success) {
                        // Success is checked before any error string, so it wins when both are
                        // present.
                        tvPlayerActivity.analytics.logEvent("tv_access_check_finished", Analytics.params("event_result", "success", "had_existing_link", Boolean.TRUE, "response_latency_ms", TvPlayerActivity.elapsedSince(tvPlayerActivity.accessCheckStartMs)));
                        tvPlayerActivity.onPairingAuthorized(null, accessCheckResult.primaryLanguage, accessCheckResult.secondaryLanguage, accessCheckResult.channels);
                        return;
                    } else if (str != null) {
                        // These two codes clear the stored state with e() and restart pairing,
                        // logged as reauthorize, instead of showing an error.
                        if ("INVALID_DEVICE_TOKEN".equals(str) || "PREMIUM_INACTIVE".equals(str)) {
                            tvPlayerActivity.analytics.logEvent("tv_access_check_finished", Analytics.params("event_result", "reauthorize", "failure_reason", "authorization_error", "had_existing_link", Boolean.TRUE, "response_latency_ms", TvPlayerActivity.elapsedSince(tvPlayerActivity.accessCheckStartMs)));
                            tvPlayerActivity.languageSettings.e();
                            tvPlayerActivity.beginPairing();
                            return;
                        }
                        // Any other error code is logged through Analytics.normalizeReason and
                        // shows pairing_error.
                        tvPlayerActivity.analytics.logEvent("tv_access_check_finished", Analytics.params("event_result", "failed", "failure_reason", Analytics.normalizeReason(str), "had_existing_link", Boolean.TRUE, "response_latency_ms", TvPlayerActivity.elapsedSince(tvPlayerActivity.accessCheckStartMs)));
                        tvPlayerActivity.showPairingFailure(R.string.pairing_error);
                        return;
                    } else {
                        // With no error string and no successful result, including a result whose
                        // success is false, pairing restarts without logging an event.
                        tvPlayerActivity.languageSettings.e();
                        tvPlayerActivity.beginPairing();
                        return;
                    }
                }
                return;
            default:
                // Cleared before the early returns below, so the flag resets even when the result
                // is discarded.
                tvPlayerActivity.relinkStarted = false;
                if (tvPlayerActivity.isFinishing() || tvPlayerActivity.isDestroyed() || !expectedToken.equals(tvPlayerActivity.languageSettings.z())) {
                    return;
                }
                if (accessCheckResult != null && accessCheckResult.success) {
                    // Copies channels into a new list instead of sharing the result's list.
                    tvPlayerActivity.recentPlaybacks = new ArrayList<>(accessCheckResult.channels);
                    tvPlayerActivity.currentSnapshot = accessCheckResult.youtubeLibrary;
                    androidx.emoji2.text.q_2 localizedContext = tvPlayerActivity.languageSettings;
                    String supportId = accessCheckResult.supportId;
                    // Example: " ab12 " becomes "AB12"; a null or blank value removes
                    // support_user_id instead of storing an empty one.
                    String normalizedSupportId = supportId == null ? "" : supportId.trim().toUpperCase(Locale.ROOT);
                    SharedPreferences.Editor edit = ((SharedPreferences) localizedContext.n_3).edit();
                    if (normalizedSupportId.isEmpty()) {
                        edit.remove("support_user_id");
                    } else {
                        edit.putString("support_user_id", normalizedSupportId);
                    }
                    edit.apply();
                    androidx.emoji2.text.q_2 labelContext = tvPlayerActivity.languageSettings;
                    String accountLabel = accessCheckResult.accountLabel;
                    String trim = accountLabel == null ? "" : accountLabel.trim();
                    // A literal "null" in any case, such as "NULL", counts as no label and removes
                    // linked_account_label.
                    if ("null".equalsIgnoreCase(trim)) {
                        trim = "";
                    }
                    SharedPreferences.Editor labelEdit = ((SharedPreferences) labelContext.n_3).edit();
                    if (trim.isEmpty()) {
                        labelEdit.remove("linked_account_label");
                    } else {
                        labelEdit.putString("linked_account_label", trim);
                    }
                    labelEdit.apply();
                    // When applyLanguagePreferences returns true the activity is recreated and
                    // nothing else is updated; otherwise the landing page refreshes only while
                    // searchPanel is visible.
                    if (tvPlayerActivity.applyLanguagePreferences(accessCheckResult.primaryLanguage, accessCheckResult.secondaryLanguage)) {
                        tvPlayerActivity.recreate();
                    } else if (tvPlayerActivity.searchPanel.getVisibility() == View.VISIBLE) {
                        tvPlayerActivity.refreshHistoryRow();
                        // Rebuilds the YouTube rows only for landing section 2, with both lists
                        // present and no filter applied.
                        if (tvPlayerActivity.landingSection == 2 && tvPlayerActivity.youTubeSubscriptionList != null && tvPlayerActivity.youTubeChannelList != null && !tvPlayerActivity.youtubeFiltered) {
                            if (!tvPlayerActivity.hasStoredToken) {
                                // "unlinked" can never equal a built signature, which is empty or
                                // starts with v or c, so from this state the comparison below
                                // always rebuilds.
                                tvPlayerActivity.currentTitle = "unlinked";
                                tvPlayerActivity.lastVisibleIndex = 0;
                                tvPlayerActivity.channelsShown = 0;
                                tvPlayerActivity.youTubeSubscriptionList.removeAllViews();
                                tvPlayerActivity.youTubeChannelList.removeAllViews();
                                tvPlayerActivity.youTubeSubscriptionSection.setVisibility(View.GONE);
                                tvPlayerActivity.youTubeChannelsSection.setVisibility(View.GONE);
                            } else {
                                // Signature of the shown videos and channels, used to skip needless rebuilds
                                StringBuilder sb = new StringBuilder();
                                // Example: videos a and b with channel X give "va;vb;cX;"; the
                                // order counts, so a reordered list also triggers a rebuild.
                                Iterator videoIterator = ((List) tvPlayerActivity.currentSnapshot.o).iterator();
                                while (videoIterator.hasNext()) {
                                    LibraryVideo libraryVideo = (LibraryVideo) videoIterator.next();
                                    sb.append('v');
                                    sb.append(libraryVideo.id);
                                    sb.append(';');
                                }
                                Iterator channelIterator = ((List) tvPlayerActivity.currentSnapshot.n_3).iterator();
                                while (channelIterator.hasNext()) {
                                    ChannelItem channelItem = (ChannelItem) channelIterator.next();
                                    sb.append('c');
                                    sb.append(channelItem.channelId);
                                    sb.append(';');
                                }
                                String signature = sb.toString();
                                // An unchanged signature keeps the existing views and only updates
                                // visibility.
                                if (signature.equals(tvPlayerActivity.currentTitle)) {
                                    tvPlayerActivity.updateLandingPageVisibility();
                                } else {
                                    tvPlayerActivity.currentTitle = signature;
                                    // The paging counters reset before the first video and channel
                                    // batches are appended.
                                    tvPlayerActivity.lastVisibleIndex = 0;
                                    tvPlayerActivity.channelsShown = 0;
                                    tvPlayerActivity.youTubeSubscriptionList.removeAllViews();
                                    tvPlayerActivity.youTubeChannelList.removeAllViews();
                                    tvPlayerActivity.showMoreRecentVideos();
                                    tvPlayerActivity.appendChannelBatch();
                                    if (((List) tvPlayerActivity.currentSnapshot.o).isEmpty() && ((List) tvPlayerActivity.currentSnapshot.n_3).isEmpty()) {
                                        tvPlayerActivity.landingYouTubeSubtitle.setText(R.string.youtube_sync_mobile_hint);
                                    }
                                    tvPlayerActivity.setupYoutubeFocus();
                                }
                            }
                        }
                        // Runs whether or not the rows were rebuilt, so it replaces the subtitle
                        // set above: a snapshot with items names studyLanguage, and an empty one
                        // shows the sync hint again.
                        if (tvPlayerActivity.landingSection == 2 && !tvPlayerActivity.youtubeFiltered) {
                            boolean hasItems = !((List) tvPlayerActivity.currentSnapshot.n_3).isEmpty() || !((List) tvPlayerActivity.currentSnapshot.o).isEmpty();
                            tvPlayerActivity.landingYouTubeSubtitle.setText(hasItems ? tvPlayerActivity.getString(R.string.youtube_recommended_for_language, tvPlayerActivity.languageDisplayName(tvPlayerActivity.studyLanguage)) : tvPlayerActivity.getString(R.string.youtube_sync_mobile_hint));
                        }
                    }
                } else if ((accessCheckResult != null && !accessCheckResult.success) || "INVALID_DEVICE_TOKEN".equals(str) || "PREMIUM_INACTIVE".equals(str)) {
                    // Access is revoked for an unsuccessful result or for either of the two error
                    // codes, with "inactive" as the reason when str is null; any other error with
                    // a null result changes nothing.
                    tvPlayerActivity.revokePremiumAccess(str == null ? "inactive" : str);
                }
                return;
        }
    }
}
