/*
 * Runnable posted for the YouTube activity, with its action chosen by mode. Mode 0 cancels the
 * pending idleTask and mode 2 cancels the pending updateTask on the activity's handler.
 * removeCallbacks drops every queued posting of that runnable at once.
 */
package app.tv2;

import com.zenritor.tv.TvYouTubeActivity;

public final class TvYouTubeTask implements Runnable {
    public final int mode;
    public final TvYouTubeActivity activity;

    public TvYouTubeTask(TvYouTubeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        TvYouTubeActivity tvYouTube = this.activity;
        switch (mode) {
            case 0:
                // Only postings still queued are dropped; a run that is already executing
                // finishes.
                tvYouTube.handler.removeCallbacks(tvYouTube.idleTask);
                return;
            case 1: {
                int stateIdle = TvYouTubeActivity.DEFAULT_STATE;
                if (!tvYouTube.controlsVisible) {
                    throw null;
                }
                return;
            }
            case 2: {
                int stateIdle = TvYouTubeActivity.DEFAULT_STATE;
                tvYouTube.handler.removeCallbacks(tvYouTube.updateTask);
                return;
            }
            default: {
                int stateIdle = TvYouTubeActivity.DEFAULT_STATE;
                tvYouTube.getClass();
                return;
            }
        }
    }
}
