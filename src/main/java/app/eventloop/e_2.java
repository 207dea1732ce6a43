/*
 * Pairs an int tag a with an object b; toString uses the tag to choose a label and the type that b
 * is cast to.
 */
package app.eventloop;

import java.util.concurrent.ScheduledFuture;

public final class e_2 implements g1_2 {
    public final int a;
    public final Object b;

    public e_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final String toString() {
        // Tag 0 expects a ScheduledFuture, 1 an a7.k_2, anything else an h0_2; a mismatched b
        // throws ClassCastException.
        switch (this.a) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) this.b) + "]";
            case 1:
                return "CancelHandler.UserSupplied[" + ((a7.k_2) this.b).getClass().getSimpleName() + "@" + y_2.e(this) + "]";
            default:
                return "DisposeOnCancel[" + ((h0_2) this.b) + "]";
        }
    }
}
