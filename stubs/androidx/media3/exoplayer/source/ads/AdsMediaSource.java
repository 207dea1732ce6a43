// Stand-in for media3's AdsMediaSource: a content source that ads are inserted into; this stand-in plays no ads.
package androidx.media3.exoplayer.source.ads;

import androidx.media3.exoplayer.source.MediaSource;

public final class AdsMediaSource implements MediaSource {
    public boolean released;

    /** Releases the source on its playback thread. */
    public static void d(AdsMediaSource source) {
        source.released = true;
    }
}
