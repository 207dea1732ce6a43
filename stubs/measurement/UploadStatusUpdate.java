// Stands in for GMS measurement's upload status update: a row's new status and its time.
package measurement;

public final class UploadStatusUpdate {
    public final long rowId;
    public final int status;
    public final long timestamp;

    public UploadStatusUpdate(long rowId, int status, long timestamp) {
        this.rowId = rowId;
        this.status = status;
        this.timestamp = timestamp;
    }
}
