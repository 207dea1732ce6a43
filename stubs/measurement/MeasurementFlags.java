// Stand-in for Play services measurement's flags: the response codes that make an upload back off.
package measurement;

public final class MeasurementFlags {
    public static final Flag backoffResponseCodes = new Flag("429,503");

    public static final class Flag {
        private final Object defaultValue;

        Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Object get(Object override) {
            return override == null ? defaultValue : override;
        }
    }
}
