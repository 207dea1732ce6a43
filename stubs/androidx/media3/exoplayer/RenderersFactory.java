// Stand-in for media3's RenderersFactory: what the player would decode with.
package androidx.media3.exoplayer;

public interface RenderersFactory {
}
