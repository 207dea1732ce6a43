// Stands in for kotlinx.coroutines JobNode (scrambled name): a completion handler in a job's list; c takes it out.
package app.eventloop;

public abstract class y0_2 extends p7.j_2 implements x0_2, h0_2 {
    public abstract boolean j();

    @Override
    public abstract void k(Throwable cause);

    @Override
    public void c() {
        l();
    }
}
