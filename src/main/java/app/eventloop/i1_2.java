/*
 * An a_2 whose D passes every cause to y_2.g with o and always returns true.
 */
package app.eventloop;

public class i1_2 extends a_2 {
    public i1_2(r6.j_2 context, boolean active) {
        super(context, active);
    }

    @Override
    public final boolean D(Throwable cause) {
        y_2.g(cause, this.o);
        return true;
    }
}
