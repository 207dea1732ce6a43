// Stands in for Firebase concurrent's scheduled future: future is the one its task completes.
package tasks;

import java.util.concurrent.Future;

public final class FutureTaskHolder {
    public final Future<Object> future;

    public FutureTaskHolder(Future<Object> future) {
        this.future = future;
    }
}
