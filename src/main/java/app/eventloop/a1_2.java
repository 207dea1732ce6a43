/*
 * A y0_2 handler whose k tries to hand t to q.U together with the l_2 that c1_2.L finds after s,
 * retrying once after r.m.d before settling with q.i(q.z(r, t)).
 */
package app.eventloop;

public final class a1_2 extends y0_2 {
    public final c1_2 q;
    public final b1_2 r;
    public final l_2 s;
    public final Object t;

    public a1_2(c1_2 q, b1_2 r, l_2 s, Object t) {
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
    }

    @Override
    public final boolean j() {
        return false;
    }

    @Override
    public final void k(Throwable cause) {
        l_2 s = this.s;
        l_2 next = c1_2.L(s);
        c1_2 q = this.q;
        b1_2 r = this.r;
        Object t = this.t;
        // A null next node counts as a failed attempt, as does U returning false.
        if (next == null || !q.U(r, next, t)) {
            r.m.d(new p7.h(2), 2);
            l_2 retry = c1_2.L(s);
            if (retry == null || !q.U(r, retry, t)) {
                q.i(q.z(r, t));
                return;
            }
        }
    }
}
