/*
 * Moves focus when a dialog is shown, with the target chosen by index. Indexes 5 and 6 focus the
 * negative button. Every other index, including ones beyond 6, focuses the dialog's list view.
 * Because focus is requested in onShow, the dialog's views already exist when the request is made.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;

public final class DialogFocusListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final int index;

    public DialogFocusListener(AlertDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Cases 0 to 4 and the default behave the same, so any new index without its own case gets
        // list focus.
        switch (index) {
            case 0: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                // getListView can be null for a dialog built without a list, and the request would
                // then throw.
                dialog.getListView().requestFocus();
                return;
            }
            case 1: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                dialog.getListView().requestFocus();
                return;
            }
            case 2: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                dialog.getListView().requestFocus();
                return;
            }
            case 3: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                dialog.getListView().requestFocus();
                return;
            }
            case 4: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                dialog.getListView().requestFocus();
                return;
            }
            case 5: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                // Focus the negative button
                dialog.getButton(-2).requestFocus();
                return;
            }
            case 6: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                // getButton returns null when the dialog has no negative button, so these indexes
                // need dialogs built with one.
                dialog.getButton(-2).requestFocus();
                return;
            }
            default: {
                long[] timings = TvPlayerActivity.retryDelaysMs;
                dialog.getListView().requestFocus();
                return;
            }
        }
    }
}
