// Stands in for kotlinx.coroutines EventLoop (scrambled name): the same class as EventLoop.
package app.eventloop;

public abstract class n0_2 extends EventLoop {
}
