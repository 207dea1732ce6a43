// Stands in for ML Kit's model-load event builder: its duration and error code.
package mlproto;

public final class LoadEventBuilder {
    public long durationMs;
    public ErrorCode errorCode = ErrorCode.NO_ERROR;
}
