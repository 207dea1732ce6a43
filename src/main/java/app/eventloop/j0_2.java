/*
 * A k0_2 task whose run calls o.B(p), handing the h its m0_2.
 */
package app.eventloop;

public final class j0_2 extends k0_2 {
    public final m0_2 p;
    public final h o;

    public j0_2(m0_2 p, long m, h o) {
        this.p = p;
        this.m = m;
        // The index starts at -1, which is not a valid array position.
        this.n = -1;
        this.o = o;
    }

    @Override
    public final void run() {
        this.o.B(this.p);
    }

    @Override
    public final String toString() {
        return super.toString() + this.o;
    }
}
