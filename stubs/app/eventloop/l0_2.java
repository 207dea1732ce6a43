// Stands in for kotlinx.coroutines DelayedTaskQueue (scrambled name): tasks a ordered by time, earliest first; c is the minimum time.
package app.eventloop;

import java.util.Arrays;

public final class l0_2 extends p7.v_2 {
    public k0_2[] a;
    public long c;
    private int size;

    public l0_2(long c) {
        this.c = c;
    }

    /**
     * Keeps a fully sorted array by insertion, unsynchronized; kotlinx.coroutines keeps a locked
     * binary heap.
     */
    public final void a(k0_2 task) {
        if (this.a == null) {
            this.a = new k0_2[4];
        } else if (this.size == this.a.length) {
            this.a = Arrays.copyOf(this.a, this.size * 2);
        }
        int i = this.size++;
        while (i > 0 && this.a[i - 1].compareTo(task) > 0) {
            this.a[i] = this.a[i - 1];
            this.a[i].n = i;
            i--;
        }
        this.a[i] = task;
        task.n = i;
        task.d(this);
    }

    @Override
    public final void b(int index) {
        System.arraycopy(this.a, index + 1, this.a, index, this.size - index - 1);
        this.a[--this.size] = null;
        for (int i = index; i < this.size; i++) {
            this.a[i].n = i;
        }
    }
}
