// Stands in for Firebase datatransport EventInternal: only a type here.
package events;

public class TransportEvent {
}
