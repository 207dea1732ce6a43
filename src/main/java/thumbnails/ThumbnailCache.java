package thumbnails;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;

import androidx.media3.ui.PlayerView;

import app.tv2.FrameCopyListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of played media for the recent-playback cards: a frame of the player is copied from
 * the window, scaled and stored as a JPEG file per history key; cards decode those files.
 */
public final class ThumbnailCache {
    // Frames are stored at most this wide; a copy that fails is tried again up to MAX_ATTEMPTS times.
    public static final int WIDTH = 480;
    public static final int MAX_ATTEMPTS = 3;
    public static final long RETRY_DELAY_MS = 1500L;

    public final Activity activity;
    public final File directory;
    // Disk work (saving and decoding) runs here, one task at a time.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Captures are posted and their results delivered on the main thread.
    public final Handler workHandler = new Handler(Looper.getMainLooper());
    // Keys with a capture under way, so each key is captured once.
    public final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());

    public ThumbnailCache(Activity activity) {
        this.activity = activity;
        this.directory = new File(activity.getCacheDir(), "thumbnails");
    }

    /** The thumbnail file of a history key (it may not exist yet). */
    public final File thumbnailFile(String key) {
        directory.mkdirs();
        return new File(directory, key + ".jpg");
    }

    /**
     * Copies the player's area of the window into a bitmap; FrameCopyListener saves it or calls
     * back here on failure, which retries later until MAX_ATTEMPTS copies have been tried.
     */
    public final void captureFrame(PlayerView playerView, String key, int attempt) {
        if (attempt >= MAX_ATTEMPTS || activity.isFinishing() || activity.isDestroyed()) {
            pendingKeys.remove(key);
            return;
        }
        int width = playerView.getWidth();
        int height = playerView.getHeight();
        if (width <= 0 || height <= 0 || !playerView.isAttachedToWindow()) {
            workHandler.postDelayed(() -> captureFrame(playerView, key, attempt + 1), RETRY_DELAY_MS);
            return;
        }
        int[] location = new int[2];
        playerView.getLocationInWindow(location);
        Rect area = new Rect(location[0], location[1], location[0] + width, location[1] + height);
        int scaledHeight = Math.max(1, height * Math.min(WIDTH, width) / width);
        Bitmap frame = Bitmap.createBitmap(Math.min(WIDTH, width), scaledHeight, Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), area, frame,
                new FrameCopyListener(this, key, frame, playerView, attempt + 1), workHandler);
    }
}
