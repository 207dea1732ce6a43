// Stands in for Firebase components OptionalProvider: delegate is EMPTY_PROVIDER until provided; handler waits for it.
package components;

import inject.Provider;

public final class DeferredProvider implements Provider {
    public static final Provider EMPTY_PROVIDER = () -> null;
    public volatile Provider delegate = EMPTY_PROVIDER;
    public ProviderHandler handler;

    public DeferredProvider(ProviderHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object get() {
        return this.delegate.get();
    }
}
