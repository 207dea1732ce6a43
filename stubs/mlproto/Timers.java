// Stand-in for ML Kit's named timers: each keeps the durations recorded under its name.
package mlproto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Timers {
    private static final Map<String, Timers> timers = new HashMap<>();
    public final List<Long> recorded = new ArrayList<>();

    public static synchronized Timers get(String name) {
        Timers timer = timers.get(name);
        if (timer == null) {
            timer = new Timers();
            timers.put(name, timer);
        }
        return timer;
    }

    public synchronized void record(long durationMs) {
        recorded.add(durationMs);
    }
}
