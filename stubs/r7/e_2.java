// Stands in for kotlinx.coroutines DefaultScheduler (scrambled name): the shared pool of Dispatchers.Default.
package r7;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class e_2 implements Executor {
    public static final e_2 p = new e_2();

    @Override
    public void execute(Runnable task) {
        ForkJoinPool.commonPool().execute(task);
    }
}
