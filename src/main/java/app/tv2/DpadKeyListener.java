/*
 * Key listener with two behaviours picked by mode. Mode 0 sends D-pad down from a dialog to its
 * current tab view; any other mode turns D-pad left and right into 10-second seeks in the
 * TvWebVideoActivity player.
 */
package app.tv2;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.zenritor.tv.TvWebVideoActivity;

public final class DpadKeyListener implements View.OnKeyListener {
  public final int mode;
  public final Object target;

  public DpadKeyListener(int i, Object obj) {
    this.mode = i;
    this.target = obj;
  }

  @Override
  public final boolean onKey(View view, int i, KeyEvent keyEvent) {
    switch (mode) {
      case 0:
        {
          final Dialog dialog = (Dialog) this.target;
          if (i == 20) {
            // Both key down and key up are consumed, but only key down moves focus, so one press
            // moves once.
            if (keyEvent.getAction() == 0) {
              View tabView = TvSettingsHelper.currentTabView(dialog);
              tabView.requestFocus();
              return true;
            }
            return true;
          }
          return false;
        }
      default:
        {
          // Forces TvWebVideoActivity's static initialization.
          String[] ignored = TvWebVideoActivity.supportedLanguages;
          TvWebVideoActivity tvWebVideoActivity = (TvWebVideoActivity) this.target;
          if (i != 21 && i != 22) return false;
          if (keyEvent.getAction() == 0) {
            // The target is clamped to 0..duration: at time 5, left gives -5 and clamps to 0; at
            // time 95 of 100, right gives 105 and clamps to 100.
            double seekTo = Math.max(0.0, Math.min(tvWebVideoActivity.playerState.optDouble("duration"), tvWebVideoActivity.playerState.optDouble("time") + (i == 22 ? 10 : -10)));
            tvWebVideoActivity.sendCommand("seek", String.valueOf(seekTo));
            return true;
          } else return true;
        }
    }
  }
}
