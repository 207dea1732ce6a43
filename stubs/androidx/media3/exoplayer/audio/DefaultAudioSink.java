// Stand-in for media3's DefaultAudioSink: only the release of an AudioTrack is called.
package androidx.media3.exoplayer.audio;

import android.media.AudioTrack;
import android.os.Handler;

public final class DefaultAudioSink implements AudioSink {
    private DefaultAudioSink() {
    }

    /** Tells the listener that the track is released. */
    public static void a(AudioSink.Listener listener, AudioSink.AudioTrackConfig config) {
        listener.onAudioTrackReleased(config);
    }

    /** Releases the track, then tells the listener on the handler's thread. */
    public static void c(AudioTrack audioTrack, AudioSink.Listener listener, Handler handler, AudioSink.AudioTrackConfig config) {
        try {
            audioTrack.flush();
            audioTrack.release();
        } finally {
            if (listener != null && handler != null) {
                handler.post(() -> a(listener, config));
            }
        }
    }
}
