// Stands in for GMS measurement's queued upload: its row id.
package measurement;

public final class QueuedUpload {
    public final long id;

    public QueuedUpload(long id) {
        this.id = id;
    }
}
