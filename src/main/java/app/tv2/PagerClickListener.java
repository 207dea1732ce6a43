/*
 * Click handler for the TV player that comes in three kinds. Kinds 0 and 1 move focus in a paged
 * grid to a position computed from the activity's lastCenterOffset and the stored index. Kind 2,
 * set by the SettingItem constructor, records the settings focus index, runs the item's action
 * and, for an enabled item, posts a follow-up task 60 ms later.
 */
package app.tv2;

import android.view.View;

import com.zenritor.tv.TvPagedGridLayout;
import com.zenritor.tv.TvPlayerActivity;

public final class PagerClickListener implements View.OnClickListener {
    public final Object target;
    public final TvPlayerActivity activity;
    public final int index;
    public final int kind;
    public PagerClickListener(final TvPlayerActivity activity, final TvPagedGridLayout target, final int index, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0 -> {
                final TvPagedGridLayout grid = (TvPagedGridLayout) target;
                // Position for the page before: with lastCenterOffset 3 and index 4 it is 2 * 4 =
                // 8. The offset is floored at 0, so offset 0 gives position 0.
                activity.focusGridPosition(grid, Math.max(0, activity.lastCenterOffset - 1) * index);
            }
            case 1 -> {
                final TvPagedGridLayout grid = (TvPagedGridLayout) target;
                // Position for the page after: offset 3 and index 4 give 4 * 4 = 16.
                activity.focusGridPosition(grid, (activity.lastCenterOffset + 1) * index);
            }
            default -> {
                final SettingItem item = (SettingItem) target;
                activity.settingsFocusIndex = index;
                item.onSelect.run();
                // enabled is read only after onSelect has run.
                if (item.enabled) activity.mainHandler.postDelayed(new TvPlayerTask2(activity, index, 0), 60L);
            }
        }
    }

    public PagerClickListener(final TvPlayerActivity activity, final int index, final SettingItem target) {
        kind = 2;
        this.activity = activity;
        this.index = index;
        this.target = target;
    }
}
