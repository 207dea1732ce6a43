// Stand-in for Firebase Sessions' caching provider: the factory runs once and its instance is kept.
package factories;

public final class CachedFactory {
    private final ObjectFactory factory;
    private Object instance;

    public CachedFactory(ObjectFactory factory) {
        this.factory = factory;
    }

    public synchronized Object get() {
        if (instance == null) {
            instance = factory.get();
        }
        return instance;
    }
}
