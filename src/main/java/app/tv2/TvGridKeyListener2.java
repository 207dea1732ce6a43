/*
 * Key listener for a paged grid that reacts only to D-pad up on key down. It moves focus to a
 * position derived from the current page and the column count; every other key or action is left
 * to default handling.
 */
package app.tv2;

import android.view.KeyEvent;
import android.view.View;

import com.zenritor.tv.TvPagedGridLayout;
import com.zenritor.tv.TvPlayerActivity;

public final class TvGridKeyListener2 implements View.OnKeyListener {
    public final TvPlayerActivity activity;
    public final TvPagedGridLayout grid;
    public final int columns;
    public TvGridKeyListener2(final TvPlayerActivity activity, final TvPagedGridLayout grid, final int columns) {
        this.activity = activity;
        this.grid = grid;
        this.columns = columns;
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_UP) return false;
        // With offset 2 and 5 columns the position is 2*5+5-4 = 11, capped at the last child, so a
        // grid of 8 children focuses index 7.
        activity.focusGridPosition(grid, Math.min(activity.lastCenterOffset * columns + columns - 4,
                grid.getChildCount() - 1));
        return true;
    }
}
