// Stand-in for media3's BasePreloadManager: the sources being preloaded and the listeners told about them.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BasePreloadManager {
    protected final Set<MediaSource> preloading = new LinkedHashSet<>();
    protected final List<PreloadManagerListener> listeners = new ArrayList<>();

    /** The source has preloaded: it leaves the set and every listener hears of it. */
    public static void a(BasePreloadManager manager, MediaSource source) {
        if (manager.preloading.remove(source)) {
            for (PreloadManagerListener listener : manager.listeners) {
                e(source, listener);
            }
        }
    }

    /** The source is dropped without being reported. */
    public static void b(BasePreloadManager manager, MediaSource source) {
        manager.preloading.remove(source);
    }

    public static void d(PreloadException error, PreloadManagerListener listener) {
        listener.onError(error);
    }

    public static void e(MediaSource source, PreloadManagerListener listener) {
        listener.onCompleted(source);
    }
}
