// Stand-in for Firebase Crashlytics' Analytics connector logger: hands an event's params to Analytics.
package eventorigin;

import android.os.Bundle;

public interface OriginEventLogger {
    void logEvent(Bundle params);
}
