// Stands in for kotlinx.coroutines Job (scrambled name): the members the first commit's jobs override.
package app.eventloop;

import java.util.concurrent.CancellationException;

public interface u0_2 extends r6.h {
    void b(CancellationException cause);

    CancellationException g();

    boolean isActive();

    boolean isCancelled();

    k_2 k(c1_2 child);

    boolean start();

    h0_2 u(a7.k_2 handler);

    h0_2 v(boolean onCancelling, boolean invokeImmediately, x0_2 handler);
}
