package androidx.emoji2.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.media3.ui.PlayerView;

import app.translate.holder.SwitchableHolder;
import app.tv2.Analytics;
import app.tv2.ApiClient;
import app.tv2.JsonOperation;
import app.tv2.PlaybackMetrics2;
import app.tv2.ResultCallback;
import app.tv2.TvMenuAction;
import app.tv2.VttParser;

import com.zenritor.tv.TvPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import thumbnails.ThumbnailCache;

/**
 * Deferred action with three Object payloads; each case casts n, o and p to its own types, so
 * payloads must match the chosen m.
 */
public final class m_2 implements Runnable {

    // Selects which action run() performs.
    public final int m;
    public final Object n;
    public final Object o;
    public final Object p;

    public m_2(Object obj, Object obj2, Object obj3, int i) {
        this.m = i;
        this.n = obj;
        this.o = obj2;
        this.p = obj3;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 8: {
                // Runs the request on the holder's worker and answers on its main-thread handler:
                // the result, or the error code with a null result.
                SwitchableHolder holder = (SwitchableHolder) this.n;
                JsonOperation operation = (JsonOperation) this.o;
                ResultCallback callback = (ResultCallback) this.p;
                Handler mainHandler = (Handler) holder.second;
                Object result;
                try {
                    result = operation.run();
                } catch (Exception e) {
                    String error = ApiClient.errorCode(e);
                    mainHandler.post(() -> callback.handleResult(error, null));
                    return;
                }
                mainHandler.post(() -> callback.handleResult(null, result));
                return;
            }
            case 9:
                // The parsed translation subtitle (or the error code) reaches its callback.
                ((androidx.media3.exoplayer.hls.a_2) this.n).c((VttParser) this.o, (String) this.p);
                return;
            case 10:
                ((ThumbnailCache) this.n).captureFrame((PlayerView) this.o, (String) this.p, 0);
                return;
            case 11: {
                // Decodes a cached thumbnail file off the main thread and hands it to the card.
                ThumbnailCache cache = (ThumbnailCache) this.n;
                File file = (File) this.o;
                androidx.media3.exoplayer.hls.a_2 target = (androidx.media3.exoplayer.hls.a_2) this.p;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                cache.workHandler.post(() -> target.a(bitmap));
                return;
            }
            case 12: {
                // Writes a captured frame as the key's thumbnail, then frees the frame and the key.
                ThumbnailCache cache = (ThumbnailCache) this.n;
                String key = (String) this.o;
                Bitmap frame = (Bitmap) this.p;
                File file = cache.thumbnailFile(key);
                File partial = new File(file.getPath() + ".tmp");
                boolean saved = false;
                try (OutputStream out = new FileOutputStream(partial)) {
                    saved = frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (Exception e) {
                    saved = false;
                    Log.w("DualSubTvPlayer", "thumbnail_save_failed key=" + key, e);
                }
                // Renamed only when complete, so a half-written file is never read as a thumbnail.
                if (!saved || !partial.renameTo(file)) {
                    partial.delete();
                }
                frame.recycle();
                cache.pendingKeys.remove(key);
                return;
            }
            case 13: {
                // The chosen catalog item goes back to the player that asked for it, or opens one.
                Activity activity = (Activity) this.n;
                Intent intent = (Intent) this.p;
                if (activity.getCallingActivity() != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.startActivity(intent);
                }
                activity.finish();
                return;
            }
            case 14: {
                // 12 s after an open with no first frame: report it and start recovery.
                PlaybackMetrics2 metrics = (PlaybackMetrics2) this.n;
                Analytics analytics = (Analytics) this.o;
                TvMenuAction onTimeout = (TvMenuAction) this.p;
                if (metrics.isPlaying) {
                    return;
                }
                analytics.logEvent("tv_first_frame_timeout", metrics.buildEventParams("timeout_ms", 12000));
                onTimeout.run();
                return;
            }
            case 15: {
                TvPlayerActivity activity = (TvPlayerActivity) this.n;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.startDemoPlayback((String) this.o, (String) this.p);
                }
                return;
            }
            case 16: {
                // Scrolls the settings grid's scroll view just enough to show the focused cell.
                View view = (View) this.n;
                GridLayout grid = (GridLayout) this.o;
                ScrollView scrollView = (ScrollView) this.p;
                int top = grid.getTop() + view.getTop();
                int bottom = grid.getTop() + view.getBottom();
                int scrollY = scrollView.getScrollY();
                int height = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
                if (top < scrollY) {
                    scrollView.smoothScrollTo(0, top);
                } else if (bottom > scrollY + height) {
                    scrollView.smoothScrollTo(0, bottom - height);
                }
                return;
            }
            default:
                return;
        }
    }
}
