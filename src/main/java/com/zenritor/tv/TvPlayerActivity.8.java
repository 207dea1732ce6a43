package com.zenritor.tv;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import com.zenritor.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tv2.Analytics;
import player.AutoPauseHold;
import app.tv2.DialogFocusListener;
import app.tv2.FlaggedTextPair;
import player.FocusRestoringDismissListener;
import player.PlaybackHealthMonitor;
import player.PlaybackSource;
import app.tv2.PlaybackWatchdogTask;
import player.SubtitleCue;
import player.SubtitleFetcher;
import app.tv2.SubtitleOptionClickListener;
import player.SubtitleVisibility;
import player.TranslationClient;
import player.TvPlayerAction;
import app.tv2.TvPlayerTask;
import player.TvUi;
import player.WordToken;
import sync.SyncOffsets;
import app.util.CommonHelpers;

/**
 * Android TV player screen. Key handling runs in layers: key-ups of consumed keys, word mode, the
 * guided demo, the player menu, then normal playback keys. Key codes and actions are the Android
 * KeyEvent constants, where action 0 is down and 1 is up.
 */
public final class TvPlayerActivity extends ComponentActivity {
    public View overlayView;
    public boolean demoActive;
    public SeekBar seekBar;
    public boolean demoFirstSubtitleSeen;
    public Button primaryButton;
    public boolean demoAutoPauseUsed;
    public boolean savedAutoPauseEnabled;
    public boolean savedShowSource;
    public ImageButton iconButton;
    public boolean savedShowTranslation;
    public Button secondaryButton;
    public Button tertiaryButton;
    public boolean releasingPlayer;
    public boolean playbackStarted;
    public ExoPlayer player;
    public int translationRequestCount;
    public Button extraButton;
    public MediaSession mediaSession;
    public int translationSuccessCount;
    public PlaybackSource playbackSource;
    public int translationFailureCount;
    public Dialog settingsDialog;
    public long translationLatencyTotalMs;
    public int autoPauseHoldCount;
    public int wordSessionId;
    public LinearLayout menuLayout;
    public SubtitleFetcher subtitleFetcher;
    public TranslationClient translationClient;
    public View fadeOverlay;
    public View hintView;
    public Analytics analytics;
    public PlaybackHealthMonitor healthMonitor;
    public ImageView artworkView;
    public boolean menuOpen;
    public boolean playbackPrepared;
    public PlayerView playerView;
    public TextView statusText;
    public boolean resumeAfterMenu;
    public SubtitleView subtitleView;
    public ObjectAnimator pulseAnimator;
    public boolean overlayShown;
    public LinearLayout rootLayout;
    public View focusAnchor;
    public long lastEventMs;
    public LinearLayout bottomBar;
    public SubtitleVisibility subtitleVisibility;
    public boolean autoPauseEnabled;
    public TextView titleText;
    public TextView messageText;
    public int sourceSizeIndex;
    public TextView sourceText;
    public int translationSizeIndex;
    public TextView translationText;
    public int sourceColorIndex;
    public LinearLayout wordPanel;
    public int translationColorIndex;
    public LinearLayout dictionaryPanel;
    public boolean seekPending;
    public TextView dictionaryWordText;
    public TextView dictionaryTranslationText;
    public boolean playbackEnded;
    public boolean playbackFailed;
    public LinearLayout sidePanel;
    public TextView dictionaryDefinitionText;
    public TextView infoText;
    public TextView detailText;
    public boolean autoPauseScheduled;
    public LinearLayout settingsRow;
    public boolean bufferingShown;
    public LinearLayout sourceRow;
    public long lastSeekMs;
    public LinearLayout translationRow;
    public TextView hintTitle;
    public TextView hintMessage;
    public int subtitleTrackCount;
    /**
     * Every delayed task below is posted here, so each runs on the UI thread. releasePlayer
     * removes them by instance.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so jobs submitted here run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<SubtitleCue> cues = new ArrayList<>();
    public final ArrayList secondaryCues = new ArrayList<>();
    public final AutoPauseHold autoPauseHold = new AutoPauseHold();
    public final ArrayList<WordToken> wordTokens = new ArrayList<>();
    public boolean immersive = true;
    public SyncOffsets cueOffsets = new SyncOffsets(0, 0, 0);
    /**
     * C.TIME_UNSET is negative, and the rewind key reads a negative value as "no current cue".
     */
    public long currentCueStartMs = C.TIME_UNSET;
    /**
     * -1 means no rewind yet. Together with lastRewindTargetMs this decides whether a Left press
     * continues a rewind chain.
     */
    public long lastRewindUptimeMs = -1L;
    public long lastRewindTargetMs = -1L;
    public String currentCueKey = "";
    public String currentCueText = "";
    public String currentTranslation = "";
    /**
     * 1 is off, 2 is word selection and 3 is the dictionary. exitWordMode treats 1 as already
     * exited.
     */
    public int wordMode = 1;
    /**
     * 0 means there is no pending key-up to swallow.
     */
    public int consumedKeyCode = 0;
    /**
     * -1 means no token is selected. The OK handler checks the index against wordTokens before
     * using it.
     */
    public int selectedTokenIndex = -1;
    public boolean dictionaryPrimaryTab = true;
    public String wordContext = "";
    public FlaggedTextPair wordTranslation = FlaggedTextPair.EMPTY;
    public String selectedWord = "";
    public String dictionaryTranslation = "";
    public String dictionaryDefinition = "";
    public String loadedMediaId = "";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String statusMessage = "";
    /**
     * In steps 1 and 14 navigation keys pass through. Every other step captures them.
     */
    public int demoStep = 1;
    public int demoCueIndex = -1;
    public long demoStepStartMs = Long.MIN_VALUE;
    public String demoLabel;
    public final PlaybackWatchdogTask watchdogTask;
    public final TvPlayerTask cueCheckTask;
    public final TvPlayerTask fadeTask;
    public final TvPlayerTask hideControlsTask;
    public final TvPlayerTask autoPauseResumeTask;
    public final TvPlayerTask hideMessageTask;
    public final TvPlayerTask refreshTask;
    public final TvPlayerTask demoAdvanceTask;
    public final TvPlayerTask demoHintTask;
    public final TvPlayerTask demoAutoPauseTask;
    public final TvPlayerTask demoTimeoutTask;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Swallow the key-up of a key whose key-down was already consumed in word mode.
        if (event.getAction() == 1 && keyCode == consumedKeyCode) {
            consumedKeyCode = 0;
            return true;
        }
        // On each fresh key-down outside the demo, cancel the pending auto-hide and close the word
        // popup before the key acts. Repeats don't restart this.
        if (event.getAction() == 0 && event.getRepeatCount() == 0 && !demoActive) {
            TvPlayerTask hideControls = this.hideControlsTask;
            Handler mainHandler = handler;
            mainHandler.removeCallbacks(hideControls);
            hideWordPopup();
            mainHandler.post(new TvPlayerAction(this, 8));
        }
        int mode = this.wordMode;
        wordModeKeys: {
            // Word mode handles only OK, Enter and the D-pad. Other keys fall through to the
            // normal handling below.
            if (mode != 1) {
                if (keyCode != 66) {
                    switch (keyCode) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            break;
                        default:
                            break wordModeKeys;
                    }
                }
                // In word mode, key-ups and repeats are swallowed and only the first key-down
                // acts. Its code is stored so the matching key-up is swallowed as well.
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    consumedKeyCode = keyCode;
                    // Down leaves word mode and puts the full cue text back.
                    if (keyCode != 4 && keyCode != 20) {
                        int currentMode = this.wordMode;
                        // Word selection: left/right move the selection, OK opens the dictionary.
                        if (currentMode == 2) {
                            if (keyCode != 66) {
                                switch (keyCode) {
                                    case 21:
                                        // Left passes -1 and Right passes 1. Up, and any other
                                        // non-OK key in selection, is swallowed.
                                        cycleTrackChoice(-1);
                                        return true;
                                    case 22:
                                        cycleTrackChoice(1);
                                        return true;
                                    case 23:
                                        break;
                                    default:
                                        return true;
                                }
                            }
                            ArrayList<WordToken> tokens = wordTokens;
                            if (!tokens.isEmpty()) {
                                int index = selectedTokenIndex;
                                // OK with no tokens or an out-of-range index is swallowed, and
                                // selection mode stays open.
                                if (index >= 0 && index < tokens.size()) {
                                    String word = selectedWord = tokens.get(selectedTokenIndex).text;
                                    this.wordMode = 3;
                                    dictionaryPrimaryTab = true;
                                    dictionaryTranslation = "";
                                    dictionaryDefinition = "";
                                    dictionaryWordText.setText(word);
                                    // Both fields show loading text. The stored results were
                                    // cleared above, so nothing from the previous word appears.
                                    dictionaryTranslationText.setText(R.string.tv_word_dictionary_loading);
                                    dictionaryDefinitionText.setText(R.string.tv_word_dictionary_loading_definition);
                                    dictionaryDefinitionText.setVisibility(View.VISIBLE);
                                    this.sourceText.setText(wordTranslation.primary);
                                    this.sourceText.setVisibility(wordTranslation.showPrimary ? View.VISIBLE : View.INVISIBLE);
                                    translationText.setText(wordTranslation.secondary);
                                    translationText.setVisibility(wordTranslation.showSecondary ? View.VISIBLE : View.INVISIBLE);
                                    refreshLayout();
                                    wordPanel.setVisibility(View.GONE);
                                    dictionaryPanel.setVisibility(View.VISIBLE);
                                    updateTabStyles();
                                    // Only the word's length is logged, never the word itself.
                                    analytics.logEvent("tv_word_dictionary_opened",
                                            Analytics.params("selected_word_length", selectedWord.length(), "token_index",
                                            selectedTokenIndex, "token_count", tokens.size(), "source_language",
                                            sourceLanguage, "target_language", targetLanguage));
                                    reportRemoteState(true);
                                    // The remote state is reported with the dictionary open before
                                    // the lookup starts.
                                    startLookup();
                                    return true;
                                }
                            }
                            return true;
                        }
                        // Dictionary: left/right switch tabs, up closes, OK acts on the current tab.
                        if (currentMode == 3) {
                            if (keyCode != 19) {
                                if (keyCode != 66) {
                                    switch (keyCode) {
                                        case 21:
                                        case 22:
                                            // Left and Right both flip between the two tabs.
                                            dictionaryPrimaryTab ^= true;
                                            updateTabStyles();
                                            reportRemoteState(true);
                                            return true;
                                        case 23:
                                            break;
                                        default:
                                            return true;
                                    }
                                }
                                // OK on the primary tab saves the word and keeps the dictionary
                                // open. On the other tab it closes the dictionary.
                                if (dictionaryPrimaryTab) {
                                    saveSelectedWord();
                                    return true;
                                }
                                closeWordDictionary();
                                return true;
                            }
                            closeWordDictionary();
                            return true;
                        }
                        return true;
                    }
                    exitWordMode(true);
                    return true;
                }
                return true;
            }
        }
        if (demoActive) {
            int step = this.demoStep;
            // During guided steps every navigation key is consumed, including key-ups and repeats.
            // Only the expected key for the current step advances it.
            if (step != 1 && step != 14 && isNavigationKey(keyCode)) {
                if (event.getAction() == 0 && event.getRepeatCount() == 0 && demoActive) {
                    int currentStep = this.demoStep;
                    if (currentStep != 1 && currentStep != 14) {
                        // Steps advance 3→4 on Up, 4→5 on Left, 6→7 on Down, 7→8 on Right, 9→10 on
                        // Up, 11→12 on OK or Enter, and 13→14 on Right.
                        if (currentStep == 3 && keyCode == 19) {
                            // Reveal only when not yet revealed, so this step never hides the
                            // source again.
                            if (!this.subtitleVisibility.sourceRevealed) {
                                toggleTemporarySourceVisibility(false);
                            }
                            this.demoStep = 4;
                            showHint(R.string.demo_guide_subtitle_revealed, R.string.demo_guide_repeat_action, "\u2190");
                            logDemoGuidedStep("source_revealed");
                            return true;
                        }
                        if (currentStep == 4 && keyCode == 21) {
                            this.demoStep = 5;
                            hideDictionaryOverlay();
                            showDirectionHint(null);
                            repeatCurrentCue(false);
                            logDemoGuidedStep("phrase_repeated");
                            return true;
                        }
                        if (currentStep == 6 && keyCode == 20) {
                            if (!this.subtitleVisibility.translationRevealed) {
                                toggleTranslationVisibility2(false);
                            }
                            this.demoStep = 7;
                            showHint(R.string.demo_guide_continue, R.string.demo_guide_continue_action, "\u2192");
                            logDemoGuidedStep("translation_revealed");
                            return true;
                        }
                        if (currentStep == 7 && keyCode == 22) {
                            this.demoStep = 8;
                            hideDictionaryOverlay();
                            // Step 8 starts with the source shown and the translation hidden,
                            // whatever was revealed before.
                            this.subtitleVisibility = new SubtitleVisibility(true, false);
                            refreshSubtitleViews();
                            updateSettingsButtonDescription();
                            showDirectionHint(null);
                            resumePlayback();
                            logDemoGuidedStep("second_phrase_started");
                            return true;
                        }
                        if (currentStep == 9 && keyCode == 19) {
                            // Up advances only if word mode opens. Otherwise the demo stays at
                            // step 9.
                            if (enterWordMode()) {
                                this.demoStep = 10;
                                hideDictionaryOverlay();
                                showDirectionHint("OK");
                                logDemoGuidedStep("dictionary_word_selection_started");
                                return true;
                            }
                            scaleFocusedView();
                            return true;
                        }
                        if (currentStep == 11 && (keyCode == 23 || keyCode == 66)) {
                            this.demoStep = 12;
                            hideDictionaryOverlay();
                            hideWordPopup();
                            showSettingsDialog();
                            logDemoGuidedStep("settings_opened");
                            return true;
                        }
                        if (currentStep == 13 && keyCode == 22) {
                            this.demoStep = 14;
                            hideDictionaryOverlay();
                            showDirectionHint(null);
                            resumePlayback();
                            logDemoGuidedStep("practice_started_after_settings");
                            return true;
                        }
                        // A wrong key on a guided step is consumed and only calls
                        // scaleFocusedView.
                        scaleFocusedView();
                        return true;
                    }
                }
                return true;
            }
        }
        // Back with the menu open closes it. closePlayerMenu(false) still resumes when
        // resumeAfterMenu is set.
        if (menuOpen && keyCode == 4) {
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                closePlayerMenu(false);
                return true;
            }
        } else if (event.getAction() != 0) {
            if (keyCode == 85 || keyCode == 126 || keyCode == 127 || keyCode == 89 || keyCode == 90) {
                return true;
            }
            if (!super.dispatchKeyEvent(event)) {
                return false;
            }
        } else {
            // Without a playback source, keys get default handling.
            if (playbackSource == null) {
                return super.dispatchKeyEvent(event);
            }
            if (menuOpen) {
                // With the menu open, transport keys are swallowed. Other keys go to the framework
                // for menu navigation.
                if (keyCode != 85 && keyCode != 126 && keyCode != 127 && keyCode != 89 && keyCode != 90) {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            }
            if (isNavigationKey(keyCode)) {
                // Held D-pad keys do nothing further; only the first key-down acts.
                if (event.getRepeatCount() == 0) {
                    if (keyCode == 23 || keyCode == 66) {
                        pausePlayerForMenu();
                        return true;
                    }
                    // Read before the action. When it was not immersive, showPlayerView runs after
                    // the action.
                    boolean wasImmersive = immersive;
                    switch (keyCode) {
                        case 19:
                            // Up opens word mode when it can, and only otherwise reveals the
                            // source line.
                            if (!enterWordMode()) {
                                toggleTemporarySourceVisibility(true);
                            }
                            break;
                        case 20:
                            toggleTranslationVisibility2(true);
                            break;
                        case 21:
                            {
                                Player currentPlayer = player;
                                if (currentPlayer == null) {
                                    break;
                                }
                                long currentPosition = currentPlayer.getCurrentPosition();
                                // Cue start times in list order, passed to previousCueStart.
                                ArrayList<Long> cueStarts = new ArrayList<>(cues.size());
                                for (SubtitleCue cue : cues) {
                                    cueStarts.add(cue.startMs);
                                }
                                long now = SystemClock.uptimeMillis();
                                long target = currentCueStartMs;
                                long previousTarget = lastRewindTargetMs;
                                long previousPress = lastRewindUptimeMs;
                                // A repeated press within 1.8 s steps back from the previous rewind target.
                                if (previousTarget >= 0L && previousPress >= 0L && now >= previousPress
                                        && now - previousPress <= 1800L) {
                                    // A repeat chains from the last target rather than from the
                                    // playing cue. The now >= previousPress check ignores a clock
                                    // reading older than the stored press.
                                    target = TvUi.previousCueStart(cueStarts, previousTarget, previousTarget);
                                } else if (target < 0L) {
                                    // With no current cue, jump back 10 s, clamped at 0. For
                                    // example, position 25000 gives 15000 and 4000 gives 0.
                                    target = Math.max(0L, currentPosition - 10000L);
                                }
                                // Every press restarts the 1800 ms window.
                                lastRewindUptimeMs = now;
                                lastRewindTargetMs = target;
                                SubtitleVisibility visibility = this.subtitleVisibility;
                                String cueText = currentCueText;
                                long cueStart = currentCueStartMs;
                                // The cue being left is kept as the revealed cue. Empty text
                                // leaves the stored reveal unchanged.
                                if (cueText != null && !cueText.isEmpty()) {
                                    visibility.revealedCueText = cueText;
                                    visibility.revealedCueStartMs = cueStart;
                                }
                                // Read before releaseAutoPauseHold clears the hold, so a rewind
                                // during an auto-pause still resumes.
                                boolean resume = player.getPlayWhenReady() || autoPauseHold.held;
                                // The held cue is dropped, not applied, because the seek moves
                                // playback elsewhere.
                                releaseAutoPauseHold(false);
                                long seekTarget = Math.max(0L, target);
                                // primeResumeSeek must run before the seek it prepares.
                                primeResumeSeek(seekTarget);
                                seekToAndResume(seekTarget, resume, true);
                                Log.i("DualSubTvPlayer",
                                        CommonHelpers.startBuilder(seekTarget, "remote_rewind_subtitle target_ms=", " from_ms=")
                                        .append(currentPosition).toString());
                                break;
                            }
                        case 22:
                            togglePlayback();
                            break;
                        default:
                            return true;
                    }
                    if (!wasImmersive) {
                        showPlayerView();
                        return true;
                    }
                }
            } else {
                // The Menu key calls pausePlayerForMenu, the same as OK.
                if (keyCode == 82) {
                    pausePlayerForMenu();
                    return true;
                }
                mediaKeys: {
                    // Play/pause (85) and rewind, fast forward, play and pause go to
                    // handleMediaKey. Info (165) and Language Switch (204) toggle the translation,
                    // and Captions (175) toggles the source line. Anything else goes to the
                    // framework.
                    if (keyCode != 85) {
                        if (keyCode != 165) {
                            if (keyCode == 175) {
                                // Subtitle keys are consumed even with no subtitle tracks, and
                                // then do nothing.
                                if (subtitleTrackCount > 0) {
                                    toggleTemporarySourceVisibility(true);
                                    return true;
                                }
                                return true;
                            }
                            if (keyCode != 204) {
                                if (keyCode != 89 && keyCode != 90 && keyCode != 126 && keyCode != 127) {
                                    return super.dispatchKeyEvent(event);
                                }
                                break mediaKeys;
                            }
                        }
                        if (subtitleTrackCount > 0) {
                            toggleTranslationVisibility2(true);
                            return true;
                        }
                        return true;
                    }
                }
                // Media key repeats are consumed without acting.
                if (event.getRepeatCount() == 0) {
                    handleMediaKey(keyCode, "activity");
                }
            }
        }
        return true;
    }

    /**
     * Leaves the guided demo and restores the settings saved before it. Does nothing outside the
     * demo.
     */
    public final void endDemo() {
        if (!demoActive) {
            return;
        }
        Analytics demoAnalytics = analytics;
        Player currentPlayer = player;
        // Logged first, while the player still exists to report a position.
        demoAnalytics.logEvent("tv_demo_pairing_resumed",
                Analytics.params("playback_seconds", currentPlayer == null ? 0L : currentPlayer.getCurrentPosition() / 1000L,
                "first_subtitle_seen", demoFirstSubtitleSeen, "auto_pause_used", demoAutoPauseUsed));
        demoActive = false;
        demoStep = 1;
        demoCueIndex = -1;
        hideDictionaryOverlay();
        hideWordPopup();
        // Cleared so that later keys get default handling until a new source is set.
        playbackSource = null;
        sourceLanguage = "auto";
        autoPauseEnabled = savedAutoPauseEnabled;
        subtitleVisibility = new SubtitleVisibility(savedShowSource, savedShowTranslation);
        releasePlayer();
        logDemoLanding("bundled_return");
    }

    /**
     * Cancels the pending auto-resume and drops any held cue. With applyHeldCue the captured cue
     * is passed to onSubtitleCue. A hold with null text is cleared, but nothing is applied.
     */
    public final void releaseAutoPauseHold(boolean applyHeldCue) {
        handler.removeCallbacks(autoPauseResumeTask);
        clearPendingSubtitle();
        AutoPauseHold hold = autoPauseHold;
        androidx.recyclerview.widget.c heldCue = null;
        // Captured before the hold fields are reset, so the cue outlives the reset.
        if (hold.held) {
            String text = hold.cueText;
            heldCue = text == null ? null : new androidx.recyclerview.widget.c(text, hold.positionMs);
            hold.held = false;
            hold.cueText = null;
            hold.positionMs = 0L;
        }
        if (applyHeldCue && heldCue != null) {
            String text = (String) heldCue.o;
            onSubtitleCue(heldCue.n, text);
        }
    }

    /**
     * The earlier hide timer is cancelled, so an older timer never hides a newer message. A
     * durationMs of 0 or less sets no hide timer at all.
     */
    public final void showMessage(long durationMs, String message) {
        Handler mainHandler = handler;
        TvPlayerTask hideMessage = this.hideMessageTask;
        mainHandler.removeCallbacks(hideMessage);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        if (durationMs > 0L) {
            mainHandler.postDelayed(hideMessage, durationMs);
        }
    }

    /**
     * Resumes when asked or when resumeAfterMenu is set. The flag is cleared on every close, so it
     * never carries over to the next menu. Does nothing if the menu is already closed.
     */
    public final void closePlayerMenu(boolean resume) {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        boolean shouldResume;
        if (!resume && !resumeAfterMenu) {
            shouldResume = false;
        } else {
            shouldResume = true;
        }
        resumeAfterMenu = false;
        showPlayerView();
        if (shouldResume && player != null) {
            // With an auto-pause hold active, resumePlaybackFromPause is used instead of
            // resumePlayer.
            if (autoPauseHold.held) {
                resumePlaybackFromPause();
            } else {
                resumePlayer();
            }
        }
        StringBuilder builder = new StringBuilder("player_menu_close resume=").append(shouldResume).append(" position_ms=");
        Player currentPlayer = player;
        Log.i("DualSubTvPlayer", builder.append(currentPlayer == null ? 0L : currentPlayer.getCurrentPosition()).toString());
    }

    /**
     * Ends one playback session in order: cancel every scheduled task, log summaries from the
     * still-live state, reset state, then release the media session and the player.
     */
    public final void releasePlayer() {
        PlaybackWatchdogTask watchdog = this.watchdogTask;
        Handler mainHandler = handler;
        // Removed first so that no task runs against the player released below.
        mainHandler.removeCallbacks(watchdog);
        mainHandler.removeCallbacks(cueCheckTask);
        mainHandler.removeCallbacks(demoHintTask);
        mainHandler.removeCallbacks(demoAdvanceTask);
        mainHandler.removeCallbacks(demoAutoPauseTask);
        mainHandler.removeCallbacks(demoTimeoutTask);
        autoPauseScheduled = false;
        mainHandler.removeCallbacks(hideControlsTask);
        hideWordPopup();
        mainHandler.removeCallbacks(autoPauseResumeTask);
        mainHandler.removeCallbacks(fadeTask);
        View fadeView = fadeOverlay;
        if (fadeView != null) {
            fadeView.animate().cancel();
            fadeOverlay.setVisibility(View.GONE);
            // Reset to hidden and fully opaque so the next fade starts from a known state.
            fadeOverlay.setAlpha(1.0F);
        }
        Player currentPlayer = player;
        if (currentPlayer != null) {
            PlaybackHealthMonitor monitor = healthMonitor;
            // The releasingPlayer flag picks the exit reason. When it is unset, the exit is logged
            // as backgrounding.
            String exitReason = releasingPlayer ? "player_released" : "app_backgrounded";
            long currentPosition = currentPlayer.getCurrentPosition();
            long duration = player.getDuration();
            boolean started = playbackStarted;
            boolean failed = this.playbackFailed;
            int trackCount = this.subtitleTrackCount;
            int requestCount = translationRequestCount;
            // The health summary is sent once per session.
            if (!monitor.summarySent && monitor.sessionStartMs != Long.MIN_VALUE) {
                // Marked sent before logging, and only once a session has started.
                monitor.summarySent = true;
                // Stops the periodic tick and closes open foreground and buffering time before the
                // totals are read.
                monitor.handler.removeCallbacks(monitor.tickRunnable);
                monitor.updateForegroundTime();
                monitor.finishBuffering();
                // Completed means within 2 s of the end. Duration 600000 with position 598500
                // counts. An unknown or zero duration never counts.
                boolean completed = duration > 0L && currentPosition >= duration - 2000L;
                monitor.analytics.logEvent("tv_playback_health_summary", monitor.buildParams(new Object[] {
                        "exit_reason", exitReason,
                        "playback_started", started,
                        "playback_failed", failed,
                        "completed", completed,
                        "position_bucket", PlaybackHealthMonitor.positionBucket(currentPosition),
                        "foreground_seconds", monitor.foregroundMs / 1000L,
                        "buffering_count", monitor.bufferingCount,
                        "buffering_total_ms", monitor.bufferingTotalMs,
                        "buffering_max_ms", monitor.bufferingMaxMs,
                        "seek_count", monitor.seekCount,
                        "transport_action_count", monitor.transportActionCount,
                        "first_frame_rendered", monitor.firstFrameRendered,
                        "subtitle_track_count", trackCount,
                        "translation_request_count", requestCount}));
            }
        }
        Player startedPlayer = player;
        // Only sessions where playback started get a session summary.
        if (startedPlayer != null && playbackStarted) {
            analytics.logEvent("tv_playback_session_summary",
                    Analytics.params("playback_seconds", startedPlayer.getCurrentPosition() / 1000L, "duration_bucket",
                    durationBucket(player.getDuration()), "auto_pause_hold_count", autoPauseHoldCount,
                    "subtitle_track_count", this.subtitleTrackCount, "translation_request_count",
                    translationRequestCount, "playback_failed", this.playbackFailed));
        }
        int requestCount = translationRequestCount;
        if (requestCount > 0) {
            int answeredCount = translationSuccessCount + translationFailureCount;
            // The average covers answered requests only. For example, 3 answered with 1500 ms
            // total gives 500. Zero answered gives 0 instead of a division by zero.
            long averageLatencyMs = answeredCount <= 0 ? 0L : translationLatencyTotalMs / answeredCount;
            analytics.logEvent("tv_translation_ui_session_summary", Analytics.params(new Object[] {
                    "trigger", "player_released",
                    "request_count", requestCount,
                    "success_count", translationSuccessCount,
                    "failure_count", translationFailureCount,
                    "average_latency_ms", averageLatencyMs,
                    "source_language", this.sourceLanguage,
                    "target_language", this.targetLanguage}));
            // Counters reset right after this summary, so each request is reported once.
            translationRequestCount = 0;
            translationSuccessCount = 0;
            translationFailureCount = 0;
            translationLatencyTotalMs = 0L;
        }
        // Runs after the summaries, which read the state it resets.
        resetPlaybackState();
        exitWordMode(false);
        MediaSession session = mediaSession;
        if (session != null) {
            // The media session is released before the player.
            session.release();
            mediaSession = null;
        }
        Player releasedPlayer = player;
        if (releasedPlayer != null) {
            // Paused and detached from the view before release. Nulled afterwards, so later code
            // sees no player.
            releasedPlayer.pause();
            currentCueKey = "";
            currentCueText = "";
            currentTranslation = "";
            playbackPrepared = false;
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        // Cleared even when there was no player.
        loadedMediaId = "";
    }

    /**
     * Single-choice colour picker for the source line (true) or the translation line (false). The
     * current index is preselected.
     */
    public final void showColorDialog(boolean forSubtitle) {
        // Captured before the dialog takes focus, so dismissing it can return focus here.
        View currentFocus = getCurrentFocus();
        int checkedIndex = forSubtitle ? sourceColorIndex : translationColorIndex;
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_DualSubTv_Dialog)
                .setTitle(forSubtitle ? R.string.setting_subtitle_color : R.string.setting_translation_color)
                .setSingleChoiceItems(TvUi.colorOptions(this), checkedIndex,
                        new SubtitleOptionClickListener(this, forSubtitle, 3))
                .setNegativeButton(R.string.close, null)
                .create();
        dialog.setOnShowListener(new DialogFocusListener(dialog, 3));
        dialog.setOnDismissListener(new FocusRestoringDismissListener(this, currentFocus, 5));
        dialog.show();
        // Styled after show(), once the AlertDialog has built its views.
        TvUi.applyDialogStyle(dialog, settingsDialog);
    }

    /**
     * Leaves word selection or the dictionary. Does nothing when word mode is already off.
     */
    public final void exitWordMode(boolean restoreCueText) {
        int previousMode = this.wordMode;
        if (previousMode == 1) {
            return;
        }
        // Closing word mode during demo step 10 moves the demo on to step 11.
        boolean closesDemoDictionary = demoActive && demoStep == 10;
        // Invalidates lookups still running for the old word session.
        wordSessionId++;
        this.wordMode = 1;
        wordTokens.clear();
        selectedTokenIndex = -1;
        wordContext = "";
        wordTranslation = FlaggedTextPair.EMPTY;
        selectedWord = "";
        dictionaryTranslation = "";
        dictionaryDefinition = "";
        View wordPanelView = wordPanel;
        // The panels may not exist yet, so each is null-checked.
        if (wordPanelView != null) {
            wordPanelView.setVisibility(View.GONE);
        }
        View dictionaryPanelView = dictionaryPanel;
        if (dictionaryPanelView != null) {
            dictionaryPanelView.setVisibility(View.GONE);
        }
        // The cue text is put back only when asked and when there is text. Otherwise sourceText
        // keeps what word mode left in it.
        if (restoreCueText && !TextUtils.isEmpty(currentCueText)) {
            TextView source = this.sourceText;
            if (source != null) {
                source.setText(currentCueText);
                refreshSubtitleViews();
            }
        }
        analytics.logEvent("tv_word_mode_exited",
                Analytics.params("previous_mode", CommonHelpers.wordModeName(previousMode).toLowerCase(Locale.US)));
        if (closesDemoDictionary) {
            demoStep = 11;
            showHint(R.string.demo_guide_settings_title, R.string.demo_guide_settings_action, "OK");
            logDemoGuidedStep("dictionary_closed_settings_ready");
        }
        reportRemoteState(true);
    }
}
