// Stand-in for Play services' client settings: the default ones.
package availability;

public final class ApiSettings {
    public static final ApiSettings DEFAULT = new ApiSettings();
}
