// Stand-in for media3's SimpleBasePlayer: only the completion of a pending operation is called.
package androidx.media3.common;

import java.util.HashSet;
import java.util.Set;

public abstract class SimpleBasePlayer {
    protected final Set<Object> pendingOperations = new HashSet<>();

    /** A pending operation finished: it is no longer waited for. */
    public static void p(SimpleBasePlayer player, Object operation) {
        player.pendingOperations.remove(operation);
    }
}
