// Stands in for Play services GoogleApi.Settings: DEFAULT is the default.
package availability;

public final class ApiSettings {
    public static final ApiSettings DEFAULT = new ApiSettings();
}
