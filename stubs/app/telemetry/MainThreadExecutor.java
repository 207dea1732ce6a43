// Stands in for Firebase UiExecutor: runs tasks on the main thread.
package app.telemetry;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
