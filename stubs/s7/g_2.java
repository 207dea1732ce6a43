// Stands in for kotlinx.coroutines SemaphoreImpl (scrambled name): b releases a permit.
package s7;

import java.util.concurrent.Semaphore;

public class g_2 {
    protected final Semaphore permits;

    public g_2(int permits) {
        this.permits = new Semaphore(permits);
    }

    public final void b() {
        this.permits.release();
    }
}
