/*
 * Dismiss handler for the playback-exit confirmation: it always clears the activity's
 * confirmDialog reference, and when the flag array's first element is still false it logs a "stay"
 * decision and can resume playback.
 */
package app.tv2;

import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;

public final class PlaybackExitDismissListener implements DialogInterface.OnDismissListener {
    public final TvPlayerActivity activity;
    public final boolean[] stayChosen;
    public final boolean resumeOnDismiss;

    public PlaybackExitDismissListener(TvPlayerActivity activity, boolean[] stayChosen, boolean resumeOnDismiss) {
        this.activity = activity;
        this.stayChosen = stayChosen;
        this.resumeOnDismiss = resumeOnDismiss;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        TvPlayerActivity activity = this.activity;
        activity.confirmDialog = null;
        // The element is read at dismissal, so a value stored into the array by other code before
        // the dialog closes decides this branch.
        if (!stayChosen[0]) {
            activity.analytics.logEvent("tv_playback_exit_confirmation", Analytics.params("decision", "stay", "player", "media3"));
            // Resuming also needs current media and a player; with either missing the decision is
            // only logged.
            if (resumeOnDismiss && activity.currentMedia != null && activity.player != null) {
                activity.resumePlayer();
            }
        }
    }
}
