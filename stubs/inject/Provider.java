// Stands in for Firebase inject Provider: get gives the value.
package inject;

public interface Provider {
    Object get();
}
