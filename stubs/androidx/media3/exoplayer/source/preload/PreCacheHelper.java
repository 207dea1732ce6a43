// Stand-in for media3's PreCacheHelper: downloads ahead into a cache; its callbacks tell the listener.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Consumer;

import java.io.IOException;

public final class PreCacheHelper {
    public final MediaItem mediaItem;
    public final Listener listener;
    public boolean released;
    public boolean removeCachedContent;

    public PreCacheHelper(MediaItem mediaItem, Listener listener) {
        this.mediaItem = mediaItem;
        this.listener = listener;
    }

    /** Releases the helper on its thread. */
    public static void a(PreCacheHelper helper) {
        helper.released = true;
    }

    public static void b(PreCacheHelper helper, long contentLength, long bytesDownloaded) {
        float percent = contentLength > 0 ? bytesDownloaded * 100f / contentLength : -1f;
        helper.listener.onPrecacheProgressChanged(helper.mediaItem, contentLength, bytesDownloaded, percent);
    }

    /** Stops, and drops what was cached when asked to. */
    public static void c(PreCacheHelper helper, boolean removeCachedContent) {
        // This only stores the flag and marks the helper released; nothing is removed from any
        // cache. Media3's helper deletes the cached content when it is released with this flag
        // set.
        helper.removeCachedContent = removeCachedContent;
        helper.released = true;
    }

    public interface Listener {
        default void onPrepared(MediaItem originalMediaItem, MediaItem updatedMediaItem) {
        }

        default void onPrecacheProgressChanged(MediaItem mediaItem, long contentLength, long bytesDownloaded, float percentDownloaded) {
        }

        default void onPrecacheCompleted(MediaItem mediaItem) {
        }

        default void onPrepareError(MediaItem mediaItem, IOException error) {
        }

        default void onDownloadError(MediaItem mediaItem, IOException error) {
        }
    }

    /** One download into the cache. */
    public static final class Task {
        public boolean started;
        public boolean canceled;
    }

    /** Hands a download's events to the helper's listener while the helper is not released. */
    public static final class DownloadCallback {
        public final PreCacheHelper helper;

        public DownloadCallback(PreCacheHelper helper) {
            this.helper = helper;
        }

        public static void a(DownloadCallback cb, MediaItem updatedMediaItem, Listener listener) {
            listener.onPrepared(cb.helper.mediaItem, updatedMediaItem);
        }

        public static void b(DownloadCallback cb, Consumer<Listener> event) {
            if (!cb.helper.released && cb.helper.listener != null) {
                event.accept(cb.helper.listener);
            }
        }

        public static void c(DownloadCallback cb, IOException error, Listener listener) {
            listener.onPrepareError(cb.helper.mediaItem, error);
        }

        public static void d(DownloadCallback cb, Task task) {
            task.started = !cb.helper.released;
        }

        public static void e(DownloadCallback cb, Task task, Listener listener) {
            listener.onPrecacheCompleted(cb.helper.mediaItem);
        }

        public static void f(DownloadCallback cb, IOException error, Listener listener) {
            listener.onDownloadError(cb.helper.mediaItem, error);
        }

        public static void g(DownloadCallback cb, Task task) {
            task.canceled = true;
        }
    }
}
