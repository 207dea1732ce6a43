// Stands in for Firebase datatransport TransportRuntime (events are not sent here): its scheduler only keeps what was asked.
package scheduling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JobScheduler2 {
    private static final JobScheduler2 instance = new JobScheduler2();
    public final List<Job> scheduled = new CopyOnWriteArrayList<>();
    public final UploadScheduler scheduler = (job, attempt) -> this.scheduled.add(job);

    public static JobScheduler2 getInstance() {
        return instance;
    }
}
