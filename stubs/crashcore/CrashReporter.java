// Stands in for Firebase Crashlytics CrashlyticsController (crash reporting is not rebuilt): the open session, its state and its records.
package crashcore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CrashReporter {
    public final SessionState sessionState = new SessionState();
    public final ReportPersister persister = new ReportPersister();
    public final Map<String, Boolean> values = new ConcurrentHashMap<>();
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public String currentSessionId() {
        return this.sessionId;
    }

    public void recordValue(String key, Boolean value) {
        this.values.put(key, value);
    }
}
