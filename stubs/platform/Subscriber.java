// Stands in for Firebase platform-info LibraryVersion: only a type here.
package platform;

public interface Subscriber {
}
