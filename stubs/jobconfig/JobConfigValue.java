// Stands in for Firebase datatransport SchedulerConfig.ConfigValue: a priority's base delay, its cap and its flags.
package jobconfig;

import java.util.Set;

public final class JobConfigValue {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<JobFlag> flags;

    public JobConfigValue(long delta, long maxAllowedDelay, Set<JobFlag> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
