// Stand-in for media3's DefaultRenderersFactory: keeps the decoder settings it is given; nothing here decodes.
package androidx.media3.exoplayer;

import android.content.Context;

/**
 * This stub only stores these settings and builds no renderers, unlike media3, which creates
 * renderers from them.
 */
public final class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public final Context context;
    public int extensionRendererMode;
    public boolean asynchronousQueueingDisabled;
    public boolean decoderFallbackEnabled;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }

    public DefaultRenderersFactory forceDisableMediaCodecAsynchronousQueueing() {
        this.asynchronousQueueingDisabled = true;
        return this;
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        this.decoderFallbackEnabled = enableDecoderFallback;
        return this;
    }
}
