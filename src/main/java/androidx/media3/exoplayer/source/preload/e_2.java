/*
 * Lazily supplies a DefaultPreloadManager.Builder component: get() passes the stored argument to
 * one of four static Builder helpers chosen by kind and returns the result, so each get() call
 * runs the helper again rather than reusing an earlier value.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import function.ValueSupplier;

public final class e_2 implements ValueSupplier {
    // Selects which Builder component get() supplies.
    public final int kind;

    public final Object argument;

    public e_2(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        // Kinds 0, 1 and 2 expect a LoadControl, RenderersFactory and BandwidthMeter argument; any
        // other kind expects a MediaSource.Factory, and a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                return DefaultPreloadManager.Builder.f((LoadControl) argument);
            case 1:
                return DefaultPreloadManager.Builder.g((RenderersFactory) argument);
            case 2:
                return DefaultPreloadManager.Builder.a((BandwidthMeter) argument);
            default:
                return DefaultPreloadManager.Builder.c((MediaSource.Factory) argument);
        }
    }
}
