package com.zenritor.tv;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.zenritor.R;
import java.util.ArrayList;
import timing.CueTiming;
import app.tv2.Analytics;
import tvcore.ControlState;
import tvcore.LandingFocusListener;
import tvcore.LandingKeyListener;
import tvcore.PendingStream;
import tvcore.PlaybackStatus;
import tvcore.PlayerTask;
import tvcore.StreamMedia;

public final class TvPlayerActivity extends ComponentActivity {
    private static final String TAG = "DualSubTvPlayer";

    public ProgressBar loadingProgress;
    public boolean landingShown;
    public Button pairButton;
    public boolean isActive;
    public boolean hasSavedPairing;
    public PendingStream pendingStream;
    public ExoPlayer player;
    public StreamMedia currentMedia;
    public PendingIntent notificationIntent;
    public LinearLayout subtitleContainer;
    public View overlayView;
    public long holdUntilMillis;
    public Analytics analytics;
    public PlaybackStatus playbackStatus;
    public boolean subtitlesLoaded;
    public LinearLayout contentRow;
    public TextView titleText;
    public TextView statusText;
    public boolean overlayVisible;
    public boolean needsPrepare;
    public int recoveryAttempt;
    public boolean recoveryInProgress;
    public boolean recoveryFromStartup;
    public long recoveryPositionMs;
    public LinearLayout landingLayout;
    public TextView primarySubtitleText;
    public boolean autoPlay;
    public Button stremioButton;
    public TextView secondarySubtitleText;
    public boolean resumeRequested;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList subtitleTracks = new ArrayList<>();
    public final ControlState controlState = new ControlState();
    public CueTiming cueTiming = new CueTiming(0, 0, 0);
    public String recoveryReason = "none";
    public String lastSubtitleText = "";
    public long pendingSeekPositionMs = C.TIME_UNSET;
    public int focusedPage = 0;
    public final PlayerTask hideControlsTask;
    public final PlayerTask recoveryTask;

    /**
     * With no player this reports a pending seek. The target is cleared only once playback passes
     * it, and then the hold window until holdUntilMillis still applies.
     */
    public final boolean isSeekPending() {
        if (player == null) {
            return true;
        }
        if (pendingSeekPositionMs != C.TIME_UNSET) {
            if (player.getCurrentPosition() <= pendingSeekPositionMs) {
                return true;
            }
            pendingSeekPositionMs = C.TIME_UNSET;
        }
        return SystemClock.elapsedRealtime() < holdUntilMillis;
    }

