// Stand-in for Play services measurement's upload service (nothing is uploaded here): its upload queue, network
// state and scheduling.
package measurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeasurementService extends MeasurementComponent {
    public final UploadQueue database = new UploadQueue();
    public final Network network = new Network();
    private final MeasurementComponent worker = new MeasurementComponent();
    private final MeasurementLogger logger = new MeasurementLogger();
    public boolean uploading;

    public static void ensureInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Upload Component not created");
        }
    }

    public MeasurementComponent getWorker() {
        return worker;
    }

    public MeasurementLogger getLogger() {
        return logger;
    }

    public void handleUploadResult(boolean queued, int status, Throwable error, byte[] body, String appId,
            ArrayList<?> rowIds) {
        uploading = false;
    }

    public void uploadQueued(String appId) {
    }

    public void scheduleNext() {
    }

    public void finishUpload() {
        uploading = false;
    }

    public static final class UploadQueue {
        public final Map<Long, String> uploads = new HashMap<>();
        public final Map<Long, Integer> retries = new HashMap<>();

        public synchronized void deleteQueuedUpload(long id) {
            uploads.remove(id);
            retries.remove(id);
        }

        public synchronized boolean hasQueuedUploads(String appId) {
            return uploads.containsValue(appId);
        }

        public synchronized void markUploadRetry(long id) {
            Integer count = retries.get(id);
            retries.put(id, count == null ? 1 : count + 1);
        }
    }

    public static final class Network {
        public boolean connected;

        public boolean isNetworkConnected() {
            return connected;
        }
    }
}
