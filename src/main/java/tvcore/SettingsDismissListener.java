package tvcore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

/**
 * Closing the player's quick settings: the dialog is forgotten and focus goes back where it was.
 * In the demo's settings step, closing moves the guide on to practising.
 */
public final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    public final TvPlayerActivity activity;
    public final Dialog dialog;
    public final boolean demoTutorial;
    public final View previousFocus;

    public SettingsDismissListener(TvPlayerActivity activity, Dialog dialog, boolean demoTutorial, View previousFocus) {
        this.activity = activity;
        this.dialog = dialog;
        this.demoTutorial = demoTutorial;
        this.previousFocus = previousFocus;
    }

    @Override
    public final void onDismiss(DialogInterface dismissed) {
        TvPlayerActivity activity = this.activity;
        // A newer settings dialog may already be open; only this one's references are dropped.
        if (activity.settingsDialog == dialog) {
            activity.settingsDialog = null;
            activity.settingsGrid = null;
        }
        if (demoTutorial && activity.demoMode && activity.demoStep == 12) {
            activity.demoStep = 13;
            activity.showHint(R.string.demo_guide_continue, R.string.demo_guide_continue_action, "\u2192");
            activity.logDemoGuidedStep("settings_closed");
            return;
        }
        TvPlayerActivity.focusOrFallback(previousFocus, activity.settingsButton);
    }
}