    public final void resumePlayback() {
        if (player == null) {
            return;
        }

        // The flag is cleared before prepare so repeated resume calls prepare only once. The
        // spinner replaces the status text while the player loads.
        if (needsPrepare) {
            needsPrepare = false;
            mainHandler.removeCallbacks(hideControlsTask);
            statusText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            player.prepare();
        }

        // A locked control state resumes through resumePlaybackFromPause even if the player
        // reports it is playing.
        if (!player.isPlaying() || controlState.locked) {
            if (controlState.locked) {
                resumePlaybackFromPause();
            } else {
                // An ended stream restarts from 0, since resuming at the end would stop again at
                // once.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0L);
                }
                resumePlayer();
            }
            updatePlayPauseButton();
            reportRemoteState(true);
        }
    }

    /**
     * Recovery runs at most once, because recoveryAttempt is never reset here. forceRecovery skips
     * only the error-code filter, not these guards.
     */
    public final boolean tryRecoverPlayback(int errorCode, String reason, boolean forceRecovery) {
        if (player == null
                || currentMedia == null
                || !hasSavedPairing
                || isActive
                || recoveryInProgress
                || recoveryAttempt >= 1) {
            return false;
        }
        boolean recoverableError = errorCode == PlaybackException.ERROR_CODE_TIMEOUT
                || errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED
                || errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                || errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                || errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
        if (!forceRecovery && !recoverableError) {
            return false;
        }
        recoveryAttempt++;
        recoveryInProgress = true;
        // This must be captured before pausing, so the retry knows whether the first frame had
        // been shown.
        recoveryFromStartup = !playbackStatus.firstFrameRendered;
        // The position is clamped so a negative reading is never stored as a resume point.
        recoveryPositionMs = Math.max(0L, player.getCurrentPosition());
        recoveryReason = reason;
        // Clearing this stops resumePlayback from calling prepare while the recovery task is still
        // pending.
        needsPrepare = false;
        player.pause();
        loadingProgress.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideControlsTask);
        statusText.setVisibility(View.GONE);
        analytics.logEvent(
            "tv_playback_recovery_started",
            Analytics.buildParams(
                "event_result", "started",
                "recovery_reason", reason,
                "recovery_attempt", recoveryAttempt,
                "error_code", errorCode,
                "first_frame_rendered", playbackStatus.firstFrameRendered,
                "failure_stage", playbackStatus.firstFrameRendered ? "runtime" : "startup",
                "stream_source", describeSource(currentMedia)));
        // Removing any queued run first ensures only one recovery task is pending, 650 ms from
        // now.
        mainHandler.removeCallbacks(recoveryTask);
        mainHandler.postDelayed(recoveryTask, 650L);
        return true;
    }

    /**
     * A pending stream counts as a source even before currentMedia is set. Otherwise only a local
     * stream URL qualifies.
     */
    public final boolean hasStreamSource() {
        if (pendingStream != null) {
            return true;
        }
        return currentMedia != null && currentMedia.isLocalStreamUrl();
    }

    public final boolean returnToStremio() {
        PendingIntent intent = notificationIntent;
        if (intent == null) {
            return false;
        }
        try {
            // On API 34 and above, the send passes an ActivityOptions bundle. Older versions use
            // the plain send.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptions activityOptions = ActivityOptions.makeBasic();
                androidx.media3.exoplayer.audio.m_2.v(activityOptions);
                intent.send(this, 0, null, null, null, null, activityOptions.toBundle());
            } else {
                intent.send();
            }
            Log.i(TAG, "stremio_recovery_return_requested");
            return true;
        } catch (PendingIntent.CanceledException | SecurityException error) {
            Log.w(TAG, "stremio_recovery_return_failed", error);
            return false;
        }
    }

    public final void linkLandingFocus() {
        if (contentRow == null) {
            return;
        }
        ((View) findViewById(R.id.landing_content_pages)).setVisibility(View.GONE);
        View historyTab = (View) contentRow.getTag();
        // With no history tab, the bottom tabs link straight up to the content tab and no card
        // grid is wired.
        if (historyTab == null) {
            pairButton.setNextFocusDownId(R.id.landing_content_catalog_button);
            int[] tabIds = {
                R.id.landing_content_catalog_button,
                R.id.landing_content_youtube_button,
                R.id.landing_content_local_button,
                R.id.landing_content_mobile_button,
                R.id.landing_open_stremio_button
            };
            for (int tabId : tabIds) {
                findViewById(tabId).setNextFocusUpId(R.id.landing_content_tab);
            }
            return;
        }

        // Tiles that carry an open action; the action view is kept in the tile's tag.
        java.util.ArrayList<View> cardOpens = new java.util.ArrayList<>();
        if (contentRow != null && contentRow.getChildCount() >= 2) {
            LinearLayout historyList = (LinearLayout) ((HorizontalScrollView)
                contentRow.getChildAt(1)).getChildAt(0);
            for (int pageIndex = 0; pageIndex < historyList.getChildCount(); pageIndex++) {
                LinearLayout page = (LinearLayout) historyList.getChildAt(pageIndex);
                // Child 0 of each page is skipped; only later children that carry an open action
                // become focus targets.
                for (int tileIndex = 1; tileIndex < page.getChildCount(); tileIndex++) {
                    View tile = page.getChildAt(tileIndex);
                    if (tile.getTag(R.id.recent_open) != null) {
                        cardOpens.add(tile);
                    }
                }
            }
        }
        // Left from the history tab stays on it, and right goes to the first card, or stays put
        // when there are none.
        historyTab.setNextFocusLeftId(historyTab.getId());
        historyTab.setNextFocusRightId(cardOpens.isEmpty()
            ? historyTab.getId()
            : ((View) cardOpens.get(0).getTag(R.id.recent_open)).getId());
        for (View tab : new View[]{historyTab}) {
            tab.setNextFocusUpId(R.id.landing_content_tab);
            tab.setNextFocusDownId(R.id.landing_content_catalog_button);
            tab.setOnKeyListener(new LandingKeyListener(this, 2));
        }
        // Cards are arranged in columns of three: up/down moves within a column, left/right between columns.
        for (int cardIndex = 0; cardIndex < cardOpens.size(); cardIndex++) {
            View recentTab = (View) cardOpens.get(cardIndex).getTag(R.id.recent_open);
            int row = cardIndex % 3;
            int column = cardIndex / 3;
            int topId = row == 0
                ? R.id.landing_content_tab
                : ((View) cardOpens.get(cardIndex - 1).getTag(R.id.recent_open)).getId();
            recentTab.setNextFocusUpId(topId);
            // The last card of a column, or the last card overall, sends focus down to the mobile
            // button.
            int bottomId = row == 2 || cardIndex + 1 == cardOpens.size()
                ? R.id.landing_content_mobile_button
                : ((View) cardOpens.get(cardIndex + 1).getTag(R.id.recent_open)).getId();
            recentTab.setNextFocusDownId(bottomId);
            int leftId = column == 0
                ? historyTab.getId()
                : ((View) cardOpens.get(cardIndex - 3).getTag(R.id.recent_open)).getId();
            recentTab.setNextFocusLeftId(leftId);
            // In the last column, the right key keeps focus on the card itself.
            int rightIndex = (column + 1) * 3;
            int rightId = rightIndex < cardOpens.size()
                ? ((View) cardOpens.get(Math.min(rightIndex + row, cardOpens.size() - 1))
                .getTag(R.id.recent_open)).getId()
                : recentTab.getId();
            recentTab.setNextFocusRightId(rightId);
            recentTab.setOnKeyListener(new LandingKeyListener(this, 2));
            recentTab.setOnFocusChangeListener(new LandingFocusListener(this, column, 3));
        }
        pairButton.setNextFocusDownId(historyTab.getId());
        int[] bottomTabs = {
            R.id.landing_content_catalog_button,
            R.id.landing_content_youtube_button,
            R.id.landing_content_local_button,
            R.id.landing_content_mobile_button,
            R.id.landing_open_stremio_button
        };
        for (int bottomTab : bottomTabs) {
            View tab = findViewById(bottomTab);
            tab.setNextFocusUpId(historyTab.getId());
            // The bottom tabs point down at themselves, so focus cannot leave the bottom row
            // downward.
            tab.setNextFocusDownId(tab.getId());
        }
    }
}
