// Stand-in for ML Kit's model-load event builder: how long the load took and its error.
package mlproto;

public final class LoadEventBuilder {
    public long durationMs;
    public ErrorCode errorCode = ErrorCode.NO_ERROR;
}
