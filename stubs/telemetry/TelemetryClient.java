// Stands in for Play services TelemetryLoggingClient (telemetry is not sent here): log keeps the data and completes at once.
package telemetry;

import android.app.Activity;
import android.content.Context;
import availability.ApiSettings;
import common.ApiOptions;
import common.TelemetryData;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import tasks.CompletedTask;
import tasks.Task;

public final class TelemetryClient {
    public static final Object API = "ClientTelemetry.API";
    public final List<TelemetryData> logged = new CopyOnWriteArrayList<>();

    public TelemetryClient(Context context, Activity activity, Object api, ApiOptions options, ApiSettings settings) {
    }

    public Task<Void> log(TelemetryData data) {
        this.logged.add(data);
        return new CompletedTask<>(null);
    }
}
