// Stand-in for androidx.lifecycle's ViewModelStore (r0): a maps keys to view models.
package androidx.lifecycle;

import java.util.LinkedHashMap;

public final class r0 {
    public final LinkedHashMap<String, n0_2> a = new LinkedHashMap<>();
}
