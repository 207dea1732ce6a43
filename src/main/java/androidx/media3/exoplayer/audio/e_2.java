/*
 * Runnable that passes a stored audio EventDispatcher and AudioTrackConfig to one of two static
 * dispatcher methods, chosen by the mode given as the last constructor argument.
 */
package androidx.media3.exoplayer.audio;

public final class e_2 implements Runnable {

    // Selects which dispatcher callback run() invokes.
    public final int m;
    public final androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher n;

    public final androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig o;

    public e_2(androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher dispatcher, androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig audioTrackConfig, int i) {
        this.m = i;
        this.n = dispatcher;
        this.o = audioTrackConfig;
    }

    @Override
    public final void run() {
        // Mode 0 calls i and every other value calls f, so each run delivers the config to one of
        // them.
        switch (this.m) {
            case 0:
                AudioRendererEventListener.EventDispatcher.i(this.n, this.o);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.f(this.n, this.o);
                return;
        }
    }
}
