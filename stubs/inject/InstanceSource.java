// Stand-in for Firebase datatransport's injected provider: get gives the instance.
package inject;

public interface InstanceSource {
    Object get();
}
