/*
 * Runnable that passes a stored audio EventDispatcher and DecoderCounters to one of two static
 * EventDispatcher methods. The mode picks which one; it is fixed at construction and read only
 * when run() executes.
 */
package androidx.media3.exoplayer.audio;

public final class a_2 implements Runnable {

    // Selects which dispatcher callback run() invokes.
    public final int m;
    public final androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher n;

    public final androidx.media3.exoplayer.DecoderCounters o;

    /**
     * The mode is the last constructor argument, after the two objects it will pass on.
     */
    public a_2(androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher dispatcher, androidx.media3.exoplayer.DecoderCounters decoderCounters, int i) {
        this.m = i;
        this.n = dispatcher;
        this.o = decoderCounters;
    }

    @Override
    public final void run() {
        // Mode 0 calls c; any other value, not only 1, goes to d.
        switch (this.m) {
            case 0:
                AudioRendererEventListener.EventDispatcher.c(this.n, this.o);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.d(this.n, this.o);
                return;
        }
    }
}
