/*
 * Tests map entries whose Long value is a last-seen time on the same clock as the captured now,
 * returning true when it is more than two minutes old; an entry exactly 120 000 ms old is kept.
 */
package app.tv2;

import java.util.Map;
import java.util.function.Predicate;

public final class StaleEntryPredicate implements Predicate {
    public final long nowRealtimeMs;

    public StaleEntryPredicate(long nowRealtimeMs) {
        this.nowRealtimeMs = nowRealtimeMs;
    }

    @Override
    public final boolean test(Object entry) {
        long lastSeenMs = (Long) ((Map.Entry) entry).getValue();
        long nowRealtimeMs = this.nowRealtimeMs;
        // True for entries last seen more than two minutes ago.
        return nowRealtimeMs - lastSeenMs > 120000L;
    }
}
