// Stands in for Firebase datatransport DefaultScheduler: the registered backends by name, and the guard of its store.
package scheduling;

import backends.TransportBackend;
import guards.TaskGuard;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public final class TransportScheduler {
    public static final Logger LOGGER = Logger.getLogger("TransportRuntime");
    public final Map<String, TransportBackend> backendRegistry = new ConcurrentHashMap<>();
    public final TaskGuard guard;

    public TransportScheduler(TaskGuard guard) {
        this.guard = guard;
    }
}
