// Stand-in for media3's BaseTrackSelection: only its format ordering is called.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.Format;

public abstract class BaseTrackSelection {
    /** Orders formats from the richest sound down: more channels first, then the higher sample rate. */
    public static int a(Format first, Format second) {
        int byChannels = Integer.compare(second.channelCount, first.channelCount);
        return byChannels != 0 ? byChannels : Integer.compare(second.sampleRate, first.sampleRate);
    }
}
