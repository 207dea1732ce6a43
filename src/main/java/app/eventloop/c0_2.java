/*
 * An a_2 that implements b0_2 by passing c straight to the inherited l.
 */
package app.eventloop;

public class c0_2 extends a_2 implements b0_2 {
    public c0_2(r6.j_2 context, boolean active) {
        super(context, active);
    }

    @Override
    public final Object c(r6.d_2 continuation) {
        return l(continuation);
    }
}
