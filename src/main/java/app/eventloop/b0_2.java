/*
 * A u0_2 that also offers c, taking an r6.d_2 continuation.
 */
package app.eventloop;

public interface b0_2 extends u0_2 {
    Object c(r6.d_2 continuation);
}
