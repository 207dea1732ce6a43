// Stands in for Play services TelemetryLoggingOptions: the API's name.
package common;

public final class ApiOptions {
    public final String api;

    public ApiOptions(String api) {
        this.api = api;
    }
}
