/*
 * Deferred task that moves focus to one child of a paged grid and refreshes the page indicator. It
 * acts only if the activity still shows that same grid with the same focus index as when the task
 * was created.
 */
package app.tv2;

import com.zenritor.tv.TvPagedGridLayout;
import com.zenritor.tv.TvPlayerActivity;

public final class GridItemFocusTask implements Runnable {
    public final TvPlayerActivity activity;
    public final TvPagedGridLayout grid;
    public final int expectedFocusIndex;
    public final int childIndex;

    public GridItemFocusTask(TvPlayerActivity tvPlayerActivity, TvPagedGridLayout tvPagedGridLayout, int expectedFocusIndex, int childIndex) {
        this.activity = tvPlayerActivity;
        this.grid = tvPagedGridLayout;
        this.expectedFocusIndex = expectedFocusIndex;
        this.childIndex = childIndex;
    }

    @Override
    public final void run() {
        long[] retryDelays = TvPlayerActivity.retryDelaysMs;
        TvPlayerActivity tvPlayerActivity = this.activity;
        // Only focus if the grid and focus index are still the ones this task was posted for
        if (this.grid == tvPlayerActivity.activeGrid() && this.expectedFocusIndex == tvPlayerActivity.focusIndex && this.childIndex < this.grid.getChildCount()) {
            // Because childIndex must be below getChildCount, getChildAt cannot return null if the
            // grid lost children after the task was posted.
            this.grid.getChildAt(this.childIndex).requestFocusFromTouch();
            tvPlayerActivity.updateYoutubePageIndicator();
        }
    }
}
