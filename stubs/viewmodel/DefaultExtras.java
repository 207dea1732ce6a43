// Stand-in for androidx.lifecycle's CreationExtras.Empty: EMPTY has no extras.
package viewmodel;

import shared.ExtrasMap;

public final class DefaultExtras {
    public static final ExtrasMap EMPTY = new ExtrasMap();

    private DefaultExtras() {
    }
}
