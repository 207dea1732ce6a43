// Stand-in for androidx.lifecycle's ViewModelProvider key holder (o0_2): n is the extras key under which the view model's key goes.
package androidx.lifecycle;

public final class o0_2 {
    public static final Object n = new Object();

    private o0_2() {
    }
}
