// Stand-in for media3's ListenerSet: only its Event type, which the preload code implements.
package androidx.media3.common.util;

public final class ListenerSet {
    private ListenerSet() {
    }

    /** One event, invoked on each listener. */
    public interface Event<T> {
        void invoke(T listener);
    }
}
