// Stand-in for media3's MediaMetricsListener: reports playback events to the platform's metrics session.
package androidx.media3.exoplayer.analytics;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackSession;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final class MediaMetricsListener {
    private final PlaybackSession playbackSession;

    /**
     * The session is passed in directly; media3's constructor is private, and the listener is
     * obtained from a static create method that takes a Context and opens its own session.
     */
    public MediaMetricsListener(PlaybackSession playbackSession) {
        this.playbackSession = playbackSession;
    }

    public static void a(MediaMetricsListener l, PlaybackErrorEvent event) {
        l.playbackSession.reportPlaybackErrorEvent(event);
    }

    public static void b(MediaMetricsListener l, PlaybackMetrics metrics) {
        l.playbackSession.reportPlaybackMetrics(metrics);
    }

    public static void c(MediaMetricsListener l, NetworkEvent event) {
        l.playbackSession.reportNetworkEvent(event);
    }

    public static void d(MediaMetricsListener l, TrackChangeEvent event) {
        l.playbackSession.reportTrackChangeEvent(event);
    }

    public static void e(MediaMetricsListener l, PlaybackStateEvent event) {
        l.playbackSession.reportPlaybackStateEvent(event);
    }
}
