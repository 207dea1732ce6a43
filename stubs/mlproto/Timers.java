// Stands in for ML Kit's named timers: each records its durations.
package mlproto;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Timers {
    private static final Map<String, Timers> timers = new ConcurrentHashMap<>();
    public final List<Long> durations = new CopyOnWriteArrayList<>();

    public static Timers get(String name) {
        return timers.computeIfAbsent(name, key -> new Timers());
    }

    public void record(long durationMs) {
        this.durations.add(durationMs);
    }
}
