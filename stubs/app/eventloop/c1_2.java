// Stands in for kotlinx.coroutines JobSupport (scrambled name): a job's state, its children and its completion handlers.
package app.eventloop;

import java.util.concurrent.CancellationException;

public class c1_2 implements u0_2 {
    private final d1_2 list = new d1_2();
    private boolean active;
    private boolean completed;
    private Throwable cause;
    private Object state;

    public c1_2(boolean active) {
        this.active = active;
    }

    @Override
    public synchronized boolean start() {
        if (this.active || this.completed) {
            return false;
        }
        this.active = true;
        return true;
    }

    @Override
    public synchronized boolean isActive() {
        return this.active && !this.completed && this.cause == null;
    }

    @Override
    public synchronized boolean isCancelled() {
        return this.cause != null;
    }

    @Override
    public synchronized CancellationException g() {
        if (this.cause == null && !this.completed) {
            throw new IllegalStateException("Job is still active");
        }
        if (this.cause instanceof CancellationException) {
            return (CancellationException) this.cause;
        }
        CancellationException e = new CancellationException(this.cause == null ? "Job has completed normally" : "Job was cancelled");
        e.initCause(this.cause);
        return e;
    }

    @Override
    public void b(CancellationException cancel) {
        cancelWith(cancel != null ? cancel : new CancellationException("Job was cancelled"));
    }

    /** A child failed: anything but a plain cancellation cancels this job too. */
    public boolean w(Throwable childCause) {
        if (!(childCause instanceof CancellationException)) {
            cancelWith(childCause);
        }
        return true;
    }

    private void cancelWith(Throwable c) {
        synchronized (this) {
            if (this.completed || this.cause != null) {
                return;
            }
            this.cause = c;
        }
        i(z(new b1_2(this.list), c));
    }

    /** Completes with proposed (a Throwable fails the job) and runs every handler once with the cause. */
    public final Object z(b1_2 finishing, Object proposed) {
        Throwable failure = proposed instanceof Throwable ? (Throwable) proposed : null;
        synchronized (this) {
            if (this.completed) {
                return this.state;
            }
            this.completed = true;
            this.state = proposed;
            if (failure != null && this.cause == null) {
                this.cause = failure;
            }
        }
        this.list.d(new p7.h(1), 3);
        for (p7.j_2 node = this.list.next; node != this.list; node = node.next) {
            ((x0_2) node).k(failure);
        }
        if (failure != null && !(failure instanceof CancellationException)) {
            D(failure);
        }
        return proposed;
    }

    /** Runs once the job has completed, with its final state. */
    protected void i(Object state) {
    }

    /** An exception the job failed with; true when handled here. */
    public boolean D(Throwable exception) {
        return false;
    }

    /** Awaits completion: the continuation is resumed with the final state, at once when already complete. */
    public final Object l(r6.d_2 continuation) {
        v(false, true, failure -> continuation.resumeWith(y_2.k(failure != null ? failure : this.state)));
        return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public final h0_2 u(a7.k_2 handler) {
        return v(false, true, handler::invoke);
    }

    @Override
    public final h0_2 v(boolean onCancelling, boolean invokeImmediately, x0_2 handler) {
        y0_2 node = handler instanceof y0_2 ? (y0_2) handler : new y0_2() {
            @Override
            public boolean j() {
                return onCancelling;
            }

            @Override
            public void k(Throwable failure) {
                handler.k(failure);
            }
        };
        if (this.list.a(node, 1)) {
            return node;
        }
        if (invokeImmediately) {
            node.k(this.cause);
        }
        return f1_2.m;
    }

    @Override
    public final k_2 k(c1_2 child) {
        l_2 node = new l_2(this, child);
        if (this.list.a(node, 2)) {
            return node;
        }
        node.k(this.cause);
        return f1_2.m;
    }

    /** The next child after node in its parent's list, or null. */
    public static l_2 L(l_2 node) {
        for (p7.j_2 next = node.next; !(next instanceof d1_2); next = next.next) {
            if (next instanceof l_2 && !next.h()) {
                return (l_2) next;
            }
        }
        return null;
    }

    /** Goes on with a1_2 once child completes: true when it was registered, false when the child had completed. */
    public final boolean U(b1_2 finishing, l_2 child, Object proposed) {
        return child.m.v(false, false, new a1_2(this, finishing, child, proposed)) != f1_2.m;
    }
}
