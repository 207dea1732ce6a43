// Stands in for a Firebase components factory: get builds the object.
package factories;

public interface ObjectFactory {
    Object get();
}
