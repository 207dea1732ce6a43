// Stands in for Firebase datatransport EventStore: only a type here.
package eventstore;

public interface EventRepository {
}
