// Stand-in for Firebase Crashlytics' analytics event receiver: hears events that Analytics logged.
package analytics;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle params);
}
