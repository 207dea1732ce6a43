// Stands in for GMS measurement's service (measurement is not rebuilt): its upload queue, network, logger and upload state.
package measurement;

import java.util.ArrayList;

public class MeasurementService extends WorkerChecks {
    public final UploadQueue database = new UploadQueue();
    public final NetworkMonitor network = new NetworkMonitor();
    private final MeasurementLogger logger = new MeasurementLogger();
    public boolean uploading;

    public static void ensureInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Upload component not created");
        }
    }

    public WorkerChecks getWorker() {
        return this;
    }

    public MeasurementLogger getLogger() {
        return this.logger;
    }

    public void handleUploadResult(boolean fromQueue, int status, Throwable error, byte[] body, String appId, ArrayList<?> rowIds) {
        this.logger.verbose.log("Upload result. appId, status", appId, status);
        this.uploading = false;
    }

    /** Sends the app's next queued upload: nothing is sent here, so it is dropped from the queue. */
    public void uploadQueued(String appId) {
        this.database.queued.values().remove(appId);
    }

    public void scheduleNext() {
        this.logger.verbose.log("Next upload scheduled");
    }

    public void finishUpload() {
        this.uploading = false;
    }
}
