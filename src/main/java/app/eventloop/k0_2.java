/*
 * A delayed Runnable ordered by its long time m and disposable as an h0_2, belonging to at most
 * one l0_2 queue recorded in _heap. b inserts it and c removes it, each locking the task first and
 * then the queue, and d records the owning queue.
 */
package app.eventloop;

public abstract class k0_2 implements Runnable, Comparable, h0_2 {
    /**
     * Either the owning queue or y_2.b; once it is y_2.b, b refuses the task, d throws and c does
     * nothing.
     */
    private volatile Object _heap;
    public long m;
    public int n;

    // Returns 0 when queued, 1 when the loop is no longer accepting tasks, 2 when this task was disposed
    public final int b(long now, l0_2 queue, m0_2 loop) {
        synchronized (this) {
            if (this._heap != y_2.b) {
                synchronized (queue) {
                    k0_2[] tasks = queue.a;
                    k0_2 first;
                    if (tasks != null) {
                        first = tasks[0];
                    } else {
                        first = null;
                    }
                    if (m0_2.u.get(loop) == 0) {
                        // An empty queue sets c to now; otherwise now is pulled back to the head's
                        // time if that is earlier, and c only moves forward. Example: c 100, head
                        // at 150, now 120 keeps now at 120 and raises c to 120.
                        if (first == null) {
                            queue.c = now;
                        } else {
                            long firstTime = first.m;
                            if (firstTime - now < 0L) {
                                now = firstTime;
                            }
                            if (now - queue.c > 0L) {
                                queue.c = now;
                            }
                        }
                        long time = this.m;
                        long minTime = queue.c;
                        // A task due before c is moved up to it: a task at 110 in that example
                        // becomes 120.
                        if (time - minTime < 0L) {
                            this.m = minTime;
                        }
                        queue.a(this);
                        return 0;
                    }
                    return 1;
                }
            }
        }
        return 2;
    }

    @Override
    public final void c() {
        synchronized (this) {
            Object heap = this._heap;
            p7.t_2 removed = y_2.b;
            if (heap != removed) {
                p7.v_2 queue;
                if (heap instanceof l0_2) {
                    queue = (l0_2) heap;
                } else {
                    queue = null;
                }
                if (queue != null) {
                    synchronized (queue) {
                        Object current = this._heap;
                        // Rechecks _heap under the queue lock, then removes the task at its index
                        // n.
                        if ((current instanceof p7.v_2 ? (p7.v_2) current : null) != null) {
                            queue.b(this.n);
                        }
                    }
                }
                // Disposal is recorded even when no queue held the task.
                this._heap = removed;
                return;
            }
        }
    }

    @Override
    public final int compareTo(Object obj) {
        k0_2 other = (k0_2) obj;
        // The sign of the difference tolerates wraparound: Long.MAX_VALUE minus Long.MIN_VALUE
        // overflows to -1, ordering MAX_VALUE first.
        long diff = this.m - other.m;
        if (diff > 0L) {
            return 1;
        }
        if (diff < 0L) {
            return -1;
        }
        return 0;
    }

    public final void d(l0_2 queue) {
        if (this._heap == y_2.b) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this._heap = queue;
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.m + "]";
    }
}
