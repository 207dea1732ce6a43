// Stand-in for media3's PreloadMediaSource: a source loaded ahead of playback, from a start position.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public final class PreloadMediaSource implements MediaSource {
    public long startPositionUs;
    public Timeline timeline;

    /** Starts preloading from the position. */
    public static void e(PreloadMediaSource source, long startPositionUs) {
        source.startPositionUs = startPositionUs;
    }

    /** The source's timeline became known. */
    public static void f(PreloadMediaSource source, Timeline timeline) {
        source.timeline = timeline;
    }
}
