package text;

/** Starts a StringBuilder with a value between two fixed texts, for callers to append to. */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder builder(String prefix, Object value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
