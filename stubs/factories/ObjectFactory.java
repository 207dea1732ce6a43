// Stand-in for Firebase Sessions' component factory: get builds the instance.
package factories;

public interface ObjectFactory {
    Object get();
}
