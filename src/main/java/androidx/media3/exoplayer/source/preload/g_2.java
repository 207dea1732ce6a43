/*
 * Predicate over DefaultPreloadManager.PreloadStatus values that delegates to one of two static
 * SourcePreloadControl checks chosen by kind. The input is cast without a check, so passing
 * anything other than a PreloadStatus throws ClassCastException.
 */
package androidx.media3.exoplayer.source.preload;

import function.Condition;

public final class g_2 implements Condition {
    // Selects which SourcePreloadControl check apply() uses.
    public final int kind;

    public g_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean apply(Object status) {
        int kind = this.kind;
        DefaultPreloadManager.PreloadStatus preloadStatus =
                (DefaultPreloadManager.PreloadStatus) status;
        switch (kind) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.b(preloadStatus);
            default:
                return DefaultPreloadManager.SourcePreloadControl.c(preloadStatus);
        }
    }
}
