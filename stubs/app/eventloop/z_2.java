// Stands in for kotlinx.coroutines DefaultExecutor (scrambled name): one daemon thread that resumes delayed continuations.
package app.eventloop;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class z_2 extends m0_2 implements d0_2 {
    public static final z_2 v = new z_2();
    private volatile Thread thread;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread t = new Thread(task, "kotlinx.coroutines.DefaultExecutor");
        t.setDaemon(true);
        this.thread = t;
        return t;
    });

    @Override
    public Thread D() {
        return this.thread;
    }

    @Override
    public void e(long timeMillis, h task) {
        long delay = Math.max(0L, timeMillis);
        // Here a scheduled executor runs delays; kotlinx.coroutines queues them in the event loop
        // itself.
        this.timer.schedule(new j0_2(this, System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delay), task), delay, TimeUnit.MILLISECONDS);
    }
}
