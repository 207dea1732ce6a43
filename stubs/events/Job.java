// Stands in for Firebase datatransport TransportContext under the name the scheduler uses: scheduling.Job.
package events;

import transport.Priority;

public class Job extends scheduling.Job {
    public Job(String backendName, byte[] extras, Priority priority) {
        super(backendName, extras, priority);
    }
}
