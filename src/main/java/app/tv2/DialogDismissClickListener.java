/*
 * Click listener that dismisses the dialog it was built with, whatever its mode. The mode only
 * decides which activity class has a static field read before the dismiss: modes 0 to 3 read
 * TvPlayerActivity.retryDelaysMs, mode 4 reads nothing, and any other value reads
 * TvWebVideoActivity.supportedLanguages.
 */
package app.tv2;

import android.app.Dialog;
import android.view.View;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

public final class DialogDismissClickListener implements View.OnClickListener {
  /**
   * Picks the branch in onClick; every branch ends in the same dismiss call on the stored dialog.
   */
  public final int mode;
  public final Dialog dialog;

  public DialogDismissClickListener(Dialog dialog, int i) {
    this.mode = i;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    Dialog dialog;
    // The static reads force class initialization of the owning activity.
    switch (mode) {
      case 0:
        {
          long[] ignored = TvPlayerActivity.retryDelaysMs;
          dialog = this.dialog;
          dialog.dismiss();
          return;
        }
      case 1:
        {
          long[] ignored = TvPlayerActivity.retryDelaysMs;
          dialog = this.dialog;
          dialog.dismiss();
          return;
        }
      case 2:
        {
          long[] ignored = TvPlayerActivity.retryDelaysMs;
          dialog = this.dialog;
          dialog.dismiss();
          return;
        }
      case 3:
        {
          long[] ignored = TvPlayerActivity.retryDelaysMs;
          dialog = this.dialog;
          dialog.dismiss();
          return;
        }
      // Mode 4 dismisses without touching either activity class.
      case 4:
        dialog = this.dialog;
        dialog.dismiss();
        return;
      default:
        {
          String[] ignored = TvWebVideoActivity.supportedLanguages;
          dialog = this.dialog;
          dialog.dismiss();
          return;
        }
    }
  }
}
