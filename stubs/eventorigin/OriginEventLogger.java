// Stands in for Firebase Crashlytics' origin event logger: logs the app-exception event "_ae" to Analytics.
package eventorigin;

import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class OriginEventLogger {
    public final FirebaseAnalytics analytics;

    public OriginEventLogger(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    public void logEvent(Bundle params) {
        this.analytics.logEvent("_ae", params);
    }
}
