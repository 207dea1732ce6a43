/*
 * Gives each thread its own n0_2: a() returns the one in the thread-local, first creating and
 * storing a d_2 for the calling thread.
 */
package app.eventloop;

public abstract class l1_2 {
    public static final ThreadLocal a = new ThreadLocal<>();

    public static n0_2 a() {
        ThreadLocal local = l1_2.a;
        n0_2 loop = (n0_2) local.get();
        if (loop == null) {
            loop = new d_2(Thread.currentThread());
            local.set(loop);
        }
        return loop;
    }
}
