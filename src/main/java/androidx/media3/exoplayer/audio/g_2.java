/*
 * Runnable that delivers one stored boolean to one of four receivers chosen by the mode. The
 * receivers are an audio EventDispatcher, a DownloadHelper, a PreCacheHelper, and a
 * TvPlayerActivity through onServiceResult. The target is cast only inside run(), so a mode that
 * does not match the target fails there with ClassCastException.
 */
package androidx.media3.exoplayer.audio;

public final class g_2 implements Runnable {

    // Selects which action run() performs.
    public final int m;
    public final Object o;

    /**
     * Here the mode is the first argument, unlike the sibling runnables where it comes last.
     */
    public g_2(int i, Object obj, boolean flag) {
        this.m = i;
        this.o = obj;
        this.n = flag;
    }

    public final boolean n;

    @Override
    public final void run() {
        switch (this.m) {
            case 0: {
                androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher.a((androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher) this.o, this.n);
                break;
            }

            case 1: {
                androidx.media3.exoplayer.offline.DownloadHelper.d((androidx.media3.exoplayer.offline.DownloadHelper) this.o, this.n);
                break;
            }

            case 2: {
                androidx.media3.exoplayer.source.preload.PreCacheHelper.c((androidx.media3.exoplayer.source.preload.PreCacheHelper) this.o, this.n);
                break;
            }

            // Modes 3 and above all reach this branch.
            default: {
                com.zenritor.tv.TvPlayerActivity activity = (com.zenritor.tv.TvPlayerActivity) this.o;
                long[] delays = com.zenritor.tv.TvPlayerActivity.retryDelaysMs;
                activity.onServiceResult(this.n);
                break;
            }
        }
    }
}
