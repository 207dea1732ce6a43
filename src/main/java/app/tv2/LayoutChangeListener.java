/*
 * Layout change listener that refits card sizes on the player activity each time the observed view
 * is laid out. Every mode, including any unlisted value, runs the same call, so the mode passed to
 * the constructor does not change behaviour.
 */
package app.tv2;

import android.view.View;

import com.zenritor.tv.TvPlayerActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final TvPlayerActivity activity;

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        TvPlayerActivity tvPlayerActivity = this.activity;
        switch (this.mode) {
            case 0: {
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                tvPlayerActivity.fitCardSizes();
                return;
            }
            case 1: {
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                tvPlayerActivity.fitCardSizes();
                return;
            }
            case 2: {
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                tvPlayerActivity.fitCardSizes();
                return;
            }
            case 3: {
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                tvPlayerActivity.fitCardSizes();
                return;
            }
            default: {
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                tvPlayerActivity.fitCardSizes();
                return;
            }
        }
    }

    public LayoutChangeListener(TvPlayerActivity tvPlayerActivity, int i) {
        this.mode = i;
        this.activity = tvPlayerActivity;
    }
}
