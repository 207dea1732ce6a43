// Stands in for Firebase datatransport TransportContext: a backend's name, extras and priority.
package scheduling;

import transport.Priority;

public class Job {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public Job(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public Job withPriority(Priority priority) {
        return new Job(this.backendName, this.extras, priority);
    }
}
