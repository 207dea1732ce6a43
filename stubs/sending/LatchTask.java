// Stands in for Firebase Crashlytics' DataTransport sender: registry is the transport whose context a forced send uses.
package sending;

import scheduling.ComponentRegistry;

public class LatchTask {
    public final ComponentRegistry registry;

    public LatchTask(ComponentRegistry registry) {
        this.registry = registry;
    }
}
