// Stands in for a Firebase components double-checked provider: builds the object once, then gives the same.
package factories;

public final class CachedFactory implements ObjectFactory {
    private final ObjectFactory factory;
    private volatile Object instance;

    public CachedFactory(ObjectFactory factory) {
        this.factory = factory;
    }

    @Override
    public Object get() {
        Object result = this.instance;
        if (result == null) {
            synchronized (this) {
                result = this.instance;
                if (result == null) {
                    result = this.factory.get();
                    this.instance = result;
                }
            }
        }
        return result;
    }
}
