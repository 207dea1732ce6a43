// Stand-in for media3's AudioRendererEventListener: audio renderer events, and the dispatcher that calls them.
package androidx.media3.exoplayer.audio;

import android.os.Handler;

import androidx.media3.exoplayer.DecoderCounters;

public interface AudioRendererEventListener {
    default void onAudioEnabled(DecoderCounters counters) {
    }

    default void onAudioDisabled(DecoderCounters counters) {
    }

    default void onAudioPositionAdvancing(long playoutStartSystemTimeMs) {
    }

    default void onAudioTrackInitialized(AudioSink.AudioTrackConfig audioTrackConfig) {
    }

    default void onAudioTrackReleased(AudioSink.AudioTrackConfig audioTrackConfig) {
    }

    default void onAudioSinkError(Exception audioSinkError) {
    }

    default void onAudioCodecError(Exception audioCodecError) {
    }

    default void onAudioSessionIdChanged(int audioSessionId) {
    }

    default void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    default void onAudioDecoderReleased(String decoderName) {
    }

    default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    /** Each static call runs on the handler's thread and tells the listener one event. */
    final class EventDispatcher {
        public final Handler handler;
        public final AudioRendererEventListener listener;

        public EventDispatcher(Handler handler, AudioRendererEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }

        /**
         * Each call here invokes the listener at once on the caller's thread and never uses the
         * handler or checks for null. Media3's dispatcher instead posts each event to the handler,
         * and it skips the event when the handler is null.
         */
        public static void a(EventDispatcher d, boolean skipSilenceEnabled) {
            d.listener.onSkipSilenceEnabledChanged(skipSilenceEnabled);
        }

        public static void c(EventDispatcher d, DecoderCounters counters) {
            d.listener.onAudioEnabled(counters);
        }

        public static void d(EventDispatcher d, DecoderCounters counters) {
            d.listener.onAudioDisabled(counters);
        }

        public static void e(EventDispatcher d, long playoutStartSystemTimeMs) {
            d.listener.onAudioPositionAdvancing(playoutStartSystemTimeMs);
        }

        public static void f(EventDispatcher d, AudioSink.AudioTrackConfig config) {
            d.listener.onAudioTrackReleased(config);
        }

        public static void g(EventDispatcher d, Exception error) {
            d.listener.onAudioSinkError(error);
        }

        public static void i(EventDispatcher d, AudioSink.AudioTrackConfig config) {
            d.listener.onAudioTrackInitialized(config);
        }

        public static void j(EventDispatcher d, int audioSessionId) {
            d.listener.onAudioSessionIdChanged(audioSessionId);
        }

        public static void k(EventDispatcher d, Exception error) {
            d.listener.onAudioCodecError(error);
        }

        public static void l(EventDispatcher d, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            d.listener.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }

        public static void m(EventDispatcher d, String decoderName) {
            d.listener.onAudioDecoderReleased(decoderName);
        }
    }
}
