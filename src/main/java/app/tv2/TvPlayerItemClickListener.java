/*
 * Click handler for a history entry. Mode 0 opens the entry's local video. Any other mode shows a
 * dialog titled with the entry's title, offering a single item that removes it from continue
 * watching and a cancel button that only dismisses.
 */
package app.tv2;

import android.app.AlertDialog;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

public final class TvPlayerItemClickListener implements View.OnClickListener {
    public final int mode;
    public final TvPlayerActivity activity;
    public final HistoryEntry item;

    public TvPlayerItemClickListener(TvPlayerActivity activity, HistoryEntry item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        HistoryEntry historyEntry = this.item;
        TvPlayerActivity tvPlayer = this.activity;
        switch (mode) {
            case 0: {
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                tvPlayer.openLocalVideo(historyEntry);
                return;
            }
            default: {
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                // With a single-item list, the item handler can only ever receive index 0.
                AlertDialog alertDialog = new AlertDialog.Builder(tvPlayer).setTitle(historyEntry.title).setItems(new String[]{tvPlayer.getString(R.string.remove_from_continue_watching)}, new androidx.media3.ui.o_2(tvPlayer, historyEntry, 5)).setNegativeButton(android.R.string.cancel, null).create();
                // The show listener is attached before show() so that it fires on this first
                // display.
                alertDialog.setOnShowListener(new DialogFocusListener(alertDialog, 5));
                alertDialog.show();
                return;
            }
        }
    }
}
