// Stand-in for media3's DefaultAnalyticsCollector: only its release is called.
package androidx.media3.exoplayer.analytics;

public final class DefaultAnalyticsCollector {
    public boolean released;

    /** Releases the collector on its handler's thread. */
    public static void R(DefaultAnalyticsCollector collector) {
        collector.released = true;
    }
}
