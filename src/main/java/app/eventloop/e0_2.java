/*
 * Settles an int decision flag atomically in j, which i also uses: a flag at 0 moves to 2, and a
 * flag at 1 resumes the delegate from cc.b(p) with y_2.k(value).
 */
package app.eventloop;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import l3.cc;

public final class e0_2 extends p7.q_2 {
    public static final AtomicIntegerFieldUpdater q = AtomicIntegerFieldUpdater.newUpdater(e0_2.class, "_decision$volatile");
    private volatile int _decision$volatile;

    public e0_2(r6.d_2 continuation, r6.j_2 context) {
        super(continuation, context);
    }

    @Override
    public final void i(Object value) {
        j(value);
    }

    @Override
    public final void j(Object value) {
        AtomicIntegerFieldUpdater updater;
        // Loops only when a concurrent change defeats the compare-and-set; any value other than 0
        // and 1 throws.
        do {
            updater = e0_2.q;
            int decision = updater.get(this);
            if (decision != 0) {
                if (decision != 1) {
                    throw new IllegalStateException("Already resumed");
                }
                r6.d_2 delegate = cc.b(p);
                p7.a_2.h(y_2.k(value), delegate);
                return;
            }
        } while (!updater.compareAndSet(this, 0, 2));
    }
}
