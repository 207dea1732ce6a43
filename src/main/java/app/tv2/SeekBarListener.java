/*
 * Seek-bar listener shared by two activities and picked by mode: mode 0 drives the Media3 player
 * activity and any other mode drives the web video activity. On touch start both modes set a
 * seeking flag on their activity and show the controls. While the thumb moves they preview or send
 * positions, and on release they commit the seek and clear the flag. Bar progress becomes a time
 * by scaling the duration by progress over the bar maximum.
 */
package app.tv2;

import android.widget.SeekBar;

import androidx.activity.ComponentActivity;
import androidx.media3.common.Player;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final ComponentActivity activity;

    public SeekBarListener(ComponentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int mode = this.mode;
        ComponentActivity host = this.activity;
        switch (mode) {
            case 0: {
                TvPlayerActivity tvPlayer = (TvPlayerActivity) host;
                if (fromUser) {
                    Player player = tvPlayer.player;
                    if (player != null) {
                        long duration = player.getDuration();
                        if (duration > 0) {
                            // Only the time label changes while dragging; duration 600 000 ms with
                            // progress 250 of max 1000 shows 150 000 ms. The seek itself waits for
                            // release.
                            tvPlayer.currentTimeText.setText(TvPlayerActivity.formatTime((duration * progress) / seekBar.getMax()));
                        }
                    }
                }
                break;
            }
            default: {
                TvWebVideoActivity webVideo = (TvWebVideoActivity) host;
                if (fromUser) {
                    String[] stringTable = TvWebVideoActivity.supportedLanguages;
                    webVideo.showChrome();
                    // Seek commands are sent here only when no touch tracking is active; during
                    // tracking the position is sent on release instead.
                    if (!webVideo.seeking) {
                        // Progress is treated as thousandths of the duration whatever the bar's
                        // max is, so duration 120 with progress 250 sends "30.0"; a missing
                        // duration gives NaN from optDouble.
                        webVideo.sendCommand("seek", String.valueOf((webVideo.playerState.optDouble("duration") * progress) / 1000.0d));
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int mode = this.mode;
        ComponentActivity host = this.activity;
        switch (mode) {
            case 0: {
                TvPlayerActivity tvPlayer = (TvPlayerActivity) host;
                // Raising this flag stops PlaybackWatchdogTask from overwriting the time label and
                // bar while the user drags.
                tvPlayer.externalResumeInProgress = true;
                Player player = tvPlayer.player;
                long currentPosition = player == null ? 0L : player.getCurrentPosition();
                // The position at drag start is kept so the seek report on release has its origin.
                tvPlayer.lastRemoteSeekMs = currentPosition;
                tvPlayer.showControls(true);
                return;
            }
            default: {
                TvWebVideoActivity webVideo = (TvWebVideoActivity) host;
                webVideo.seeking = true;
                webVideo.showChrome();
                return;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int mode = this.mode;
        ComponentActivity host = this.activity;
        switch (mode) {
            case 0: {
                TvPlayerActivity tvPlayer = (TvPlayerActivity) host;
                tvPlayer.externalResumeInProgress = false;
                Player player = tvPlayer.player;
                long duration = player == null ? 0L : player.getDuration();
                // Reports a seek from the drag-start position to the released target; with an
                // unknown duration the target is reported as 0.
                tvPlayer.landingState.reportSeek(tvPlayer.lastRemoteSeekMs, duration > 0 ? (duration * seekBar.getProgress()) / seekBar.getMax() : 0L, "touch_timeline");
                int progress = seekBar.getProgress();
                Player currentPlayer = tvPlayer.player;
                if (currentPlayer != null) {
                    long currentDuration = currentPlayer.getDuration();
                    if (currentDuration > 0) {
                        // Duration is re-read from the current player and scaled by the bar's max;
                        // with a non-positive duration no seek happens, although the report above
                        // was still sent.
                        tvPlayer.seekToCue((currentDuration * progress) / tvPlayer.seekBar.getMax(), true);
                    }
                }
                // Controls were shown at drag start, so the hide is scheduled here to take effect
                // after release.
                tvPlayer.scheduleControlsHide();
                return;
            }
            default: {
                TvWebVideoActivity webVideo = (TvWebVideoActivity) host;
                // Sent whatever the flag holds, and only then is the flag cleared, so later
                // progress changes send their own commands.
                webVideo.sendCommand("seek", String.valueOf((webVideo.playerState.optDouble("duration") * seekBar.getProgress()) / 1000.0d));
                webVideo.seeking = false;
                return;
            }
        }
    }
}
