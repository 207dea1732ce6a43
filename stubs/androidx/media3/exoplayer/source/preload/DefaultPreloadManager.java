// Stand-in for media3's DefaultPreloadManager: its release, its builder's component suppliers and the preload stages.
package androidx.media3.exoplayer.source.preload;

import android.content.Context;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

public final class DefaultPreloadManager extends BasePreloadManager {
    public boolean released;

    /** Releases the manager on its preload thread. */
    public static void h(DefaultPreloadManager manager) {
        // Clearing the set drops the sources without releasing any of them or telling a listener.
        // Media3's release of a preload manager also releases each source it holds.
        manager.preloading.clear();
        manager.released = true;
    }

    public static final class Builder {
        private Builder() {
        }

        public static BandwidthMeter a(BandwidthMeter bandwidthMeter) {
            return bandwidthMeter;
        }

        public static MediaSource.Factory b(Context context) {
            return new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context));
        }

        public static MediaSource.Factory c(MediaSource.Factory mediaSourceFactory) {
            return mediaSourceFactory;
        }

        public static RenderersFactory d(Context context) {
            return new DefaultRenderersFactory(context);
        }

        public static LoadControl e(Context context) {
            return new DefaultLoadControl.Builder().build();
        }

        public static LoadControl f(LoadControl loadControl) {
            return loadControl;
        }

        public static RenderersFactory g(RenderersFactory renderersFactory) {
            return renderersFactory;
        }
    }

    /** How far a source is to be preloaded. */
    public static final class PreloadStatus {
        public static final int STAGE_SOURCE_PREPARED = 0;
        public static final int STAGE_TRACKS_SELECTED = 1;
        public static final int STAGE_SPECIFIED_RANGE_LOADED = 2;

        public final int stage;

        public PreloadStatus(int stage) {
            this.stage = stage;
        }
    }

    /** Whether preloading stops at a stage. */
    public static final class SourcePreloadControl {
        private SourcePreloadControl() {
        }

        public static boolean b(PreloadStatus status) {
            return status.stage == PreloadStatus.STAGE_SOURCE_PREPARED;
        }

        public static boolean c(PreloadStatus status) {
            return status.stage == PreloadStatus.STAGE_TRACKS_SELECTED;
        }
    }
}
