/*
 * Completes a coroutine by unparking its bound thread, unless completion already runs on that
 * thread.
 */
package app.eventloop

import java.util.concurrent.locks.LockSupport

class UnparkOnResume(
    context: runtime.CoroutineContext,
    val thread: Thread,
    val owner: EventLoop
) : BaseCoroutine(context, true) {

    override fun afterCompletion(o: Any?) {
        if (Thread.currentThread() != thread) {
            LockSupport.unpark(thread)
        }
    }
}
