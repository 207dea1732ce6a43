// Stands in for ML Kit's translator event builder: options, details, load stats and error code.
package compat;

import mlproto.ErrorCode;
import mlproto.EventDetails;
import mlproto.LoadEvent;
import mlproto.TranslatorOptions;

public final class TranslateEventBuilder {
    public final int kind;
    public TranslatorOptions options;
    public EventDetails details;
    public LoadEvent loadStats;
    public ErrorCode errorCode;

    public TranslateEventBuilder(int kind) {
        this.kind = kind;
    }
}
