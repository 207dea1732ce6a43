// Stands in for kotlinx.coroutines' internal helpers (scrambled name): b marks a removed delayed task, e, g and k as named below.
package app.eventloop;

public final class y_2 {
    public static final p7.t_2 b = new p7.t_2("REMOVED_TASK");

    /** The object's identity as hex. */
    public static String e(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    /** An exception no one handled goes to the thread's uncaught-exception handler. */
    public static void g(Throwable exception, r6.j_2 context) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    /** A job's final state as a Result: a Throwable is a failure, anything else the value. */
    public static Object k(Object state) {
        return state instanceof Throwable ? kotlin.ResultKt.createFailure((Throwable) state) : state;
    }
}
