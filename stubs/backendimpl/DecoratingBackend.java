// Stands in for Firebase datatransport's decorating backend (events are not sent here): it adds nothing to an event.
package backendimpl;

import backends.TransportBackend;
import events.TransportEvent;

public class DecoratingBackend implements TransportBackend {
    public TransportEvent decorate(TransportEvent event) {
        return event;
    }
}
