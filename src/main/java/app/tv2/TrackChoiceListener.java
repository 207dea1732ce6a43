/*
 * Handles a choice in a track list dialog: it selects the chosen track on the activity, then
 * dismisses the dialog and calls showControls(false).
 */
package app.tv2;

import android.content.DialogInterface;

import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;

public final class TrackChoiceListener implements DialogInterface.OnClickListener {
  public final TvPlayerActivity activity;
  public final int trackType;
  public final ArrayList<SubtitleTrack2> tracks;

  public TrackChoiceListener(TvPlayerActivity tvPlayerActivity, int i, ArrayList<SubtitleTrack2> arrayList) {
    this.activity = tvPlayerActivity;
    this.trackType = i;
    this.tracks = arrayList;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    TvPlayerActivity tvPlayerActivity2 = this.activity;
    // Forces TvPlayerActivity's static initialization.
    long[] ignored = TvPlayerActivity.retryDelaysMs;
    // For track type 3 the first entry resets playback instead of picking a track.
    if (this.trackType == 3 && i == 0) {
      tvPlayerActivity2.resetPlayback();
    } else {
      if (this.trackType == 3) {
        // Type 3 lists have an extra first row, so list position 2 maps to tracks index 1.
        i--;
      }
      // An out-of-range position selects nothing, but the dialog is still dismissed.
      if (i >= 0 && i < this.tracks.size()) {
        SubtitleTrack2 subtitleTrack2 = this.tracks.get(i);
        tvPlayerActivity2.selectTrack(subtitleTrack2, this.trackType, false);
      }
    }
    dialogInterface.dismiss();
    tvPlayerActivity2.showControls(false);
  }
}
