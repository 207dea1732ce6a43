package format;

/**
 * Outlined string building shared by the app: each call appends its parts in order.
 */
public final class IntLabelFormatter {
    private IntLabelFormatter() {
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String format(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * The prefix followed by the number, e.g. 7 and "unknown_" give "unknown_7".
     */
    public static String label(int value, String prefix) {
        return prefix + value;
    }

    public static StringBuilder concatToBuilder(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }
}
