// Stands in for Firebase Crashlytics' DataTransport sender under the name the report callback uses: sending.LatchTask.
package task;

import scheduling.ComponentRegistry;

public class LatchTask extends sending.LatchTask {
    public LatchTask(ComponentRegistry registry) {
        super(registry);
    }
}
