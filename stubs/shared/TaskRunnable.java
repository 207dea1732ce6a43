// Stands in for GMS measurement's service task (measurement is not rebuilt): the status update is logged, not sent.
package shared;

import android.util.Log;
import measurement.ServiceClient;
import measurement.UploadStatusUpdate;

public final class TaskRunnable implements Runnable {
    public final ServiceClient client;
    public final Object metadata;
    public final UploadStatusUpdate update;
    public final int kind;

    public TaskRunnable(ServiceClient client, Object metadata, UploadStatusUpdate update, int kind) {
        this.client = client;
        this.metadata = metadata;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.v("FA", "Upload status of row " + this.update.rowId + ": " + this.update.status);
    }
}
