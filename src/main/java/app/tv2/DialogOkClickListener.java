/*
 * Dialog button handler whose mode picks the action. Mode 0 finishes a TvWebVideoActivity target.
 * Mode 1 stores a subtitle background opacity derived from the chosen item index. Any other mode
 * finishes the activity held by a VideoWebViewClient target. The target's type must match the
 * mode, or the cast fails on click.
 */
package app.tv2;

import android.content.DialogInterface;

import com.zenritor.tv.TvWebVideoActivity;

public final class DialogOkClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    private void finishActivity(DialogInterface dialogInterface, int i) {
        TvWebVideoActivity tvWebVideoActivity = (TvWebVideoActivity) this.target;
        String[] languages = TvWebVideoActivity.supportedLanguages;
        tvWebVideoActivity.finish();
    }

    private void applyChoice(DialogInterface dialogInterface, int i) {
        TvWebVideoActivity tvWebVideoActivity = (TvWebVideoActivity) this.target;
        // Each list entry is a step of 25
        tvWebVideoActivity.preferences.setSubtitleBackgroundOpacity(i * 25);
        // The overlay is redrawn so the new opacity shows at once; for example, item 3 stores 75.
        tvWebVideoActivity.updateOverlay();
    }

    private void finishClientActivity(DialogInterface dialogInterface, int i) {
        VideoWebViewClient videoWebViewClient = (VideoWebViewClient) this.target;
        videoWebViewClient.activity.finish();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                finishActivity(dialogInterface, i);
                return;
            case 1:
                applyChoice(dialogInterface, i);
                return;
            default:
                finishClientActivity(dialogInterface, i);
                return;
        }
    }

    public DialogOkClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
