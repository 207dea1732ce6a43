// Stands in for Firebase datatransport SchedulerConfig: per priority, how long an upload waits.
package jobconfig;

import java.util.Map;
import transport.Priority;

public final class JobConfig {
    public final Map<Priority, JobConfigValue> values;

    public JobConfig(Map<Priority, JobConfigValue> values) {
        this.values = values;
    }

    /** The delay doubles with each attempt up to the cap, and never ends before the backend's next allowed call. */
    public long getScheduleDelay(Priority priority, long nextRequestMs, int attempt) {
        JobConfigValue value = this.values.get(priority);
        long backoff = value.delta << Math.min(Math.max(attempt - 1, 0), 20);
        long delay = Math.min(backoff, value.maxAllowedDelay);
        return Math.max(delay, nextRequestMs - System.currentTimeMillis());
    }
}
