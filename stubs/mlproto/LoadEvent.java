// Stands in for ML Kit's model-load event: built from its builder.
package mlproto;

public final class LoadEvent {
    public final long durationMs;
    public final ErrorCode errorCode;

    public LoadEvent(LoadEventBuilder builder) {
        this.durationMs = builder.durationMs;
        this.errorCode = builder.errorCode;
    }
}
