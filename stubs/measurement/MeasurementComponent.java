// Stand-in for Play services measurement's component base: thread and initialisation checks.
package measurement;

import android.os.Looper;

public class MeasurementComponent {
    public boolean initialized = true;

    public void checkOnWorkerThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
