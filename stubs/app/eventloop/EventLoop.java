// Stands in for kotlinx.coroutines EventLoop under the name the BlockingCoroutine piece uses (n0_2 is the scrambled one).
package app.eventloop;

public abstract class EventLoop {
}
