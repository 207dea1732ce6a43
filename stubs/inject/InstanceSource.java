// Stands in for a Firebase datatransport provider: get gives the instance.
package inject;

public interface InstanceSource {
    Object get();
}
