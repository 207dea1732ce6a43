/*
 * An h0_2 that adds a, taking a Throwable, and getParent.
 */
package app.eventloop;

public interface k_2 extends h0_2 {
    boolean a(Throwable cause);

    u0_2 getParent();
}
