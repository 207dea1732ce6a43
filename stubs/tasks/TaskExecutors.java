// Stands in for Play services TaskExecutors: executor runs on the main thread.
package tasks;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class TaskExecutors {
    public static final Executor executor = task -> new Handler(Looper.getMainLooper()).post(task);
}
