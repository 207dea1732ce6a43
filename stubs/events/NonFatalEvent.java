// Stands in for Firebase Crashlytics' non-fatal event: its session, time in seconds and custom keys.
package events;

import java.util.Map;

public final class NonFatalEvent {
    public final String sessionId;
    public final long timestampSeconds;
    public final Map<String, String> keys;

    public NonFatalEvent(String sessionId, long timestampSeconds, Map<String, String> keys) {
        this.sessionId = sessionId;
        this.timestampSeconds = timestampSeconds;
        this.keys = keys;
    }
}
