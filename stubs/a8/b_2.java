// Stands in for a kotlinx.coroutines cancellation handler (scrambled name): invoked with the cause.
package a8;

public interface b_2 {
    void invoke(Throwable cause);
}
