// Stand-in for media3's DecoderCounters: counts of what a decoder has done.
package androidx.media3.exoplayer;

public final class DecoderCounters {
    public int decoderInitCount;
    public int decoderReleaseCount;
}
