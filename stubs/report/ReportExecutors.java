// Stands in for Firebase Crashlytics' report executors: executor runs report work off the main thread.
package report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReportExecutors {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Crashlytics report");
        thread.setDaemon(true);
        return thread;
    });
}
