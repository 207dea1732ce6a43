// Stands in for kotlinx.coroutines Incomplete (scrambled name): b is the state's list of handlers.
package app.eventloop;

public interface r0 {
    d1_2 b();

    boolean isActive();
}
