/*
 * Runnable that passes a stored audio EventDispatcher and an exception to one of two static
 * dispatcher methods, selected by the mode.
 */
package androidx.media3.exoplayer.audio;

public final class f_2 implements Runnable {

    // Selects which dispatcher callback run() invokes.
    public final int m;
    public final androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher n;

    public final java.lang.Exception o;

    public f_2(androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher dispatcher, java.lang.Exception exception, int i) {
        this.m = i;
        this.n = dispatcher;
        this.o = exception;
    }

    @Override
    public final void run() {
        // Mode 0 calls g; any other mode calls k with the same exception object.
        switch (this.m) {
            case 0:
                AudioRendererEventListener.EventDispatcher.g(this.n, this.o);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.k(this.n, this.o);
                return;
        }
    }
}
