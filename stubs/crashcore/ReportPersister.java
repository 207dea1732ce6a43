// Stands in for Firebase Crashlytics SessionReportingCoordinator (crash reporting is not rebuilt): persisted events stay in memory, none is sent.
package crashcore;

import android.util.Log;
import events.NonFatalEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportPersister {
    public final List<NonFatalEvent> events = new CopyOnWriteArrayList<>();

    public void persist(Throwable error, Thread thread, String type, NonFatalEvent event, boolean includeAllThreads) {
        this.events.add(event);
        Log.d("FirebaseCrashlytics", "Persisted " + type + " event for session " + event.sessionId + ": " + error);
    }
}
