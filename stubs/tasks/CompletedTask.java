// Stands in for a Play services Task that has already completed with its result.
package tasks;

import java.util.concurrent.Executor;

public final class CompletedTask<T> extends Task<T> {
    private final T result;

    public CompletedTask(T result) {
        this.result = result;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public T getResult() {
        return this.result;
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public Task<T> addListener(Executor executor, OnCompleteListener listener) {
        executor.execute(() -> listener.onComplete(this));
        return this;
    }
}
