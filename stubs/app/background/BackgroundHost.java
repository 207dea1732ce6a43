// Stand-in for androidx.credentials' framework (U+) provider state: the caller's executor and its callback.
package app.background;

import java.util.concurrent.Executor;

public final class BackgroundHost {
    private final Executor executor;
    private final Object callbacks;

    public BackgroundHost(Executor executor, Object callbacks) {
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
