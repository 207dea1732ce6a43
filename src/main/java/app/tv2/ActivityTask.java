package app.tv2;

import android.widget.Toast;

import com.zenritor.R;
import com.zenritor.tv.TvOwnedCatalogActivity;

/**
 * Kind 0 tells the viewer that the chosen catalog video cannot be opened.
 */
public final class ActivityTask implements Runnable {
    public final TvOwnedCatalogActivity activity;
    public final int kind;

    public ActivityTask(TvOwnedCatalogActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.owned_source_unavailable, Toast.LENGTH_LONG).show();
    }
}
