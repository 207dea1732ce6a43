// Stand-in for Play services' telemetry logging client (nothing is sent here): log keeps the data and its task
// completes at once, telling its listeners on their executor.
package telemetry;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import availability.ApiSettings;
import common.ApiOptions;
import common.TelemetryData;

public final class TelemetryClient {
    public static final Object API = new Object();
    public final List<TelemetryData> logged = new ArrayList<>();

    public TelemetryClient(Context context, Object activity, Object api, ApiOptions options, ApiSettings settings) {
    }

    public LogTask log(TelemetryData data) {
        logged.add(data);
        return new LogTask();
    }

    public static final class LogTask {
        public void addListener(Executor executor, Object listener) {
            if (listener instanceof Runnable) {
                executor.execute((Runnable) listener);
            }
        }
    }
}
