/*
 * Click handler for a settings grid item in TvWebVideoActivity: it runs the item's action,
 * refreshes the overlay and, while the settings dialog is open, rebuilds the menu and puts focus
 * back on the same grid position.
 */
package app.tv2;

import android.view.View;
import android.widget.GridLayout;

import com.zenritor.tv.TvWebVideoActivity;

public final class GridItemClickListener implements View.OnClickListener {
  public final TvWebVideoActivity activity;
  public final GridLayout grid;
  public final Runnable action;

  public GridItemClickListener(TvWebVideoActivity tvWebVideoActivity, GridLayout gridLayout, Runnable runnable) {
    this.activity = tvWebVideoActivity;
    this.grid = gridLayout;
    this.action = runnable;
  }

  @Override
  public final void onClick(View view) {
    // Forces TvWebVideoActivity's static initialization.
    String[] ignored = TvWebVideoActivity.supportedLanguages;
    // Captured before the action and menu refresh so the same position can be refocused
    // afterwards.
    int indexOfChild = this.grid.indexOfChild(view);
    this.action.run();
    this.activity.updateOverlay();
    if (this.activity.settingsDialog != null) {
      final TvWebVideoActivity tvWebVideoActivity = this.activity;
      tvWebVideoActivity.refreshSettingsMenu();
      // Focus is restored only when no other dialog is open and the grid still has a child at that
      // position.
      if (this.activity.dialog == null && indexOfChild < this.grid.getChildCount()) this.grid.getChildAt(indexOfChild).requestFocus();
    }
  }
}
