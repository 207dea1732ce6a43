// Stands in for Firebase datatransport TransportBackend: only a type here.
package backends;

public interface TransportBackend {
}
