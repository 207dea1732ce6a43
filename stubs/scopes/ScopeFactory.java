// Stands in for kotlinx.coroutines CoroutineScope(context): a scope over the context.
package scopes;

import kotlin.coroutines.CoroutineContext;

public final class ScopeFactory {
    public final CoroutineContext context;

    private ScopeFactory(CoroutineContext context) {
        this.context = context;
    }

    public static ScopeFactory create(CoroutineContext context) {
        return new ScopeFactory(context);
    }
}
