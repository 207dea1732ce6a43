// Stands in for Firebase datatransport TransportScheduleCallback: told of an error that is ignored.
package transport;

public interface Listener {
    void onIgnoredError(Exception e);
}
