/*
 * Lets one event class deliver two kinds of preload-manager notification. invoke() casts the
 * stored payload and the given listener to the types that the chosen static BasePreloadManager
 * helper expects, then passes both to it.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.source.MediaSource;

public final class a_2 implements ListenerSet.Event {
    // Selects which BasePreloadManager callback invoke() forwards to.
    public final int kind;

    public final Object payload;

    public a_2(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void invoke(Object listener) {
        // Kind 0 treats payload as a MediaSource and every other value treats it as a
        // PreloadException, so a kind that does not match the payload fails with
        // ClassCastException when the event fires.
        switch (kind) {
            case 0:
                BasePreloadManager.e(
                        (MediaSource) payload, (PreloadManagerListener) listener);
                break;
            default:
                BasePreloadManager.d(
                        (PreloadException) payload, (PreloadManagerListener) listener);
                break;
        }
    }
}
