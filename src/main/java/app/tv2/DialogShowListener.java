/*
 * Runs when a dialog becomes visible and acts on the callback object it was built with, chosen by
 * mode. Mode 0 treats it as the player activity and logs an exit-confirmation analytics event.
 * Mode 1 moves focus to it as an image button. Any other mode moves focus to it as a plain view,
 * but only when it is non-null.
 */
package app.tv2;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zenritor.tv.TvPlayerActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final KeyEvent.Callback view;

    /**
     * mode decides how onShow casts the callback, so the caller must pair them; a mismatched pair
     * throws ClassCastException when the dialog shows.
     */
    public DialogShowListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.view = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int mode = this.mode;
        KeyEvent.Callback callback = this.view;
        switch (mode) {
            case 0:
                ((TvPlayerActivity) callback).analytics.logEvent("tv_playback_exit_confirmation_shown", Analytics.params("player", "media3"));
                break;
            case 1: {
                ImageButton iconButton = (ImageButton) callback;
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                iconButton.requestFocus();
                break;
            }
            default: {
                View view = (View) callback;
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                if (view != null) {
                    view.requestFocus();
                    break;
                }
                break;
            }
        }
    }
}
