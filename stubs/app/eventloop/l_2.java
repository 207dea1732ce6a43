// Stands in for kotlinx.coroutines ChildHandleNode (scrambled name): child m in the list of parent p.
package app.eventloop;

public final class l_2 extends y0_2 implements k_2 {
    public final c1_2 p;
    public final c1_2 m;

    public l_2(c1_2 p, c1_2 m) {
        this.p = p;
        this.m = m;
    }

    @Override
    public boolean j() {
        return true;
    }

    /** The parent completed: a failed or cancelled parent cancels the child. */
    @Override
    public void k(Throwable cause) {
        if (cause != null) {
            this.m.b(this.p.g());
        }
    }

    @Override
    public boolean a(Throwable cause) {
        return this.p.w(cause);
    }

    @Override
    public u0_2 getParent() {
        return this.p;
    }
}
