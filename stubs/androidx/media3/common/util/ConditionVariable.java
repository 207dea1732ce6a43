// Stand-in for media3's ConditionVariable: a gate that threads wait on until it is opened.
package androidx.media3.common.util;

public final class ConditionVariable {
    private boolean isOpen;

    public synchronized void open() {
        isOpen = true;
        notifyAll();
    }

    public synchronized void block() throws InterruptedException {
        while (!isOpen) {
            wait();
        }
    }
}
