/*
 * Handles the D-pad down key inside a dialog by moving focus either to the current settings tab,
 * when the dialog is the settings dialog, or to one chosen child of the grid.
 */
package app.tv2;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;

public final class DpadDownKeyListener implements View.OnKeyListener {
    public final Dialog dialog;
    public final GridLayout grid;
    /**
     * Only the first element is read, as the index of the grid child to focus.
     */
    public final int[] indices;

    public DpadDownKeyListener(Dialog dialog, GridLayout grid, int[] indices) {
        this.dialog = dialog;
        this.grid = grid;
        this.indices = indices;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // 20 is KEYCODE_DPAD_DOWN, 0 is ACTION_DOWN.
        if (keyCode != 20) {
            return false;
        }
        if (keyEvent.getAction() == 0) {
            if (TvSettingsHelper.isSettingsDialog(this.dialog)) {
                TvSettingsHelper.currentTabView(this.dialog).requestFocus();
            } else {
                this.grid.getChildAt(this.indices[0]).requestFocus();
            }
        }
        // Both the press and the release of the down key are consumed, so the default focus search
        // never runs for this key.
        return true;
    }
}
