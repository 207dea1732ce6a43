/*
 * Restores D-pad focus after a dialog closes, using state held on the TvPlayerActivity it was
 * built with. Modes 0, 2, 3, 5 and any unlisted value behave the same: if the settings dialog is
 * still showing, the activity scrolls back to its remembered settingsFocusIndex; otherwise the
 * stored view and the settings button go to focusOrFallback. Mode 1 unlocks the controls and
 * clears the settings dialog and grid before passing the stored view and the landing settings
 * button to focusOrFallback. Mode 4 refocuses the stored view only while it is attached and
 * visible, and otherwise asks the activity to restore focus.
 */
package app.tv2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenritor.tv.TvPlayerActivity;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
  public final int mode;
  public final TvPlayerActivity activity;
  /**
   * The view focus should return to; it may be detached or hidden by the time the dialog closes,
   * which mode 4 checks.
   */
  public final View view;

  public DialogDismissHandler(TvPlayerActivity tvPlayerActivity, View view, int i) {
    this.mode = i;
    this.activity = tvPlayerActivity;
    this.view = view;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    TvPlayerActivity tvPlayerActivity = this.activity;
    Dialog dialog2;
    switch (mode) {
      case 0:
        dialog2 = tvPlayerActivity.settingsDialog;
        if (dialog2 != null && dialog2.isShowing()) {
          tvPlayerActivity.scrollToChild(tvPlayerActivity.settingsFocusIndex);
          return;
        }
        TvPlayerActivity.focusOrFallback(view, tvPlayerActivity.settingsButton);
        return;
      case 1:
        // Clearing the dialog and grid references means later dismiss handlers in the other modes
        // see no showing settings dialog and take their fallback path.
        tvPlayerActivity.controlsLocked = false;
        tvPlayerActivity.settingsDialog = null;
        tvPlayerActivity.settingsGrid = null;
        TvPlayerActivity.focusOrFallback(view, tvPlayerActivity.landingSettingsButton);
        return;
      case 2:
        dialog2 = tvPlayerActivity.settingsDialog;
        if (dialog2 != null && dialog2.isShowing()) {
          tvPlayerActivity.scrollToChild(tvPlayerActivity.settingsFocusIndex);
          return;
        }
        TvPlayerActivity.focusOrFallback(view, tvPlayerActivity.settingsButton);
        return;
      case 3:
        dialog2 = tvPlayerActivity.settingsDialog;
        if (dialog2 != null && dialog2.isShowing()) {
          tvPlayerActivity.scrollToChild(tvPlayerActivity.settingsFocusIndex);
          return;
        }
        TvPlayerActivity.focusOrFallback(view, tvPlayerActivity.settingsButton);
        return;
      case 4:
        {
          // Forces TvPlayerActivity's static initialization.
          long[] ignored = TvPlayerActivity.retryDelaysMs;
          // isShown is false when the view or any ancestor is not visible, so a view on a hidden
          // panel is not given focus.
          if (this.view.isAttachedToWindow() && this.view.isShown()) {
            this.view.requestFocus();
            return;
          } else {
            tvPlayerActivity.restoreFocus();
            return;
          }
        }
      case 5:
        dialog2 = tvPlayerActivity.settingsDialog;
        if (dialog2 != null && dialog2.isShowing()) {
          tvPlayerActivity.scrollToChild(tvPlayerActivity.settingsFocusIndex);
          return;
        }
        TvPlayerActivity.focusOrFallback(view, tvPlayerActivity.settingsButton);
        return;
      default:
        dialog2 = tvPlayerActivity.settingsDialog;
        if (dialog2 != null && dialog2.isShowing()) {
          tvPlayerActivity.scrollToChild(tvPlayerActivity.settingsFocusIndex);
          return;
        }
        TvPlayerActivity.focusOrFallback(view, tvPlayerActivity.settingsButton);
    }
  }
}
