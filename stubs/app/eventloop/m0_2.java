// Stands in for kotlinx.coroutines EventLoopImplBase (scrambled name): u updates its completed flag, D is its thread.
package app.eventloop;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class m0_2 extends n0_2 {
    public static final AtomicIntegerFieldUpdater u = AtomicIntegerFieldUpdater.newUpdater(m0_2.class, "_isCompleted");
    private volatile int _isCompleted;

    public abstract Thread D();
}
