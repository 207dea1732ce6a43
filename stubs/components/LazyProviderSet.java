// Stands in for Firebase components LazySet: values once resolved; until then the providers wait in pendingProviders.
package components;

import inject.Provider;
import java.util.HashSet;
import java.util.Set;

public final class LazyProviderSet {
    public Set<Object> values;
    public final Set<Provider> pendingProviders = new HashSet<>();
}
