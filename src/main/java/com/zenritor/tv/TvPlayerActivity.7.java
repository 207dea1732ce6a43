package com.zenritor.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.emoji2.text.q_2;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;

import compat.WindowApi30;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

import launch.LaunchHandler;
import pairing.PairingClient;
import sync.SyncOffsets;

import tvcore.ActivityAction;
import app.tv2.Analytics;
import app.tv2.ArtworkLoader;
import tvcore.AutoPauseController;
import tvcore.CatalogEntry;
import app.tv2.DialogDismissClickListener;
import tvcore.DialogDismissListener;
import app.tv2.LanRemoteServer;
import tvcore.MediaItem2;
import app.tv2.OwnedCatalog;
import tvcore.PairingCallback;
import tvcore.PairingSession;
import tvcore.PairingTask;
import tvcore.PlaybackItem;
import app.tv2.RemoteDataLoader;
import tvcore.SettingsDismissListener;
import tvcore.TvDialogs;
import tvcore.TvLanguages;
import app.tv2.TvPlayerChoiceListener;
import app.tv2.TvPlayerTask;
import app.tv2.VttParser;

public final class TvPlayerActivity extends ComponentActivity {
    public ImageView pairingQrCode;
    public ProgressBar loadingSpinner;
    public boolean pendingResume;
    public boolean demoMode;
    public long lastInteractionAt;
    public Button demoStartButton;
    public ImageButton playPauseButton;
    public boolean demoAutoPauseLogged;
    public ImageButton settingsButton;
    public ImageButton nextButton;
    public boolean initialized;
    public Button pairingRetryButton;
    public boolean entitlementReady;
    public ExoPlayer player;
    public PlaybackItem currentItem;
    public PairingSession pairingSession;
    public Dialog settingsDialog;
    public int autoPauseCount;
    public GridLayout settingsGrid;
    public PairingClient pairingClient;
    public int dictionaryRequestId;
    public q_2 entitlementStore;
    public LinearLayout pairingPanel;
    public int settingsFocusIndex;
    public LinearLayout topControls;
    public LanRemoteServer lanRemoteServer;
    public LinearLayout bottomControls;
    public RemoteDataLoader remoteDataLoader;
    public LinearLayout subtitleContainer;
    public ArtworkLoader artworkLoader;
    public View scrimView;
    public Analytics analytics;
    public ImageView backdropImage;
    public VttParser vttParser;
    public ImageView logoImage;
    public LaunchHandler launchHandler;
    public ImageView posterImage;
    public ImageView thumbnailImage;
    public boolean menuOpen;
    public PlayerView playerView;
    public TextView statusText;
    public boolean resumeOnMenuExit;
    public SubtitleView subtitleView;
    public LinearLayout landingPanel;
    public View focusedCard;
    public boolean pauseAtCueEnd;
    public TextView clockText;
    public TextView hintText;
    public TextView titleText;
    public LinearLayout libraryRow;
    public TextView primarySubtitleText;
    public TextView secondarySubtitleText;
    public boolean relinkStarted;
    public TextView dictionaryWordText;
    public TextView dictionaryDefinitionText;
    public TextView dictionaryExampleText;
    public LinearLayout dictionaryPanel;
    public View dimOverlay;
    public TextView pairingStatusText;
    public TextView pairingCodeText;
    public LinearLayout settingsPanel;
    public TextView pairingUrlText;
    public Button sourceButton;
    public TextView attributionText;
    public int subtitleTrackCount;
    public String catalogId = "";
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList phraseHistory = new ArrayList<>();
    /**
     * Insertion order is kept, and a duplicate key is ignored.
     */
    public final LinkedHashSet seenKeys = new LinkedHashSet<>();
    public final AutoPauseController autoPause = new AutoPauseController();
    public final ArrayList wordTokens = new ArrayList<>();
    public boolean controlsShown = true;
    public SyncOffsets syncOffsets = new SyncOffsets(0, 0, 0);
    /**
     * Long.MIN_VALUE + 1, which marks that no cue start is known yet. It is deliberately different
     * from the -1 used for the cue end.
     */
    public long cueStartMs = -9223372036854775807L;
    public long cueEndMs = -1L;
    public long lastCuePositionMs = -1L;
    public String lastCueText = "";
    /**
     * Mode 3 means the dictionary overlay is open.
     */
    public int overlayMode = 1;
    public String lookupWord = "";
    public String lookupResult = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String studyLanguage = "en";
    public boolean autoRelinkEnabled = false;
    /**
     * Step 1 is the idle demo state, and guided steps start at 2.
     */
    public int demoStep = 1;
    public int demoPhraseIndex = -1;
    /**
     * Long.MIN_VALUE means no automatic refresh has happened yet, so the first expiry always
     * refreshes.
     */
    public long lastPairingRefreshAt = Long.MIN_VALUE;
    public long pairingStartedAt = Long.MIN_VALUE;
    public ArrayList recentPlaybacks = new ArrayList<>();
    public int libraryTab;
    public final TvPlayerTask positionUpdateTask;
    public final TvPlayerTask demoResumeTask;
    public final TvPlayerTask hideHintTask;
    public final TvPlayerTask refreshTask;
    public final TvPlayerTask pairingPollTask;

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
        View card = this.focusedCard;
        if (card != null && card.getVisibility() == View.VISIBLE) {
            this.focusedCard.animate().cancel();
            this.focusedCard.animate().scaleX(1.025F).scaleY(1.025F).setDuration(90L)
                    .withEndAction(new TvPlayerTask(this, 12)).start();
        }
    }

    /**
     * The player view stays visible behind the spinner, while every overlay and panel is hidden.
     */
    public final void showLoading() {
        pairingPanel.setVisibility(View.GONE);
        landingPanel.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        topControls.setVisibility(View.GONE);
        bottomControls.setVisibility(View.GONE);
        primarySubtitleText.setVisibility(View.INVISIBLE);
        secondarySubtitleText.setVisibility(View.INVISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.GONE);
        attributionText.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * The expired session is dropped before anything else. A second expiry within 15 s of the last
     * refresh shows the failure instead of looping. For example, a refresh at t and an expiry at
     * t+10 s fails, while one at t+16 s refreshes again.
     */
    public final void refreshExpiredPairing() {
        long now = System.currentTimeMillis();
        pairingSession = null;
        long lastRefresh = lastPairingRefreshAt;
        // Only refresh automatically once per 15 seconds; otherwise report the expiry.
        if (lastRefresh != Long.MIN_VALUE && now - lastRefresh < 15000L) {
            showPairingFailure(R.string.pairing_expired);
            return;
        }
        lastPairingRefreshAt = now;
        Log.i("DualSubTvPlayer", "pairing_auto_refresh");
        requestPairing();
    }

    /**
     * The chosen tab is reapplied on every return to the landing panel. The last step is posted so
     * it runs after the panel has been laid out.
     */
    public final void showLanding() {
        analytics.track("tv_landing_shown", Analytics.params("recent_playback_count", recentPlaybacks.size()));
        playerView.setVisibility(View.GONE);
        pairingPanel.setVisibility(View.GONE);
        landingPanel.setVisibility(View.VISIBLE);
        topControls.setVisibility(View.GONE);
        bottomControls.setVisibility(View.GONE);
        primarySubtitleText.setVisibility(View.INVISIBLE);
        secondarySubtitleText.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        attributionText.setVisibility(View.GONE);
        refreshHistoryRow();
        setLibraryTab(libraryTab, false);
        tryStartPlayback();
        landingPanel.post(new TvPlayerTask(this, 13));
    }

    /**
     * Relink starts at most once per activity because relinkStarted is set before the request is
     * queued. If the token is blank or relink_required is set, and there is also no device token,
     * premium access is revoked.
     */
    public final void tryRelinkDevice() {
        getIntent();
        if (autoRelinkEnabled && !relinkStarted && pairingClient != null) {
            q_2 store = entitlementStore;
            if (store != null && entitlementReady) {
                String token = store.z();
                if (token != null && !token.trim().isEmpty()
                        && !((SharedPreferences) entitlementStore.n_3).getBoolean("relink_required", false)) {
                    relinkStarted = true;
                    PairingClient client = pairingClient;
                    PairingCallback callback = new PairingCallback(this, token, 2);
                    client.enqueue(callback, new PairingTask(client, token, 0));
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
        handler.removeCallbacks(pairingPollTask);
        analytics.track("tv_pairing_failure_shown",
                Analytics.params("failure_reason",
                messageRes == R.string.pairing_not_configured ? "not_configured"
                : messageRes == R.string.pairing_denied ? "denied"
                : messageRes == R.string.pairing_expired ? "expired"
                : messageRes == R.string.pairing_error ? "network_or_server_error" : "unknown",
                "pairing_latency_ms", elapsedSince(pairingStartedAt)));
        pairingStatusText.setText(messageRes);
        pairingRetryButton.setText(hasDeviceToken() ? R.string.retry_tv_verification : R.string.retry_pairing);
        pairingCodeText.setVisibility(View.GONE);
        pairingUrlText.setVisibility(View.GONE);
        pairingQrCode.setVisibility(View.GONE);
        pairingRetryButton.setVisibility(View.VISIBLE);
        pairingRetryButton.requestFocus();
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
        String fallback = systemLocale == null ? "en" : TvLanguages.normalizeOrDefault(systemLocale.toLanguageTag());

        String override = prefs.getString("native_language_override", null);
        String resolved;
        if (override != null && !override.trim().isEmpty()) {
            resolved = TvLanguages.normalizeOrDefault(override);
        } else {
            resolved = null;
        }
        if (resolved == null) {
            String stored = prefs.getString("native_language", null);
            resolved = stored != null && !stored.trim().isEmpty() ? TvLanguages.normalizeOrDefault(stored) : fallback;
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
     * A new request id is taken even when the dictionary is closed, and the cached word and result
     * are cleared. A lookup restarts only when overlayMode is 3, the open dictionary.
     */
    public final void onLanguagePairChanged(String origin) {
        dictionaryRequestId++;
        lookupWord = "";
        lookupResult = "";
        analytics.track("tv_dictionary_language_pair_changed",
                Analytics.params("source_language", sourceLanguage, "target_language", targetLanguage,
                "control_origin", origin, "dictionary_open", overlayMode == 3));
        if (overlayMode != 3) {
            return;
        }
        dictionaryWordText.setText(R.string.tv_word_dictionary_loading);
        dictionaryDefinitionText.setText(R.string.tv_word_dictionary_loading_definition);
        dictionaryDefinitionText.setVisibility(View.VISIBLE);
        startLookup();
    }

    /**
     * The back button label prefers the owned catalog, then a stream source, then plain back.
     */
    public final void showPlayer() {
        pairingPanel.setVisibility(View.GONE);
        landingPanel.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        topControls.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
        controlsShown = true;
        updateBottomMargin();
        PlaybackItem item = currentItem;
        String attribution = "";
        titleText.setText(item == null ? "" : item.title);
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
                CatalogEntry match = null;
                // The first entry whose videoId matches wins. With no match, the demo or empty
                // attribution set above stays.
                Iterator iterator = OwnedCatalog.loadCatalog(this).iterator();
                while (iterator.hasNext()) {
                    CatalogEntry entry = (CatalogEntry) iterator.next();
                    if (entry.videoId.equals(id)) {
                        match = entry;
                        break;
                    }
                }
                if (match != null) {
                    attributionText.setText(match.title + " \u00b7 " + match.languageLabel + " \u00b7 " + match.durationLabel);
                    attributionText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The catalog line is optional; keep the default attribution.
            }
        }
        updateControlVisibility(0);
        updateSettingsButtonDescription();
        handler.removeCallbacks(hideHintTask);
        hintText.setVisibility(View.GONE);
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
            resumeOnMenuExit = !autoPause.active && (player.isPlaying() || player.getPlayWhenReady());
            player.pause();
            handler.removeCallbacks(positionUpdateTask);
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
                TvDialogs.install(dialog, new ActivityAction(this, 26));
                ArrayList items = buildTrackSettings();
                if (demoTutorial) {
                    ((TextView) dialog.findViewById(R.id.settings_title)).setText(R.string.demo_settings_title);
                    ((TextView) dialog.findViewById(R.id.settings_description))
                            .setText(R.string.demo_settings_description);
                }
                analytics.track("tv_settings_opened",
                        Analytics.params("available_item_count", items.size(), "subtitle_track_count", subtitleTrackCount,
                        "demo_tutorial", demoTutorial));
                Log.i("DualSubTvPlayer",
                        "quick_settings_open items=" + items.size() + " position_ms=" + player.getCurrentPosition());
                dialog.findViewById(R.id.settings_close).setOnClickListener(new DialogDismissClickListener(dialog, 3));
                populateSettings(items);
                dialog.setOnDismissListener(new SettingsDismissListener(this, dialog, demoTutorial, previousFocus));
                dialog.show();
                TvDialogs.styleWindow(dialog);
                TvDialogs.trackFocus(this, dialog);
                scrollToChild(0);
            }
        }
    }

    /**
     * Called at a cue boundary. Only an evaluate() result of 2 acts, and it holds playback. The
     * cue start is shifted by the sync start offset before evaluation, so subtitle timing changes
     * move the pause point too.
     */
    public final void onCueBoundary(String cueText, long cueTimeMs, String pendingText, long startMs, long boundaryMs) {
        if (player != null) {
            boolean playing = player.isPlaying() || player.getPlayWhenReady();
            long adjustedStart = startMs + this.syncOffsets.startOffsetMs;
            boolean pauseAtEnd = this.pauseAtCueEnd;
            boolean seekPending = isSeekPending();
            if (autoPause.evaluate(cueText, pendingText, adjustedStart, pauseAtEnd, playing, seekPending) == 2) {
                // The pending cue is recorded first only when it still matches the last cue shown,
                // so the phrase that just ended reaches onSubtitleCue before the pause.
                if (!cueText.isEmpty() && lastCueText.equals(pendingText)) {
                    onSubtitleCue(Math.max(0L, cueTimeMs), cueText);
                }
                player.pause();
                updatePlayPauseButton();
                autoPauseCount++;
                // Timing error is how far the player overshot the boundary. For example, a
                // boundary of 12000 ms with a 150 ms timing offset expects 12150 ms; a position of
                // 12230 ms gives an error of 80 ms.
                long expectedPosition = this.syncOffsets.timingOffsetMs + boundaryMs;
                long timingError = player.getCurrentPosition() - expectedPosition;
                // demoStep 1 counts as no guide running, so it takes the else branch like non-demo
                // playback. Steps 2, 5 and 8 each advance one step and show their hint, and step
                // 14 only shows the direction hint.
                if (demoMode && this.demoStep != 1) {
                    demoPhraseIndex = Math.max(0, phraseHistory.size() - 1);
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
                    handler.removeCallbacks(demoResumeTask);
                    if (demoMode && autoPause.active) {
                        handler.postDelayed(demoResumeTask, 5000L);
                    }
                }
                if (demoMode && !demoAutoPauseLogged) {
                    demoAutoPauseLogged = true;
                    analytics.track("tv_demo_auto_pause_used",
                            Analytics.params("study_language", studyLanguage,
                            "playback_seconds", player.getCurrentPosition() / 1000L));
                }
                int count = autoPauseCount;
                // Report the first auto-pause and then every twentieth one.
                if (count == 1 || count % 20 == 0) {
                    analytics.track("tv_auto_pause_triggered",
                            Analytics.params("trigger_count", count, "playback_seconds", player.getCurrentPosition() / 1000L,
                            "timing_offset_ms", this.syncOffsets.timingOffsetMs, "timing_error_ms", timingError));
                }
                Log.i("DualSubTvPlayer",
                        "auto_pause_hold position_ms=" + player.getCurrentPosition() + " cue_boundary_ms=" + boundaryMs
                        + " timing_offset_ms=" + this.syncOffsets.timingOffsetMs + " timing_error_ms=" + timingError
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
        subtitleContainer.requestLayout();
        subtitleContainer.invalidate();
        ViewParent parent = subtitleContainer.getParent();
        if (parent instanceof View) {
            ((View) parent).invalidate();
        }
        playerView.invalidate();
        subtitleContainer.postOnAnimation(new ActivityAction(this, 29));
    }

    public final void showRecentItemMenu(MediaItem2 item, View anchor) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(item.title)
                .setItems(new CharSequence[]{getString(R.string.remove_from_continue_watching)},
                        new TvPlayerChoiceListener(this, item, 1))
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnDismissListener(new DialogDismissListener(this, anchor, 4));
        dialog.show();
        // The cancel button gets focus so a single confirm press does not remove the item.
        // getButton is only usable after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
    }
}
