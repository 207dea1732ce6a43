/*
 * Long-click handler that shows the recent item menu for its segment, anchored to the pressed
 * view. It returns true so the long press is consumed and no click follows.
 */
package app.tv2;

import android.view.View;

import com.zenritor.tv.TvPlayerActivity;

public final class TvPlayerLongClickListener implements View.OnLongClickListener {
    public final TvPlayerActivity activity;
    public final TranslationSegment segment;

    public TvPlayerLongClickListener(TvPlayerActivity tvPlayerActivity, TranslationSegment translationSegment) {
        this.activity = tvPlayerActivity;
        this.segment = translationSegment;
    }

    @Override
    public final boolean onLongClick(View view) {
        long[] retryDelays = TvPlayerActivity.retryDelaysMs;
        this.activity.showRecentItemMenu(this.segment, view);
        return true;
    }
}
