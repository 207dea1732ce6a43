/*
 * Maps a player control click, by the action code fixed at construction, to a single
 * TvPlayerActivity call. The actions are ten-second seeks in either direction with logging,
 * opening search, closing the dictionary, saving the selected word, and opening settings. A
 * further code either reprocesses the launch intent or begins pairing. Any other code logs an
 * event and opens the purchase screen.
 */
package app.tv2;

import android.content.Intent;
import android.view.View;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvPurchaseActivity;

/** Handles TV player control button clicks. */
public final class PlayerControlClickListener implements View.OnClickListener {
    public final int action;
    public final TvPlayerActivity activity;

    public PlayerControlClickListener(TvPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        TvPlayerActivity activity = this.activity;
        long[] step = TvPlayerActivity.retryDelaysMs;
        switch (action) {
            case 0:
                activity.logTransportControl("seek_back_10");
                // seekBy takes milliseconds: -10000 moves back 10 s and 10000 moves forward 10 s.
                activity.seekBy(-10000);
                return;
            case 1:
                activity.openYoutubeSearch();
                return;
            case 2:
                activity.logTransportControl("seek_forward_10");
                activity.seekBy(10000);
                return;
            case 3:
                activity.closeDictionary();
                return;
            case 4:
                activity.saveSelectedWord();
                return;
            case 5:
                activity.showSettingsDialog();
                return;
            case 6:
                // With a device token, the original launchIntent is handled again. Without one,
                // pairing starts instead.
                if (activity.hasDeviceToken()) activity.handleIntent(activity.launchIntent);
                else activity.beginPairing();
                return;
            default:
                activity.analytics.logEvent("tv_purchase_opened", Analytics.params("source", "access_panel"));
                // Setting isInForeground to true makes the pairing poll in TvPlayerTask code 11
                // skip its work. Removing pairingTimeoutRunnable cancels the pending pairing
                // timeout before the purchase screen opens.
                activity.isInForeground = true;
                activity.mainHandler.removeCallbacks(activity.pairingTimeoutRunnable);
                activity.permissionLauncher.a(new Intent(activity, TvPurchaseActivity.class));
        }
    }
}
