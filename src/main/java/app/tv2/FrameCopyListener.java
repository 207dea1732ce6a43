package app.tv2;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import androidx.media3.ui.PlayerView;

import java.util.concurrent.ExecutorService;

import thumbnails.ThumbnailCache;

/**
 * Handles the result of a {@link PixelCopy} request: a copied frame is handed to the
 * owner's executor; on failure the bitmap is recycled and the owner is asked to capture again.
 */
public final class FrameCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final ThumbnailCache owner;
    public final String sourceKey;
    public final int attempt;
    public final Bitmap frame;
    public final PlayerView playerView;

    public FrameCopyListener(ThumbnailCache owner, String sourceKey, Bitmap frame, PlayerView playerView, int attempt) {
        this.owner = owner;
        this.sourceKey = sourceKey;
        this.frame = frame;
        this.playerView = playerView;
        this.attempt = attempt;
    }

    @Override
    public void onPixelCopyFinished(int result) {
        ThumbnailCache item =owner;
        String target = sourceKey;
        Bitmap frameBitmap =frame;
        // On success, the bitmap passes to the executor task and must not be touched here.
        if (result == PixelCopy.SUCCESS) {
            ((ExecutorService) item.executor).execute(new androidx.emoji2.text.m_2(item, target, frameBitmap, 12));
        } else {
            // On failure, the bitmap is recycled before the new capture, so it must not be used
            // after this call. The same attempt value is passed on unchanged.
            frameBitmap.recycle();
            item.captureFrame(playerView, target, attempt);
        }
    }
}
