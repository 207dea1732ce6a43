// Stands in for Play services Preconditions (scrambled name): g is checkNotNull.
package s2;

public final class y_2 {
    public static <T> T g(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
