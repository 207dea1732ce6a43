// Stand-in for ComponentActivity's main-thread executor (its field m): a(task) runs task on the main thread.
package androidx.activity;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void a(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
