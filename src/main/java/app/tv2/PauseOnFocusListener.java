/*
 * Pauses the web video whenever the view it is attached to gains focus, by sending a pause command
 * with no argument to TvWebVideoActivity; losing focus does nothing.
 */
package app.tv2;

import android.view.View;

import com.zenritor.tv.TvWebVideoActivity;

public final class PauseOnFocusListener implements View.OnFocusChangeListener {
  public final TvWebVideoActivity activity;

  public PauseOnFocusListener(TvWebVideoActivity tvWebVideoActivity) {
    this.activity = tvWebVideoActivity;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // Forces TvWebVideoActivity's static initialization.
    String[] ignored = TvWebVideoActivity.supportedLanguages;
    if (hasFocus) this.activity.sendCommand("pause", null);
  }
}
