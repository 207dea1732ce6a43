/*
 * An r6.d_2 extended with isActive, h, and d, which also takes an a7.p_2.
 */
package app.eventloop;

public interface f_2 extends r6.d_2 {
    p7.t_2 d(Object value, a7.p_2 onCancellation);

    void h(Object token);

    boolean isActive();
}
