/*
 * Runnable that defers one no-argument static call on its owner, which must be a
 * DefaultPreloadManager when kind is 0 and a PreCacheHelper otherwise, because the cast in run()
 * throws if owner and kind disagree.
 */
package androidx.media3.exoplayer.source.preload;

public final class d_2 implements Runnable {
    // Selects which owner call run() makes.
    public final int kind;

    public final Object owner;

    public d_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DefaultPreloadManager.h((DefaultPreloadManager) owner);
                break;
            default:
                PreCacheHelper.a((PreCacheHelper) owner);
                break;
        }
    }
}
