/*
 * A p7.j_2 acting as an r0 that returns itself from b, reports h as false and is always active.
 */
package app.eventloop;

public final class d1_2 extends p7.j_2 implements r0 {
    @Override
    public final d1_2 b() {
        return this;
    }

    @Override
    public final boolean h() {
        return false;
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
