// Stands in for GMS measurement's component checks: work runs off the main thread, after initialization.
package measurement;

import android.os.Looper;

public class WorkerChecks {
    public boolean initialized = true;

    public void checkOnWorkerThread() {
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
