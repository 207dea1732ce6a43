/*
 * Runnable that defers one of two owner calls. For kind 0 it gives a DownloadCallback the stored
 * Consumer, and for other kinds it gives a PreloadMediaSource the stored Timeline. Both owner and
 * value are typed Object and are cast only inside run().
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.Timeline;
import androidx.media3.common.util.Consumer;

public final class l_2 implements Runnable {
    // Selects which owner call run() makes.
    public final int kind;

    public final Object owner;

    public final Object value;

    public l_2(Object owner, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PreCacheHelper.DownloadCallback.b(
                        (PreCacheHelper.DownloadCallback) owner,
                        (Consumer) value);
                break;
            default:
                PreloadMediaSource.f((PreloadMediaSource) owner, (Timeline) value);
                break;
        }
    }
}
