/*
 * Click handler for a settings tab that stores its tag value on the held view, marks only the
 * clicked tab of the three as selected, runs the selection callback, and then focuses the first
 * cell of the settings grid.
 */
package app.tv2;

import android.app.Dialog;
import android.view.View;
import android.widget.GridLayout;

import com.zenritor.R;

public final class DialogOptionClickListener implements View.OnClickListener {
    public final View view;
    public final int tagValue;
    public final Dialog dialog;
    public final Runnable onSelected;
    public DialogOptionClickListener(final View view, final int tagValue, final Dialog dialog, final Runnable onSelected) {
        this.view = view;
        this.tagValue = tagValue;
        this.dialog = dialog;
        this.onSelected = onSelected;
    }

    @Override
    public final void onClick(final View view) {
        this.view.setTag(tagValue);
        for (int i = 0; i < 3; i++) {
            final int id = TvSettingsHelper.tabIds[i];
            dialog.findViewById(id).setSelected(id == view.getId());
        }
        onSelected.run();
        GridLayout grid = dialog.findViewById(R.id.settings_grid);
        // Focus moves only after onSelected has run, so it lands on whatever the grid holds by
        // then; an empty grid leaves focus where it was.
        if (grid.getChildCount() > 0) grid.getChildAt(0).requestFocus();
    }
}
