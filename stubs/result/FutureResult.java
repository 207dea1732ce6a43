// Stands in for Guava's future outcome: a value, or the failure.
package result;

public final class FutureResult {
    public final Object value;
    public final Throwable failure;

    public FutureResult(Object value, Throwable failure) {
        this.value = value;
        this.failure = failure;
    }
}
