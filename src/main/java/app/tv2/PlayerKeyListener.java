/*
 * Routes remote key presses for player screens by kind. Kind 0 handles vertical focus movement
 * first and then opens the YouTube search on a fresh select press. Kind 1 seeks ten seconds left
 * or right on the timeline. Kind 2 delegates to moveFocus, and any other kind only handles
 * vertical focus. Returning true consumes the key.
 */
package app.tv2;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.Player;

import com.zenritor.tv.TvPlayerActivity;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final int kind;
    public final TvPlayerActivity activity;

    public PlayerKeyListener(TvPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int kind = this.kind;
        TvPlayerActivity tvPlayerActivity = this.activity;
        switch (kind) {
            case 0: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                // Vertical focus handling takes priority; only when it declines does the select
                // check below run.
                if (!tvPlayerActivity.handleVerticalFocusKey(view, keyCode, keyEvent)) {
                    // Only a fresh DPAD_CENTER or ENTER press is handled here
                    if (keyEvent.getAction() != 0 || keyEvent.getRepeatCount() > 0 || keyCode != 23 && keyCode != 66) {
                        return false;
                    }
                    tvPlayerActivity.openYoutubeSearch();
                }
                return true;
            }
            case 1: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                if (keyEvent.getAction() == 0) {
                    Player player = tvPlayerActivity.player;
                    // Key codes 21 and 22 are DPAD_LEFT and DPAD_RIGHT; other keys, key-up events
                    // and a null player return false so they pass on.
                    if (player != null && (keyCode == 21 || keyCode == 22)) {
                        long direction = keyCode == 22 ? 1L : -1L;
                        // An unknown duration is negative and clamps to 0, which skips the upper
                        // bound below.
                        long duration = Math.max(0L, player.getDuration());
                        // The target is never negative. For example, at 5000 ms a left press gives
                        // 0; at 95000 ms with a duration of 100000, a right press gives 105000,
                        // which is capped to 100000.
                        long targetMs = Math.max(0L, tvPlayerActivity.player.getCurrentPosition() + (direction * 10000));
                        if (duration > 0) {
                            targetMs = Math.min(duration, targetMs);
                        }
                        Log.i("DualSubTvPlayer", "timeline_seek target_ms=" + targetMs + " direction=" + direction);
                        // The seek is reported with the pre-seek position before seekToCue moves
                        // the player.
                        tvPlayerActivity.landingState.reportSeek(tvPlayerActivity.player.getCurrentPosition(), targetMs, "tv_remote_timeline");
                        tvPlayerActivity.seekToCue(targetMs, true);
                        return true;
                    }
                }
                return false;
            }
            case 2:
                return TvPlayerActivity.moveFocus(tvPlayerActivity, view, keyCode, keyEvent);
            default: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                return tvPlayerActivity.handleVerticalFocusKey(view, keyCode, keyEvent);
            }
        }
    }
}
