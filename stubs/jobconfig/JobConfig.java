// Stand-in for Firebase datatransport's scheduler config: the delay before an upload attempt, per priority.
package jobconfig;

import java.util.Map;

import transport.Priority;

public final class JobConfig {
    public final Map<Priority, JobConfigValue> values;

    public JobConfig(Map<Priority, JobConfigValue> values) {
        this.values = values;
    }

    // Waits until the backend's next allowed request, and at least delta per attempt, capped at maxAllowedDelay.
    public long getScheduleDelay(Priority priority, long nextRequestMs, int attempt) {
        JobConfigValue value = values.get(priority);
        long untilNext = Math.max(0L, nextRequestMs - System.currentTimeMillis());
        long backoff = value.delta * Math.max(1, attempt);
        return Math.min(Math.max(untilNext, backoff), value.maxAllowedDelay);
    }
}
