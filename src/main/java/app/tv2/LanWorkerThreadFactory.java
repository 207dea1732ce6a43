/*
 * Creates daemon threads named DualSubTvLanWorker, so running tasks do not keep the process alive
 * on their own.
 */
package app.tv2;

import java.util.concurrent.ThreadFactory;

public final class LanWorkerThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DualSubTvLanWorker");
        thread.setDaemon(true);
        return thread;
    }
}
