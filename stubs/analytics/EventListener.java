// Stands in for Firebase Crashlytics' analytics event receiver: told of each event Analytics logged.
package analytics;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle params);
}
