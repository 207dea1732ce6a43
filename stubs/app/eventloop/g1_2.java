// Stands in for kotlinx.coroutines CancelHandler (scrambled name): only a type here.
package app.eventloop;

public interface g1_2 {
}
