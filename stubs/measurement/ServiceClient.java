// Stands in for GMS measurement's service client (measurement is not rebuilt): tasks for the service run here, in order.
package measurement;

public final class ServiceClient extends WorkerChecks {
    public Object buildMetadata(boolean forUpload) {
        return forUpload ? "upload" : "metadata";
    }

    public synchronized void runOnService(Runnable task) {
        task.run();
    }
}
