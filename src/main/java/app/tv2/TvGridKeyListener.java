/*
 * Moves D-pad focus between cells of a paged grid. From the listener's cell index, it works out
 * the page's first index, the cell's position on the page, and its position within a row of four.
 * Up and down move by one row and leave the grid at the page edges; left and right move by one
 * cell and cross into the neighbouring page at row ends. Any of the four keys then refreshes the
 * activity's page indicator and consumes the event; other keys and non-down actions pass through.
 */
package app.tv2;

import android.view.KeyEvent;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPagedGridLayout;
import com.zenritor.tv.TvPlayerActivity;

/**
 * Moves D-pad focus between the cells of a paged grid in {@link TvPlayerActivity}.
 * Cells are laid out four per row; {@code columns} is the number of cells on one page.
 */
public final class TvGridKeyListener implements View.OnKeyListener {

    public final TvPlayerActivity activity;
    public final int index;
    /**
     * When true, leaving the top row focuses activity.getFocusedButton(); when false,
     * fallbackView.
     */
    public final int columns; public final boolean useFallbackFocus;
    public final View fallbackView;
    public final TvPagedGridLayout grid;

    public TvGridKeyListener(TvPlayerActivity activity, int index, int columns, boolean useFallbackFocus, View fallbackView, TvPagedGridLayout grid) {
        this.activity = activity;
        this.index = index;
        this.columns = columns; this.useFallbackFocus = useFallbackFocus;
        this.fallbackView = fallbackView;
        this.grid = grid;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int targetPos;
            final int index = this.index;
            // Example: columns 8, index 13 gives column 5, rowGroup 1, rowStart 8.
            int column = index % columns;
            int rowGroup = column % 4;
            int rowStart = index / columns * columns;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Columns 0 to 3 form the page's top row, so focus leaves the grid instead of
                // moving up.
                if (column < 4) {
                    (useFallbackFocus ? activity.getFocusedButton() : fallbackView).requestFocus();
                } else {
                    activity.focusGridPosition(grid, index - 4);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int rowIndex = column / 4;
                // The grid with id landing_youtube_channel_list has three rows per page, others
                // two.
                int rowsInPage = grid.getId() != R.id.landing_youtube_channel_list ? 2 : 3;
                if (rowIndex < rowsInPage - 1) {
                    // Capped at the page's last cell and the last item: columns 8, index 10, 12
                    // items gives min(14, 15, 11) = 11.
                    activity.focusGridPosition(grid, Math.min(index + 4, Math.min(rowStart + columns - 1, activity.gridItemCount(grid) - 1)));
                } else {
                    // Below the last row, the next-page button is chosen when a later page has
                    // items, else the previous-page button; a disabled button does not take focus.
                    View focusableButton = activity.findViewById(rowStart + columns < activity.gridItemCount(grid) ? R.id.landing_youtube_next : R.id.landing_youtube_previous);
                    if (focusableButton.isEnabled()) {
                        focusableButton.requestFocus();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (rowGroup < 3) {
                    targetPos = index + 1;
                } else {
                    // Jumps to the start of the same row on the next page: columns 8, index 7
                    // gives 0 + 8 + 4 = 12.
                    targetPos = rowStart + columns + column / 4 * 4;
                }
                // When a following page exists the target is capped at the last item, e.g. 10
                // items turns 12 into 9.
                if (rowGroup == 3 && rowStart + columns < activity.gridItemCount(grid)) targetPos = Math.min(targetPos, activity.gridItemCount(grid) - 1); activity.focusGridPosition(grid, targetPos);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (rowGroup > 0) {
                    targetPos = index - 1;
                } else {
                    // Jumps to the end of the same row on the previous page: columns 8, index 12
                    // gives 4 + 0 + 3 = 7.
                    targetPos = column / 4 * 4 + (rowStart - columns) + 3;
                }
                activity.focusGridPosition(grid, targetPos);
            } else {
                return false;
            }
            // Runs after each handled key, before the event is reported as consumed.
            activity.updateYoutubePageIndicator();
            return true;
        }
        return false;
    }
}
