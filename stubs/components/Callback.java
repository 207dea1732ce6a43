// Stands in for Firebase components ComponentFactory: creates a component from the container.
package components;

public interface Callback {
    Object createComponents(ComponentContainer container);
}
