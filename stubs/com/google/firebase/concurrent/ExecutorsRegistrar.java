// Stands in for Firebase ExecutorsRegistrar: a is its background executor.
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorsRegistrar {
    public static final ScheduledExecutorService a = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Firebase Background Thread");
        thread.setDaemon(true);
        return thread;
    });
}
