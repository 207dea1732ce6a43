// Stands in for kotlinx.coroutines MutexImpl (scrambled name): a one-permit semaphore with its owner in g.
package s7;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class c extends g_2 {
    public static final AtomicReferenceFieldUpdater g = AtomicReferenceFieldUpdater.newUpdater(c.class, Object.class, "owner");
    private volatile Object owner;

    public c() {
        super(1);
    }

    /** Unlocks: the owner is cleared and the permit returned. */
    public final void f(Object owner) {
        g.set(this, null);
        b();
    }
}
