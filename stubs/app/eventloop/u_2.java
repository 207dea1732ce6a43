// Stands in for kotlinx.coroutines Job.Key (scrambled name): n is the key of a job in a context.
package app.eventloop;

public final class u_2 implements r6.i_2 {
    public static final u_2 n = new u_2();
}
