// Stand-in for Play services' TaskExecutors: the executor that runs task listeners on the main thread.
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    public static final Executor executor = new Handler(Looper.getMainLooper())::post;

    private TaskExecutors() {
    }
}
