package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.zenritor.tv.TvPlayerActivity;
import com.zenritor.tv.TvWebVideoActivity;

/**
 * The app's Back handling (app code under a library package name): kind 1 the player screen,
 * kind 2 the web video screen.
 */
public final class b0_2 extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public b0_2(Object activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 1) {
            // During playback Back first asks whether to leave it; without media it goes back at once.
            ((TvPlayerActivity) activity).showExitDialog();
        } else {
            ((TvWebVideoActivity) activity).handleBack();
        }
    }
}
