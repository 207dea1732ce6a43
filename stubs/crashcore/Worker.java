// Stands in for a Firebase Crashlytics worker: a runs tasks one at a time, in order, off the caller's thread.
package crashcore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Worker {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Crashlytics worker");
        thread.setDaemon(true);
        return thread;
    });

    public void a(Runnable task) {
        this.executor.execute(task);
    }
}
