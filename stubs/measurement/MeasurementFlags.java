// Stands in for GMS measurement's flags: a flag's name and default value; backoffResponseCodes lists the HTTP codes that back off.
package measurement;

public final class MeasurementFlags {
    public static final MeasurementFlags backoffResponseCodes = new MeasurementFlags("measurement.sgtm.upload.backoff_http_codes", "429,503");
    public final String name;
    public final Object defaultValue;

    public MeasurementFlags(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The flag's value: no overrides here, so its default. */
    public Object get(Object overrides) {
        return this.defaultValue;
    }
}
