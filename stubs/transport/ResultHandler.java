// Stands in for Play services Continuation over a Crashlytics report send: true when the report was enqueued.
package transport;

public interface ResultHandler {
    boolean handleReportResult(tasks.Task<?> task);
}
