// Stands in for kotlinx.coroutines AbstractCoroutine (scrambled name): a job running in context o.
package app.eventloop;

public abstract class a_2 extends c1_2 {
    public final r6.j_2 o;

    public a_2(r6.j_2 context, boolean active) {
        super(active);
        this.o = context;
    }

    /** Runs when the coroutine's body resumes it with its state. */
    public void j(Object state) {
        i(state);
    }
}
