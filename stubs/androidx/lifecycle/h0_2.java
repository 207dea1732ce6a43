// Stand-in for androidx.lifecycle's saved-state handle controller (h0_2): a(vm, registry, lifecycle) attaches the registry to a reused view model.
package androidx.lifecycle;

import java.util.Map;
import java.util.WeakHashMap;

public final class h0_2 {
    public static final Map<n0_2, Object> attached = new WeakHashMap<>();

    private h0_2() {
    }

    public static void a(n0_2 viewModel, Object registry, Lifecycle lifecycle) {
        synchronized (attached) {
            attached.put(viewModel, registry);
        }
    }
}
