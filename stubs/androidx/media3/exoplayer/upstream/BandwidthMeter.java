// Stand-in for media3's BandwidthMeter: the preload builder hands one on.
package androidx.media3.exoplayer.upstream;

public interface BandwidthMeter {
}
