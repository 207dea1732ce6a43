/*
 * An m0_2 tied to the Thread passed in, which D returns.
 */
package app.eventloop;

public final class d_2 extends m0_2 {
    public final Thread v;

    public d_2(Thread v) {
        this.v = v;
    }

    @Override
    public final Thread D() {
        return this.v;
    }
}
