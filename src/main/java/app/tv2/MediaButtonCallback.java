package app.tv2;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.media3.session.MediaSession;

import com.zenritor.tv.TvPlayerActivity;

/**
 * A {@link MediaSession.Callback} that handles play/pause, rewind and fast-forward
 * media buttons by posting the key to the main handler of {@link TvPlayerActivity}.
 */
public final class MediaButtonCallback implements MediaSession.Callback {

    public final TvPlayerActivity playerActivity;
    public MediaButtonCallback(TvPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    /** Consumes the supported media keys; other events are left to the default handling. */
    @Override
    public boolean onMediaButtonEvent(
            MediaSession session,
            MediaSession.ControllerInfo controllerInfo,
            Intent intent) {
        // A missing key extra gives false, which leaves the event to the default handling.
        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null) {
            final var keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                    || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                // Run exclusively on the first physical keydown event, guarding against duplicate key events.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    // The work is posted to the activity's main handler instead of running inside
                    // the callback.
                    playerActivity.mainHandler.post(new androidx.media3.exoplayer.audio.b_2(this, keyCode, 2));
                }
                return true;
            }
        }
        return false;
    }
}
