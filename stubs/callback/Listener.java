// Stands in for Firebase datatransport TransportScheduleCallback: told when a send was scheduled, with the error if any.
package callback;

public interface Listener {
    void onComplete(Exception error);
}
