package androidx.media3.exoplayer.hls;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tv2.ChannelItem;
import app.tv2.HistoryEntry;
import app.tv2.ResultCallback;
import app.tv2.TranslationSegment;
import app.tv2.VideoMetadata;
import app.tv2.VttParser;

import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback with three Object payloads; m picks the case. Kinds 8, 9, 12, 13 and 14 put a loaded
 * artwork bitmap on a card; 10 is the result of removing a recent playback; 11 receives a
 * translation subtitle file; 4 is the transport's task for one event.
 */
public final class a_2 implements ResultCallback, Runnable {

    // Selects which action the callbacks perform.
    public final int m;
    public final Object n;
    public final Object o;
    public final Object p;

    public a_2(Object obj, Object obj2, Object obj3, int i) {
        this.m = i;
        this.n = obj;
        this.o = obj2;
        this.p = obj3;
    }

    /** Artwork arrived (null when it could not be loaded). */
    public final void d(Bitmap bitmap) {
        switch (this.m) {
            case 8: {
                // The thumbnail keeps its icon unless it is still tagged with this item.
                ImageView thumb = (ImageView) this.p;
                if (bitmap != null && ((VideoMetadata) this.o).videoId.equals(thumb.getTag())) {
                    thumb.setImageBitmap(bitmap);
                }
                return;
            }
            case 9:
                showArtwork(((TranslationSegment) this.n).text, (ImageView) this.o, (View) this.p, bitmap);
                return;
            case 12:
                showArtwork((String) this.n, (ImageView) this.o, (View) this.p, bitmap);
                return;
            case 13:
                showArtwork(((ChannelItem) this.n).channelId, (ImageView) this.o, (TextView) this.p, bitmap);
                return;
            case 14:
                showArtwork(((HistoryEntry) this.n).historyKey, (ImageView) this.o, (View) this.p, bitmap);
                return;
            default:
                return;
        }
    }

    /** Same as d: the cached-thumbnail path calls it under this name. */
    public final void a(Bitmap bitmap) {
        d(bitmap);
    }

    /**
     * Shows the bitmap only while the artwork view is still tagged with key, since cards are
     * rebuilt while loads run; the placeholder is hidden once artwork shows.
     */
    private static void showArtwork(String key, ImageView artwork, View placeholder, Bitmap bitmap) {
        if (bitmap == null || key == null || !key.equals(artwork.getTag())) {
            return;
        }
        artwork.setImageBitmap(bitmap);
        artwork.setVisibility(View.VISIBLE);
        placeholder.setVisibility(View.GONE);
    }

    /** Kind 10: the server's answer to removing the recent playback o (the word) from the list. */
    @Override
    public final void handleResult(String error, Object response) {
        if (this.m != 10) {
            return;
        }
        TvPlayerActivity activity = (TvPlayerActivity) this.n;
        ArrayList previous = (ArrayList) this.o;
        String key = (String) this.p;
        activity.recentPlaybacks.clear();
        if (error != null || !(response instanceof List)) {
            // The removal failed: the list shown before the request comes back.
            Log.w("DualSubTvPlayer", "recent_playback_remove_failed key=" + key + " error=" + error);
            activity.recentPlaybacks.addAll(previous);
        } else {
            activity.recentPlaybacks.addAll((List) response);
        }
        activity.refreshHistoryRow();
    }

    /** Kind 11: the translation subtitle for media cacheKey (n's o) was fetched and parsed, or failed. */
    public final void c(VttParser parsed, String error) {
        if (this.m != 11) {
            return;
        }
        TvPlayerActivity activity = (TvPlayerActivity) this.n;
        String cacheKey = (String) this.o;
        // A result for media that is no longer playing is dropped.
        if (activity.currentMedia == null || !cacheKey.equals(activity.currentMedia.cacheKey)) {
            return;
        }
        if (parsed == null) {
            Log.w("DualSubTvPlayer", "sidecar_translation_failed error=" + error);
            return;
        }
        activity.sidecarTranslations = parsed;
    }

    /**
     * Kind 4 is the transport's guarded store-and-schedule step for one event (n scheduler, o job,
     * p event). The transport stand-in sends nothing and keeps no event store, so there is nothing
     * to store here.
     */
    @Override
    public final void run() {
    }
}
