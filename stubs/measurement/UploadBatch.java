// Stands in for GMS measurement's upload batch: its row id and time.
package measurement;

public final class UploadBatch {
    public final long rowId;
    public final long timestamp;

    public UploadBatch(long rowId, long timestamp) {
        this.rowId = rowId;
        this.timestamp = timestamp;
    }
}
