package androidx.recyclerview.widget;

import java.util.concurrent.atomic.AtomicLong;

import app.translate.holder.SwitchableHolder;
import tasks.OnCompleteListener;
import tasks.Task;

/**
 * Three roles under one class. With no arguments it is a bit set of child positions, 64 per link:
 * n holds the bits and o the next link. With (text, positionMs) it holds a subtitle cue's text in
 * o and its position in n. With (holder, timeMs, 4) it is the telemetry log's listener: once
 * the log completes it records timeMs as the holder's last log time.
 */
public final class c implements OnCompleteListener {
    public long n;
    public Object o;

    public c() {
    }

    public c(String text, long positionMs) {
        this.o = text;
        this.n = positionMs;
    }

    public c(Object holder, long timeMs, int kind) {
        this.o = holder;
        this.n = timeMs;
    }

    @Override
    public void onComplete(Task<?> task) {
        ((AtomicLong) ((SwitchableHolder) o).third).set(n);
    }

    private c next() {
        if (o == null) {
            o = new c();
        }
        return (c) o;
    }

    public final void a(int index) {
        if (index >= 64) {
            if (o != null) {
                ((c) o).a(index - 64);
            }
        } else {
            n &= ~(1L << index);
        }
    }

    /** How many bits are set below index. */
    public final int b(int index) {
        if (o == null) {
            return index >= 64 ? Long.bitCount(n) : Long.bitCount(n & ((1L << index) - 1L));
        }
        return index < 64 ? Long.bitCount(n & ((1L << index) - 1L)) : ((c) o).b(index - 64) + Long.bitCount(n);
    }

    public final boolean d(int index) {
        if (index >= 64) {
            return o != null && ((c) o).d(index - 64);
        }
        return (n & (1L << index)) != 0L;
    }

    /** Inserts a bit at index, shifting the later ones up by one. */
    public final void e(int index, boolean value) {
        if (index >= 64) {
            next().e(index - 64, value);
            return;
        }
        boolean lastBit = (n & Long.MIN_VALUE) != 0L;
        long mask = (1L << index) - 1L;
        long before = n & mask;
        long after = n & ~mask;
        n = before | (after << 1);
        if (value) {
            n |= 1L << index;
        } else {
            a(index);
        }
        if (lastBit || o != null) {
            next().e(0, lastBit);
        }
    }

    /** Removes the bit at index, shifting the later ones down; returns whether it was set. */
    public final boolean g(int index) {
        if (index >= 64) {
            return next().g(index - 64);
        }
        long mask = 1L << index;
        boolean value = (n & mask) != 0L;
        n &= ~mask;
        long before = n & (mask - 1L);
        n = before | Long.rotateRight(n & ~(mask - 1L), 1);
        if (o != null) {
            if (((c) o).d(0)) {
                n |= Long.MIN_VALUE;
            }
            ((c) o).g(0);
        }
        return value;
    }

    @Override
    public final String toString() {
        return o == null ? Long.toBinaryString(n) : o.toString() + "xx" + Long.toBinaryString(n);
    }
}
