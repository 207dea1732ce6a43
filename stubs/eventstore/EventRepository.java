// Stand-in for Firebase datatransport's event store interface.
package eventstore;

public interface EventRepository {
}
