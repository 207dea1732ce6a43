/*
 * Shared no-op h0_2 and k_2, m: a returns false, c does nothing, and it has no parent; e1_2 hands
 * it out from k, u and v.
 */
package app.eventloop;

public final class f1_2 implements h0_2, k_2 {
    public static final f1_2 m = new f1_2();

    @Override
    public final boolean a(Throwable cause) {
        return false;
    }

    @Override
    public final void c() {
    }

    @Override
    public final u0_2 getParent() {
        return null;
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
