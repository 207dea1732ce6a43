// Stands in for kotlinx.coroutines CancellableContinuationImpl (scrambled name): B resumes it with Unit on this thread.
package app.eventloop;

public abstract class h implements f_2 {
    public final void B(m0_2 dispatcher) {
        resumeWith(kotlin.Unit.INSTANCE);
    }
}
