/*
 * Consumer that reports one download error to a PreCacheHelper.Listener. accept() receives one
 * listener per call and passes it, together with the stored callback and IOException, to one of
 * two static DownloadCallback handlers chosen by kind.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.Consumer;

import java.io.IOException;

public final class j_2 implements Consumer {
    // Selects which DownloadCallback error handler accept() forwards to.
    public final int kind;

    public final PreCacheHelper.DownloadCallback callback;

    public final IOException error;

    public j_2(
            PreCacheHelper.DownloadCallback callback, IOException error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void accept(Object listener) {
        // Kind 0 forwards to c and any other kind forwards to f. The error is passed through
        // unchanged, so a null error reaches the handler as null.
        switch (kind) {
            case 0:
                IOException error = this.error;
                PreCacheHelper.Listener registeredListener =
                        (PreCacheHelper.Listener) listener;
                PreCacheHelper.DownloadCallback.c(callback, error, registeredListener);
                break;
            default:
                // The default branch reuses the locals declared under case 0, which Java allows
                // because all cases share one scope. They must be assigned here before use, since
                // case 0's assignments do not run on this path.
                error = this.error;
                registeredListener = (PreCacheHelper.Listener) listener;
                PreCacheHelper.DownloadCallback.f(
                        callback, error, registeredListener);
                break;
        }
    }
}
