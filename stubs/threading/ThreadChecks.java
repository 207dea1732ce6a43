// Stands in for Firebase Crashlytics' thread checks: blocking work must not run on the main thread.
package threading;

import android.os.Looper;

public final class ThreadChecks {
    public static void checkWorkerThread() {
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Must not be called on a main thread");
        }
    }
}
