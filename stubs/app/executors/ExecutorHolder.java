// Stand-in for androidx.credentials' pre-U provider controller state: the caller's executor and its callback.
package app.executors;

import java.util.concurrent.Executor;

public final class ExecutorHolder {
    private final Executor executor;
    private final Object callbacks;

    public ExecutorHolder(Executor executor, Object callbacks) {
        this.executor = executor;
        this.callbacks = callbacks;
    }

    public Executor executor() {
        return executor;
    }

    public Object callbacks() {
        return callbacks;
    }
}
