// Stand-in for media3's LoadControl: how much media the player buffers.
package androidx.media3.exoplayer;

public interface LoadControl {
}
