/*
 * Exposes r7.e_2.p as a; class initialization also reads m1_2.o.
 */
package app.eventloop;

public abstract class g0_2 {
    public static final r7.e_2 a = r7.e_2.p;

    static {
        int ignored = m1_2.o;
    }
}
