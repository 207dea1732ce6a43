// Stands in for ML Kit's translator event: built from its builder.
package mlproto;

import compat.TranslateEventBuilder;

public final class TranslatorEvent {
    public final TranslateEventBuilder state;

    public TranslatorEvent(TranslateEventBuilder state) {
        this.state = state;
    }
}
