// Stands in for Play services TaskCompletionSource: the result or the error of a task, set once.
package result;

public class ResultSink {
    private boolean done;
    public Object result;
    public Exception error;

    public synchronized void setResult(Object result) {
        if (this.done) {
            throw new IllegalStateException("Task is already complete");
        }
        this.done = true;
        this.result = result;
    }

    public synchronized void setError(Exception error) {
        if (this.done) {
            throw new IllegalStateException("Task is already complete");
        }
        this.done = true;
        this.error = error;
    }
}
