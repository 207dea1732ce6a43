// Stand-in for androidx.emoji2's main-thread task queue: enqueue(task) runs it on the main looper.
package execution;

import android.os.Handler;
import android.os.Looper;

import scheduling.TaskHost;

public final class TaskQueue implements TaskHost {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void enqueue(Runnable task) {
        handler.post(task);
    }
}
