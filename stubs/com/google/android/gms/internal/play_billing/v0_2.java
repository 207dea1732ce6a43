// Stand-in for androidx.datastore's preferencesDataStore delegate, filed under this name (v0_2): a is the store's name.
package com.google.android.gms.internal.play_billing;

public final class v0_2 {
    public final String a;

    public v0_2(String a) {
        this.a = a;
    }
}
