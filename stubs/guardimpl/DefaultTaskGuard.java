// Stands in for Firebase datatransport's event store guard: runs one guarded task at a time.
package guardimpl;

import guards.TaskGuard;

public class DefaultTaskGuard implements TaskGuard {
    public synchronized void runGuarded(Runnable task) {
        task.run();
    }
}
