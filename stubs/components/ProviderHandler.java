// Stands in for Firebase components' deferred handler: handed the provider once it is there.
package components;

import inject.Provider;

public interface ProviderHandler {
    void handle(Provider provider);
}
