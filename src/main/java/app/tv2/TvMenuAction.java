/*
 * Runnable that performs one TV player action, chosen by the integer code given at construction,
 * on the shared TvPlayerActivity. Many codes forward to a single activity method. Others build and
 * show dialogs for subtitle background opacity, translation language, sync offsets, native
 * language, app version and account unlinking. Code 20 drives the deferred cue-boundary check by
 * re-posting the activity's pending cue task through its handler. Any code without its own case
 * invalidates the subtitle stack and its parent.
 */
package app.tv2;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.media3.common.Player;

import app.util.CommonHelpers;

import sync.SyncOffsets;

import app.translate.holder.SwitchableHolder;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

import java.util.Locale;

public final class TvMenuAction implements Runnable {
    public final int action;
    public final TvPlayerActivity activity;

    public TvMenuAction(TvPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        TvPlayerActivity tv = this.activity;
        switch (action) {
            case 0 -> tv.fitCardSizes();
            case 1 -> tv.showTrackDialog(1);
            case 2 -> tv.showColorDialog(false);
            case 3 -> {
                // The view is captured before show() moves focus into the dialog, then handed to
                // the dismiss handler.
                var restoreFocusView = tv.getCurrentFocus();
                int[] opts = {0, 25, 50, 75, 100};
                String[] labels = new String[opts.length];
                int check = 0;
                for (int k = 0; k < opts.length; k++) {
                    labels[k] = opts[k] == 0 ? tv.getString(R.string.disabled) : opts[k] + " %";
                    // The checked row is the option equal to backgroundOpacity, so a value not in
                    // the list, such as 30, leaves row 0 checked. Row 0 uses the disabled label
                    // and the other rows read like "25 %".
                    if (opts[k] == tv.backgroundOpacity) check = k;
                }
                AlertDialog bgDialog = new Builder(tv, R.style.Theme_DualSubTv_Dialog)
                        .setTitle(R.string.setting_subtitle_background)
                        .setSingleChoiceItems(labels, check, new androidx.media3.ui.o_2(tv, opts, 4))
                        .setNegativeButton(R.string.close, null)
                        .create();
                // The show listener and the dismiss handler are attached before show(), so they
                // are in place when the dialog first appears.
                bgDialog.setOnShowListener(new DialogFocusListener(bgDialog, 4));
                bgDialog.setOnDismissListener(new DialogDismissHandler(tv, restoreFocusView, 6));
                bgDialog.show();
                TvSettingsHelper.styleChoiceList(bgDialog, tv.settingsDialog);
            }
            case 4 -> TvPlayerActivity.showRemoteGuide(tv);
            case 5 -> tv.showTrackDialog(3);
            case 6 -> {
                // The focused view is captured before the dialog opens, as for the opacity dialog.
                var restoreFocusView = tv.getCurrentFocus();
                String[] languages = TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES;
                String[] languageNames = new String[languages.length];
                int checked = 0;
                for (int k = 0; k < languages.length; k++) {
                    String name = Locale.forLanguageTag(languages[k]).getDisplayLanguage(Locale.getDefault());
                    // A language name that is blank for the default locale falls back to the
                    // upper-cased code itself.
                    if (name == null || name.trim().isEmpty()) {
                        name = languages[k].toUpperCase(Locale.ROOT);
                    }
                    languageNames[k] = name;
                    // A targetLanguage not in the supported list leaves row 0 checked.
                    if (languages[k].equals(tv.targetLanguage)) checked = k;
                }
                AlertDialog translationDialog = new Builder(tv, R.style.Theme_DualSubTv_Dialog)
                        .setTitle(R.string.choose_translation_language)
                        .setSingleChoiceItems(languageNames, checked,
                                new PlayerDialogClickListener(tv, languages))
                        .setNegativeButton(R.string.close, null)
                        .create();
                translationDialog.setOnShowListener(new DialogFocusListener(translationDialog, 2));
                translationDialog.setOnDismissListener(new DialogDismissHandler(tv, restoreFocusView, 3));
                translationDialog.show();
                TvSettingsHelper.styleChoiceList(translationDialog, tv.settingsDialog);
            }
            case 7  -> tv.toggleAutoPause(true);
            case 8  -> tv.schedulePauseCheck();
            case 9  -> {
                Dialog parentDialog = tv.settingsDialog;
                SyncOffsets timing = tv.cueTiming;
                TvPlayerHandler onChanged = new TvPlayerHandler(tv, 3);
                TvMenuAction onClosed = new TvMenuAction(tv, 19);
                Dialog syncDialog = new Dialog(tv, R.style.Theme_DualSubTv_Dialog);
                syncDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                syncDialog.setContentView(R.layout.dialog_tv_sync_settings);
                SwitchableHolder offsets = new SwitchableHolder(20, false);
                // The holder's second slot gets the activity's own cueTiming reference, not a
                // copy. So every step runnable and the refresher, all given this holder, act on
                // the timing object the activity keeps.
                offsets.second = timing;
                TextView subtitleValue = (TextView) syncDialog.findViewById(R.id.sync_subtitle_value);
                TextView translationValue = (TextView) syncDialog.findViewById(R.id.sync_translation_value);
                TextView pauseValue = (TextView) syncDialog.findViewById(R.id.sync_pause_value);
                androidx.media3.exoplayer.audio.i_2 refreshValues = new androidx.media3.exoplayer.audio.i_2(
                        subtitleValue, offsets, translationValue, pauseValue, 6);
                // Each button gets a PickerStepRunnable with its own code: 0 and 1 for subtitle
                // minus and plus, 2 and 3 for translation, 4 and 5 for pause, and 6 for reset.
                // Every binding also receives the refresher and the onChanged handler.
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_subtitle_minus, new PickerStepRunnable(offsets, 0),
                        offsets, refreshValues, onChanged);
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_subtitle_plus, new PickerStepRunnable(offsets, 1),
                        offsets, refreshValues, onChanged);
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_translation_minus, new PickerStepRunnable(offsets, 2),
                        offsets, refreshValues, onChanged);
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_translation_plus, new PickerStepRunnable(offsets, 3),
                        offsets, refreshValues, onChanged);
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_pause_minus, new PickerStepRunnable(offsets, 4),
                        offsets, refreshValues, onChanged);
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_pause_plus, new PickerStepRunnable(offsets, 5),
                        offsets, refreshValues, onChanged);
                TvYouTubeSupport.bindButtonClick(syncDialog, R.id.sync_reset, new PickerStepRunnable(offsets, 6),
                        offsets, refreshValues, onChanged);
                ((ImageButton) syncDialog.findViewById(R.id.sync_close))
                        .setOnClickListener(new DialogDismissClickListener(syncDialog, 4));
                // Dismissal goes through a listener that holds action 19. That action refreshes
                // the settings dialog and scrolls back to settingsFocusIndex.
                syncDialog.setOnDismissListener(new GenericDismissListener(3, onClosed));
                // The labels are filled once before show(), so the dialog opens with the current
                // offsets.
                refreshValues.run();
                syncDialog.show();
                Window window = syncDialog.getWindow();
                if (window != null) {
                    Display display = ((WindowManager) tv.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // The width is 68% of the display, so a 1920 px wide display gives
                    // round(1305.6) = 1306 px; the height wraps the content.
                    window.setLayout(Math.round(size.x * 0.68f), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setDimAmount(0.62f);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                TvSettingsHelper.styleChoiceList(syncDialog, parentDialog);
                // Initial focus goes to the subtitle minus button, the first control in the
                // dialog.
                syncDialog.findViewById(R.id.sync_subtitle_minus).requestFocus();
            }
            case 10 -> tv.toggleSourceVisibility(true);
            case 11 -> tv.toggleTranslationVisibility(true);
            case 12 -> tv.showSizeDialog(true);
            case 13 -> tv.showSizeDialog(false);
            case 14 -> tv.showColorDialog(true);
            case 15 -> tv.restoreFocus();
            case 16 -> {
                Player cancelPlayer = tv.player;
                if (cancelPlayer != null && cancelPlayer.getPlayWhenReady()) {
                    // This runs only while play is requested. holdUntilMillis moves to at least
                    // 220 ms from now and is never shortened if it is already later; the current
                    // cues are then fed back through onCueGroup.
                    tv.holdUntilMillis = Math.max(tv.holdUntilMillis,
                            SystemClock.elapsedRealtime() + 220L);
                    tv.onCueGroup(tv.player.getCurrentCues());
                }
            }
            case 17 -> tv.tryRecoverPlayback(1003, "first_frame_timeout", true);
            case 18 -> tv.updateYoutubePageIndicator();
            case 19 -> { tv.refreshSettingsDialog(); tv.scrollToChild(tv.settingsFocusIndex); }
            case 20 -> {
                SwitchableHolder held = tv.actionHolder;
                PlaybackSample pending = (PlaybackSample) held.second;
                // If the sample, the player or the pending task is gone, the pending check is
                // cancelled instead of run.
                if (pending == null || tv.player == null || tv.pendingCueTask == null) { tv.cancelPendingCueTask(); return; }
                // While playing, keep re-posting until the sample's end plus the sync delay is reached.
                boolean live = tv.player.isPlaying() || tv.player.getPlayWhenReady();
                // due is durationMs plus the non-negative auto-pause offset minus the current
                // position. For example, 10000 + 150 - 9900 = 250 ms.
                long due = pending.durationMs + Math.max(0, tv.cueTiming.autoPauseOffsetMs) - tv.player.getCurrentPosition();
                if (live && due > 12) {
                    tv.mainHandler.postDelayed(tv.pendingCueTask,
                            Math.max(16, Math.min(80, due)));
                    return;
                }
                tv.pendingCueTask = null;
                PlaybackSample sample = (PlaybackSample) held.second;
                // The task and the held sample are cleared before delivery, so a later run finds
                // no sample and cancels at the first check. The sample is read again from the
                // holder, and nothing is delivered if it has already been cleared.
                held.second = null;
                if (sample == null) return;
                tv.onCueBoundary(sample.source, sample.positionMs, sample.language,
                        sample.bufferedMs, sample.durationMs);
            }
            case 21 -> tv.startDemoPlayback(tv.studyLanguage, tv.targetLanguage);
            case 22 -> {
                // Keeps the soft keyboard from opening when the search field gains focus.
                tv.searchInput.setShowSoftInputOnFocus(false);
            }
            case 23 -> {
                var chooserOwner = tv.languageSettings;
                // Without languageSettings this action does nothing.
                if (chooserOwner == null) return;
                String[] languageOptions = new String[1 + TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES.length];
                languageOptions[0] = tv.getString(
                        R.string.follow_phone_language,
                        tv.languageDisplayName(chooserOwner.E()));
                String currentLanguage = chooserOwner.F();
                int checked = 0;
                for (int i = 0; i < TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES.length; i++) {
                    String language = TvPlayerActivity.SUPPORTED_TRANSLATION_LANGUAGES[i];
                    languageOptions[i + 1] = tv.languageDisplayName(language);
                    // Row 0 is the follow-phone-language entry and rows 1 onward hold the
                    // supported languages, so the checked row is the matching language's index
                    // plus one. A match on the second supported language checks row 2, and no
                    // match leaves row 0 checked.
                    if (language.equals(currentLanguage)) checked = i + 1;
                }
                AlertDialog languageDialog = new Builder(tv, R.style.Theme_DualSubTv_Dialog)
                        .setTitle(R.string.setting_native_language)
                        .setSingleChoiceItems(languageOptions, checked,
                                new PlayerDialogClickListener(tv, 5))
                        .setNegativeButton(R.string.close, null)
                        .create();
                languageDialog.setOnShowListener(new DialogFocusListener(languageDialog, 7));
                languageDialog.setOnDismissListener(new GenericDismissListener(2, tv));
                languageDialog.show();
            }
            case 24 -> {
                // Update channel: 1 = Google Play, 2 = direct download, 3 = unknown
                int installer = 3;
                // Any failure while reading or hashing signatures leaves installer at 3.
                try {
                    android.content.pm.PackageManager packageManager = tv.getPackageManager();
                    android.content.pm.Signature[] signatures = null;

                    // API 28 and later read the signers from signingInfo via
                    // GET_SIGNING_CERTIFICATES; older releases use the signatures field.
                    if (android.os.Build.VERSION.SDK_INT >= 28) {
                        PackageInfo packageInfo = packageManager.getPackageInfo(tv.getPackageName(),
                                PackageManager.GET_SIGNING_CERTIFICATES);
                        if (packageInfo.signingInfo != null) {
                            signatures = packageInfo.signingInfo.getApkContentsSigners();
                        }
                    } else {
                        PackageInfo packageInfo = packageManager.getPackageInfo(tv.getPackageName(),
                                PackageManager.GET_SIGNATURES);
                        signatures = packageInfo.signatures;
                    }

                    java.util.ArrayList<String> signatureHashes = new java.util.ArrayList<>();
                    if (signatures != null) {
                        final char[] hexArray = "0123456789abcdef".toCharArray();
                        for (android.content.pm.Signature signature : signatures) {
                            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                                    .digest(signature.toByteArray());
                            StringBuilder hex = new StringBuilder(digest.length * 2);
                            for (byte value : digest) {
                                // Each signer certificate is hashed with SHA-256 and written as 64
                                // lower-case hex digits, high nibble first. Masking with 0xFF
                                // stops negative bytes from sign-extending, so byte -1 becomes
                                // "ff".
                                int unsignedValue = value & 0xFF;
                                hex.append(hexArray[unsignedValue >>> 4]);
                                hex.append(hexArray[unsignedValue & 0x0F]);
                            }
                            signatureHashes.add(hex.toString());
                        }
                    }
                    // The list of hashes decides the channel, even when it is empty because no
                    // signers were read.
                    installer = TvSettingsHelper.verifySignatureHashes(signatureHashes);
                } catch (Exception ignored) {
                }
                // Channel 1 gets a fixed store name, channel 2 the direct-download string, and
                // channel 3 no store line at all.
                String store = installer == 1 ? "Google Play"
                        : installer == 2 ? tv.getString(R.string.update_source_direct) : "";
                // The message is the version line, then the store line and a blank line when the
                // store is known, then the unknown-source text for channel 3 or the preserve-data
                // text otherwise.
                String message = "1.0.291-tv (291)\n"
                        + (store.isEmpty() ? "" : store + "\n\n")
                        + tv.getString(installer == 3
                                ? R.string.update_source_unknown
                                : R.string.update_preserve_data);
                Builder updateDialog = new Builder(tv, R.style.Theme_DualSubTv_Dialog)
                        .setTitle(R.string.setting_app_version)
                        .setMessage(message)
                        .setNegativeButton(R.string.close, new EmptyDialogClickListener());
                // Only a known channel gets an open button, and the channel is passed to that
                // button's listener.
                if (installer != 3) {
                    updateDialog.setPositiveButton(R.string.update_open,
                            new UpdateDialogClickListener(tv, installer));
                }
                tv.analytics.logEvent("tv_update_prompt_opened",
                        Analytics.params("update_channel",
                                CommonHelpers.playbackSourceName(installer).toLowerCase(java.util.Locale.ROOT)));
                updateDialog.show();
            }
            case 25 -> {
                tv.analytics.logEvent("tv_account_unlink_prompt_shown",
                        Analytics.params("source", "general_settings"));
                AlertDialog dialog = new Builder(tv, R.style.Theme_DualSubTv_Dialog)
                        .setTitle(R.string.unlink_account_title)
                        .setMessage(R.string.unlink_account_message)
                        .setPositiveButton(R.string.unlink_account_confirm,
                                new PlayerDialogClickListener(tv, 3))
                        .setNegativeButton(R.string.close,
                                new PlayerDialogClickListener(tv, 4))
                        .create();
                // Confirm and close use PlayerDialogClickListener codes 3 and 4. Cancelling with
                // back goes to CancelHandler instead, because Android routes a cancel to the
                // cancel listener, not to the negative button.
                dialog.setOnCancelListener(new CancelHandler(0, tv));
                dialog.setOnShowListener(new DialogFocusListener(dialog, 6));
                dialog.show();
            }
            case 26 -> tv.reloadSection(tv.currentSection());
            case 27 -> tv.tryRelinkDevice();
            case 28 -> tv.returnToStremio();
            // Any other code, including negative ones, redraws the subtitle stack and its parent.
            // The instanceof check skips a parent that is only a ViewParent, such as the view
            // root.
            default -> { tv.subtitleStack.invalidate(); ViewParent barParent = tv.subtitleStack.getParent(); if (barParent instanceof View) ((View) barParent).invalidate(); }
        }
    }
}
