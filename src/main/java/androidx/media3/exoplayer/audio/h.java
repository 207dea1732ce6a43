/*
 * Runnable that forwards a name and two longs to a static EventDispatcher method. It uses the
 * audio dispatcher in mode 0 and the video dispatcher in any other mode, passing the values in the
 * order name, timeMs, durationMs.
 */
package androidx.media3.exoplayer.audio;

public final class h implements Runnable {

    // Selects which dispatcher run() notifies.
    public final int m;
    /**
     * Held as Object so one class can serve both dispatcher types; it is cast inside run().
     */
    public final Object q;

    public final String n;
    public final long o;
    public final long p;

    public h(Object target, String name, long timeMs, long durationMs, int i) {
        this.m = i;
        this.q = target;
        this.n = name;
        this.o = timeMs;
        this.p = durationMs;
    }

    @Override
    public final void run() {
        switch (this.m) {
            case 0:
                AudioRendererEventListener.EventDispatcher.l((androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher) this.q, this.n, this.o, this.p);
                return;
            default:
                androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher.a((androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher) this.q, this.n, this.o, this.p);
                return;
        }
    }
}
