// Stand-in for media3's VideoRendererEventListener: the decoder-initialized event and its dispatcher.
package androidx.media3.exoplayer.video;

import android.os.Handler;

public interface VideoRendererEventListener {
    default void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    final class EventDispatcher {
        public final Handler handler;
        public final VideoRendererEventListener listener;

        public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }

        public static void a(EventDispatcher d, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            // Calls the listener on this thread; media3 posts the call through the handler.
            d.listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }
}
