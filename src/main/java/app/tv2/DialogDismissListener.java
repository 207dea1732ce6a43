/*
 * Dismiss listener whose mode, fixed in the constructor, picks one of four cleanups. Owner and
 * target are cast to the types that the mode expects, so a mode that does not match its owner
 * throws ClassCastException only when the dialog is dismissed. Mode 0 clears a picker's progress
 * dialog field. Mode 1 may move focus to the access panel's demo button. Mode 2 tears down a web
 * video activity's settings dialog. Any other value clears that activity's general dialog field.
 */
package app.tv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvLocalVideoPickerActivity;
import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final androidx.activity.ComponentActivity owner;
    public final Object target;

    private void clearPickerDialog(DialogInterface dialogInterface) {
        TvLocalVideoPickerActivity tvLocalVideoPickerActivity = (TvLocalVideoPickerActivity) this.owner;
        // The check compares references, so a newer progress dialog stored after this one appeared
        // is left in place.
        if (tvLocalVideoPickerActivity.progressDialog == ((AlertDialog) this.target)) {
            tvLocalVideoPickerActivity.progressDialog = null;
        }
    }

    private void restoreAccessFocus(DialogInterface dialogInterface) {
        TvPlayerActivity tvPlayerActivity = (TvPlayerActivity) this.owner;
        // Here target is the flag array shared with the click listener; handled[0] set to true
        // means a choice was already made, so focus is not pulled back.
        boolean[] handled = (boolean[]) this.target;
        long[] retryDelays = TvPlayerActivity.retryDelaysMs;
        // Focus moves only when the activity is not finishing or destroyed, is not in demo mode,
        // and still shows the access panel.
        if (!handled[0] && !tvPlayerActivity.demoMode && tvPlayerActivity.accessPanel.getVisibility() == View.VISIBLE && !tvPlayerActivity.isFinishing() && !tvPlayerActivity.isDestroyed()) {
            tvPlayerActivity.accessDemoButton.requestFocus();
        }
    }

    private void closeSettings(DialogInterface dialogInterface) {
        TvWebVideoActivity tvWebVideoActivity = (TvWebVideoActivity) this.owner;
        Dialog dialog = (Dialog) this.target;
        String[] languages = TvWebVideoActivity.supportedLanguages;
        TvSettingsHelper.restorePanelWidth(tvWebVideoActivity, dialog);
        // The reference check stops an older dialog's dismissal from clearing a newer
        // settingsDialog.
        if (tvWebVideoActivity.settingsDialog == dialog) {
            tvWebVideoActivity.settingsDialog = null;
        }
        tvWebVideoActivity.showChrome();
        tvWebVideoActivity.updateOverlay();
        tvWebVideoActivity.findViewById(R.id.settings_button).requestFocus();
    }

    private void closeDialog(DialogInterface dialogInterface) {
        TvWebVideoActivity tvWebVideoActivity = (TvWebVideoActivity) this.owner;
        AlertDialog alertDialog = (AlertDialog) this.target;
        if (tvWebVideoActivity.dialog == alertDialog) {
            tvWebVideoActivity.dialog = null;
        }
        tvWebVideoActivity.showChrome();
        tvWebVideoActivity.updateOverlay();
        tvWebVideoActivity.refreshSettingsMenu();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                clearPickerDialog(dialogInterface);
                return;
            case 1:
                restoreAccessFocus(dialogInterface);
                return;
            case 2:
                closeSettings(dialogInterface);
                return;
            default:
                closeDialog(dialogInterface);
                return;
        }
    }

    public DialogDismissListener(androidx.activity.ComponentActivity owner, Object obj, int i) {
        this.mode = i;
        this.owner = owner;
        this.target = obj;
    }
}
