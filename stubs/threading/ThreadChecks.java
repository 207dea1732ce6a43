// Stand-in for Firebase Crashlytics' thread checks: a blocking call must not run on the main thread.
package threading;

import android.os.Looper;

public final class ThreadChecks {
    private ThreadChecks() {
    }

    public static void checkWorkerThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }
}
