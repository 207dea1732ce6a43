// Stand-in for ML Kit's translator event, built from its builder.
package mlproto;

import compat.TranslateEventBuilder;

public final class TranslatorEvent {
    public final TranslatorOptions options;
    public final EventDetails details;
    public final LoadEvent loadStats;
    public final ErrorCode errorCode;

    public TranslatorEvent(TranslateEventBuilder builder) {
        this.options = builder.options;
        this.details = builder.details;
        this.loadStats = builder.loadStats;
        this.errorCode = builder.errorCode;
    }
}
