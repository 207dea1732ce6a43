/*
 * Runnable that defers one of two static BasePreloadManager calls until run() executes, handing
 * each the stored manager and media source.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;

public final class b_2 implements Runnable {
    // Selects which BasePreloadManager call run() makes.
    public final int kind;

    public final BasePreloadManager manager;

    public final MediaSource source;

    public b_2(BasePreloadManager manager, MediaSource source, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.source = source;
    }

    @Override
    public final void run() {
        // Kind 0 calls a and any other value calls b, including negative values; both receive the
        // same manager and source.
        switch (kind) {
            case 0:
                BasePreloadManager.a(this.manager, this.source);
                break;
            default:
                BasePreloadManager.b(this.manager, this.source);
                break;
        }
    }
}
