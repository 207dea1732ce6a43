// Stand-in for a library error result delivered to a callback: message may be null.
package errors;

public final class ErrorResult {
    public final String message;

    public ErrorResult(String message) {
        this.message = message;
    }
}
