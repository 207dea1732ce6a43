// Stands in for Firebase Crashlytics' analytics event logger.
package analytics;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(Bundle params);
}
