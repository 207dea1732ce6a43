/*
 * An a7.p_2 whose invoke picks an action on n by mode m and always returns n6.u_2.a.
 */
package app.eventloop;

public final class g_2 implements a7.p_2 {
    public final int m;
    public final Object n;

    public g_2(int i, Object obj) {
        this.m = i;
        this.n = obj;
    }

    @Override
    public final Object invoke(Object cause, Object value, Object context) {
        // Mode 0 passes cause to an a8.b_2, mode 1 clears a field of an s7.c through s7.c.g and
        // then calls f(null), and any other mode calls b on an s7.g_2.
        switch (this.m) {
            case 0:
                ((a8.b_2) this.n).invoke((Throwable) cause);
                break;
            case 1:
                s7.c target = (s7.c) this.n;
                s7.c.g.set(target, null);
                target.f(null);
                break;
            default:
                s7.g_2 owner = (s7.g_2) this.n;
                owner.b();
                break;
        }
        return n6.u_2.a;
    }

    public g_2(s7.c target, s7.b_2 owner) {
        this.m = 1;
        this.n = target;
    }
}
