/*
 * Dialog click handler that does nothing, so pressing its button has no effect beyond the dialog's
 * own handling.
 */
package app.tv2;

import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        long[] retryDelays = TvPlayerActivity.retryDelaysMs;
    }
}
