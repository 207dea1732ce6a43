// Stand-in for Play services measurement's upload status record: row, status code and batch time.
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
