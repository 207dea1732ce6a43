/*
 * Moves D-pad focus between cells of a GridLayout filled in rows of the given column count,
 * starting from the cell index this listener was built for.
 */
package app.tv2;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;

public final class GridKeyNavigator implements View.OnKeyListener {
  public final int index;
  public final int columns;
  public final GridLayout grid;
  public final Dialog dialog;

  public GridKeyNavigator(int i, int i2, GridLayout gridLayout, Dialog dialog) {
    this.index = i;
    this.columns = i2;
    this.grid = gridLayout;
    this.dialog = dialog;
  }

  @Override
  public final boolean onKey(View view, int i, KeyEvent keyEvent) {
    int currentIndex = this.index;
    final int columns = this.columns;
    switch (i) {
      // Up subtracts one row; a negative result sends focus back to the dialog's tab row below.
      case 19:
            currentIndex -= columns;
        break;
      case 20:
        // Down moves only when a next row exists and lands on the last child if that row is short:
        // with 3 columns and 5 children, index 1 sees row start 3 < 5 and moves to min(4, 4) = 4.
        if ((currentIndex / columns + 1) * columns < this.grid.getChildCount())
        {
            currentIndex = Math.min(currentIndex + columns, this.grid.getChildCount() - 1);
        }
        break;
      case 21:
        if (currentIndex % columns > 0) {
            --currentIndex;
        }
        break;
      case 22:
        // Right stops at the last column and at the last child.
        if (currentIndex % columns >= columns - 1) break;
        if (currentIndex + 1 < this.grid.getChildCount()) ++currentIndex;
        break;
      default:
        return false;
    }
    // Key up is consumed as well, so the release paired with a handled press reaches no other
    // handler.
    if (keyEvent.getAction() == 0) {
      // Moving up past the first row returns focus to the tab row.
      if (currentIndex < 0) {
        View tabView = TvSettingsHelper.currentTabView(this.dialog);
        tabView.requestFocus();
        return true;
      }
      this.grid.getChildAt(currentIndex).requestFocus();
    }

    return true;
  }
}
