/*
 * On focus gain, records this cell's index both in a shared one-element array and in the
 * activity's settingsFocusIndex, then posts a task built from the view, grid and scroll view;
 * focus loss does nothing.
 */
package app.tv2;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

public final class ScrollToFocusListener implements View.OnFocusChangeListener {
  /**
   * One-element array shared with the code that built the listeners, so it can read the last
   * focused index.
   */
  public final int[] focusedIndex;
  public final int index;
  public final TvIndexSetter holder;
  public final GridLayout grid;
  public final ScrollView scrollView;

  public ScrollToFocusListener(int[] iArr, int i, TvIndexSetter playerHolder, GridLayout gridLayout, ScrollView scrollView) {
    this.focusedIndex = iArr;
    this.index = i;
    this.holder = playerHolder;
    this.grid = gridLayout;
    this.scrollView = scrollView;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (!hasFocus) {
      return;
    }
    this.focusedIndex[0] = this.index;
    this.holder.activity.settingsFocusIndex = this.index;
    view.post(new androidx.emoji2.text.m_2(view, this.grid, this.scrollView, 16));
  }
}
