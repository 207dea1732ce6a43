// Stands in for ML Kit's log event builder: the SDK type and the event.
package mllog;

import mlproto.SdkType;
import mlproto.TranslatorEvent;

public final class LogEventBuilder {
    public SdkType sdkType;
    public TranslatorEvent event;
}
