/*
 * Runnable that defers one of two static DownloadCallback task handlers, giving each the stored
 * callback and task, so the handler runs only when run() is executed.
 */
package androidx.media3.exoplayer.source.preload;

public final class m_2 implements Runnable {
    // Selects which DownloadCallback task handler run() calls.
    public final int kind;

    public final PreCacheHelper.DownloadCallback callback;

    public final PreCacheHelper.Task task;

    public m_2(
            PreCacheHelper.DownloadCallback callback, PreCacheHelper.Task task, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PreCacheHelper.DownloadCallback.d(callback, task);
                break;
            default:
                PreCacheHelper.DownloadCallback.g(callback, task);
                break;
        }
    }
}
