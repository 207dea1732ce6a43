// Stands in for Firebase datatransport WorkScheduler: schedules the upload of a context's events.
package scheduling;

public interface UploadScheduler {
    void schedule(Job job, int attempt);
}
