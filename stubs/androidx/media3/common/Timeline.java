// Stand-in for media3's Timeline: the preload code hands one on; nothing in this stand-in looks inside.
package androidx.media3.common;

public abstract class Timeline {
}
