// Stand-in for media3's PreloadManagerListener: told when a source has preloaded or failed to.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;

public interface PreloadManagerListener {
    default void onCompleted(MediaSource source) {
    }

    default void onError(PreloadException error) {
    }
}
