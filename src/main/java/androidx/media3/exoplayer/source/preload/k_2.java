/*
 * Consumer that delivers one DownloadCallback event to a PreCacheHelper.Listener. The stored item
 * is a MediaItem for kind 0 and a PreCacheHelper.Task for any other kind, and accept() casts the
 * item and the listener before handing both, with the callback, to a static DownloadCallback
 * handler.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Consumer;

public final class k_2 implements Consumer {
    // Selects which DownloadCallback handler accept() forwards to.
    public final int kind;

    public final PreCacheHelper.DownloadCallback callback;

    public final Object item;

    public k_2(
            PreCacheHelper.DownloadCallback callback, Object item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final void accept(Object listener) {
        // Because item is typed Object, a kind that does not match the item only surfaces as a
        // ClassCastException when accept() runs, not at construction.
        switch (kind) {
            case 0:
                MediaItem mediaItem = (MediaItem) item;
                PreCacheHelper.Listener registeredListener =
                        (PreCacheHelper.Listener) listener;
                PreCacheHelper.DownloadCallback.a(callback, mediaItem, registeredListener);
                break;
            default:
                PreCacheHelper.Task task = (PreCacheHelper.Task) item;
                registeredListener = (PreCacheHelper.Listener) listener;
                PreCacheHelper.DownloadCallback.e(callback, task, registeredListener);
                break;
        }
    }
}
