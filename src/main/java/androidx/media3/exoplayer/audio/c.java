/*
 * Runnable that passes a stored target and a long to a static method. The target is cast to an
 * audio EventDispatcher in mode 0, or to a PreloadMediaSource otherwise.
 */
package androidx.media3.exoplayer.audio;

public final class c implements Runnable {

    // Selects which target run() notifies.
    public final int m;
    public final Object o;

    public final long n;

    /**
     * The mode is the last argument; a target whose type does not suit the mode fails with
     * ClassCastException only when run() executes.
     */
    public c(Object obj, long time, int i) {
        this.m = i;
        this.o = obj;
        this.n = time;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 0:
                AudioRendererEventListener.EventDispatcher.e((androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher) this.o, this.n);
                return;
            default:
                androidx.media3.exoplayer.source.preload.PreloadMediaSource.e((androidx.media3.exoplayer.source.preload.PreloadMediaSource) this.o, this.n);
                return;
        }
    }
}
