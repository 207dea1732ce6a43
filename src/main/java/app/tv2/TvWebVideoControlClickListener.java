/*
 * Click handler for the web video control bar. Its mode selects play or pause, back, settings,
 * repeat, a 10 second seek back, or, for any other value, a 10 second seek forward. Page actions
 * go out as named commands through sendCommand, and seeks read the current time from playerState.
 */
package app.tv2;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvWebVideoActivity;

public final class TvWebVideoControlClickListener implements View.OnClickListener {
    public final int mode;
    public final TvWebVideoActivity activity;

    public TvWebVideoControlClickListener(TvWebVideoActivity tvWebVideoActivity, int i) {
        this.mode = i;
        this.activity = tvWebVideoActivity;
    }

    private void togglePlayback(View view) {
        // A pause made for a menu ends with an explicit play command, with its flags cleared and
        // the hide task removed; otherwise a toggle command is sent.
        if (this.activity.menuPaused) {
            this.activity.menuPaused = false;
            this.activity.playOnResume = false;
            this.activity.sendCommand("play", null);
            this.activity.handler.removeCallbacks(this.activity.hideChromeTask);
            this.activity.lastInteractionTime = SystemClock.elapsedRealtime() - 5000;
            this.activity.updateOverlay();
            if (this.activity.webView != null) {
                this.activity.webView.requestFocus();
                return;
            }
            return;
        }
        this.activity.sendCommand("toggle", null);
    }

    private void goBack(View view) {
        String[] languages = TvWebVideoActivity.supportedLanguages;
        this.activity.handleBack();
    }

    private void openSettings(View view) {
        // Only one settings dialog can exist at a time; a click while one is open does nothing.
        if (this.activity.settingsDialog == null) {
            if (!this.activity.menuPaused) {
                this.activity.pauseForMenu();
            }
            this.activity.sendCommand("pause", null);
            Dialog dialog = new Dialog(this.activity, R.style.Theme_DualSubTv_Dialog);
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.dialog_tv_video_settings);
            this.activity.settingsDialog = dialog;
            TvSettingsHelper.setupTabs(dialog, new SettingsDialogTask(this.activity, 3));
            dialog.findViewById(R.id.settings_close).setOnClickListener(new DialogDismissClickListener(dialog, 5));
            // When this dialog closes, mode 2 of DialogDismissListener restores the panel width,
            // clears settingsDialog, shows the chrome and focuses the settings button.
            dialog.setOnDismissListener(new DialogDismissListener(this.activity, dialog, 2));
            this.activity.refreshSettingsMenu();
            dialog.show();
            TvSettingsHelper.styleSettingsWindow(dialog);
            TvSettingsHelper.narrowPanel(this.activity, dialog);
            TvSettingsHelper.currentTabView(dialog).requestFocus();
        }
    }

    private void toggleRepeat(View view) {
        String[] languages = TvWebVideoActivity.supportedLanguages;
        this.activity.sendCommand("repeat", null);
    }

    private void seekBackward(View view) {
        // The target is clamped at zero: at 7.5 s it sends 0.0, and at 30 s it sends 20.0, both as
        // strings.
        this.activity.sendCommand("seek", String.valueOf(Math.max(0.0d, this.activity.playerState.optDouble("time") - 10.0d)));
    }

    private void seekForward(View view) {
        // For example, a time of 30 s sends seek 40.0.
        this.activity.sendCommand("seek", String.valueOf(this.activity.playerState.optDouble("time") + 10.0d));
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                togglePlayback(view);
                return;
            case 1:
                goBack(view);
                return;
            case 2:
                openSettings(view);
                return;
            case 3:
                toggleRepeat(view);
                return;
            case 4:
                seekBackward(view);
                return;
            default:
                seekForward(view);
                return;
        }
    }
}
