// Stands in for Firebase Crashlytics CrashlyticsCore (crash reporting is not rebuilt): custom keys, the reporter, and workers o.
package crashcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsCore {
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final CrashReporter reporter = new CrashReporter();
    public final Workers o = new Workers();

    /** Sets a custom key that later reports carry. */
    public void d(String key, String value) {
        this.keys.put(key, value == null ? "" : value);
    }
}
