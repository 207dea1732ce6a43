// Stand-in for media3's AudioSink: where decoded audio would go, its listener and its track configuration.
package androidx.media3.exoplayer.audio;

public interface AudioSink {

    interface Listener {
        default void onAudioTrackInitialized(AudioTrackConfig audioTrackConfig) {
        }

        default void onAudioTrackReleased(AudioTrackConfig audioTrackConfig) {
        }
    }

    /** The shape of one AudioTrack. */
    final class AudioTrackConfig {
        public final int encoding;
        public final int sampleRate;
        public final int channelConfig;
        public final int bufferSize;

        public AudioTrackConfig(int encoding, int sampleRate, int channelConfig, int bufferSize) {
            this.encoding = encoding;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.bufferSize = bufferSize;
        }
    }
}
