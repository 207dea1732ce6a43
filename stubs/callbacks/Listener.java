// Stands in for Firebase datatransport TransportScheduleCallback: told when an event was scheduled, with the error if any.
package callbacks;

public interface Listener {
    void onScheduled(Exception error);
}
