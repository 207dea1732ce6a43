// Stands in for kotlinx.coroutines InternalCompletionHandler (scrambled name): k runs with the cause, or null.
package app.eventloop;

public interface x0_2 {
    void k(Throwable cause);
}
