/*
 * Handles D-pad keys on one settings tab inside a dialog. Down clicks the tab, up moves focus to
 * the close control, and left or right moves focus to the neighbouring tab in
 * TvSettingsHelper.tabIds, using the index the listener was built with.
 */
package app.tv2;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.zenritor.R;

public final class DialogKeyListener implements View.OnKeyListener {
    public final Dialog dialog;
    public final int selectedIndex;
    public DialogKeyListener(final Dialog dialog, final int selectedIndex) {
        this.dialog = dialog;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN -> { if (event.getAction() == KeyEvent.ACTION_DOWN) view.performClick(); }
            case KeyEvent.KEYCODE_DPAD_UP -> { if (event.getAction() == KeyEvent.ACTION_DOWN) dialog.findViewById(R.id.settings_close).requestFocus(); }
            case KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // The neighbour index is clamped to 0..2, so left from tab 0 stays on tab 0 and
                // right from tab 2 stays on tab 2.
                if (event.getAction() == KeyEvent.ACTION_DOWN) dialog.findViewById(TvSettingsHelper.tabIds[Math.max(0, Math.min(2, selectedIndex + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1)))]).requestFocus();
            }
            default -> { return false; }
        }
        // Handled keys consume both their down and up events, though only key down acts; other
        // keys return false so default handling still runs.
        return true;
    }
}
