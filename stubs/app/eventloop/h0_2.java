// Stands in for kotlinx.coroutines DisposableHandle (scrambled name): c disposes.
package app.eventloop;

public interface h0_2 {
    void c();
}
