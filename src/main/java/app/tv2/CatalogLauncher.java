package app.tv2;

import android.content.Intent;
import android.net.Uri;

import com.zenritor.tv.TvOwnedCatalogActivity;
import com.zenritor.tv.TvPlayerActivity;

/**
 * Builds the player intent for an owned catalog video.
 */
public final class CatalogLauncher {
    private CatalogLauncher() {
    }

    /**
     * A VIEW intent for the player with the video's URL and type, its title and its catalog id,
     * which the player checks against the catalog. An entry without a media URL throws.
     */
    public static Intent createIntent(TvOwnedCatalogActivity activity, VideoMetadata entry) {
        if (entry.mediaUrl == null || entry.mediaUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("no media url for " + entry.videoId);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(activity, TvPlayerActivity.class);
        intent.setDataAndType(Uri.parse(entry.mediaUrl.trim()), entry.mediaMimeType);
        intent.putExtra("title", entry.title);
        intent.putExtra("dualsub_owned_catalog_id", entry.videoId);
        intent.putExtra("com.zenritor.tv.extra.RETURN_TO_LANDING", true);
        return intent;
    }
}
