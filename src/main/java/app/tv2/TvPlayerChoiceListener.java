/*
 * Dialog choice handler bound to a translation segment. Mode 0 stores the segment as the resume
 * state and opens the local video picker. Any other mode removes the segment's text from the queue
 * and posts a TvMenuAction with code 15 on the content row.
 */
package app.tv2;

import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;

public final class TvPlayerChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TvPlayerActivity activity;
    public final TranslationSegment item;

    public TvPlayerChoiceListener(TvPlayerActivity activity, TranslationSegment item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        TranslationSegment translationSegment = this.item;
        TvPlayerActivity tvPlayer = this.activity;
        switch (mode) {
            case 0:
                tvPlayer.resumeState = translationSegment;
                tvPlayer.openLocalVideoPicker();
                return;
            default: {
                long[] retryDelaysMs = TvPlayerActivity.retryDelaysMs;
                tvPlayer.removeWordFromQueue(translationSegment.text);
                // Posting runs the menu action on a later pass of the UI loop rather than inside
                // this click callback.
                tvPlayer.contentRow.post(new TvMenuAction(tvPlayer, 15));
                return;
            }
        }
    }
}
