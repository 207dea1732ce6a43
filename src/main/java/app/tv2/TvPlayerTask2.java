/*
 * Deferred activity actions that take one int argument. Mode 0 refreshes the settings dialog and
 * then scrolls to the child given by arg, in that order so the scroll acts on the refreshed
 * content. Any other mode requests a pairing code with arg and 1.
 */
package app.tv2;

import com.zenritor.tv.TvPlayerActivity;

public final class TvPlayerTask2 implements Runnable {
    public final int mode;
    public final TvPlayerActivity activity;
    public final int arg;

    public TvPlayerTask2(TvPlayerActivity activity, int arg, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int arg = this.arg;
        TvPlayerActivity tvPlayer = this.activity;
        switch (mode) {
            case 0: {
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                tvPlayer.refreshSettingsDialog();
                tvPlayer.scrollToChild(arg);
                return;
            }
            default: {
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                tvPlayer.requestPairingCode(arg, 1);
                return;
            }
        }
    }
}
