package tvsupport;

import com.zenritor.tv.TvOwnedCatalogActivity;

import app.tv2.VideoMetadata;

import java.util.Collections;
import java.util.List;

/**
 * Loads the owned catalog off the main thread (kind 1) and hands the items to the activity on the
 * UI thread. A catalog that cannot be read shows as empty.
 */
public final class OwnedCatalogTask implements Runnable {
    public final TvOwnedCatalogActivity activity;
    public final int kind;

    public OwnedCatalogTask(TvOwnedCatalogActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.isLoading = true;
        List<VideoMetadata> items;
        try {
            items = app.tv2.OwnedCatalog.loadCatalog(activity);
        } catch (Exception e) {
            items = Collections.emptyList();
        }
        activity.isLoading = false;
        activity.runOnUiThread(new androidx.activity.j_2(activity, items, 29));
    }
}
