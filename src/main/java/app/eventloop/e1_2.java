/*
 * A u0_2 singleton, n, that is never cancelled: it is always active, ignores cancellation in b,
 * reports start as false, and answers every handler registration with f1_2.m without keeping the
 * handler.
 */
package app.eventloop;

import java.util.concurrent.CancellationException;

public final class e1_2 extends r6.a_2 implements u0_2 {
    public static final e1_2 n = new e1_2(u_2.n);

    public e1_2(r6.i_2 key) {
        super(key);
    }

    @Override
    public final void b(CancellationException cause) {
    }

    @Override
    public final CancellationException g() {
        // No cancellation exception exists because the job never leaves the active state.
        throw new IllegalStateException("This job is always active");
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final k_2 k(c1_2 job) {
        return f1_2.m;
    }

    @Override
    public final boolean start() {
        return false;
    }

    @Override
    public final String toString() {
        return "NonCancellable";
    }

    @Override
    public final h0_2 u(a7.k_2 handler) {
        return f1_2.m;
    }

    @Override
    public final h0_2 v(boolean first, boolean second, x0_2 handler) {
        return f1_2.m;
    }
}
