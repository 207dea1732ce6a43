// Stand-in for media3's MediaSource: the preload code hands sources and their factories on.
package androidx.media3.exoplayer.source;

public interface MediaSource {
    interface Factory {
    }
}
