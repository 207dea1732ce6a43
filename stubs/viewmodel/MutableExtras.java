// Stand-in for androidx.lifecycle's MutableCreationExtras: a copy of the given extras that can take more.
package viewmodel;

import shared.ExtrasMap;

public final class MutableExtras extends ExtrasMap {
    public MutableExtras(ExtrasMap initial) {
        map.putAll(initial.map);
    }
}
