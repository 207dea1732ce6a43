/*
 * Checks on a background thread whether a MediaSource2 session is reachable and posts the answer
 * to the main thread. Mode 0 makes one check and hands the result to WakeServiceTask. Other modes
 * poll until the session is reachable, the thread is interrupted or time runs out, then post the
 * ready flag.
 */
package app.tv2;

import android.os.SystemClock;

import com.zenritor.tv.TvPlayerActivity;

public final class PairingCheckTask implements Runnable {
    public final int mode;
    public final TvPlayerActivity activity;
    public final app.tv2.MediaSource2 session;
    public PairingCheckTask(TvPlayerActivity activity,
                                app.tv2.MediaSource2 session, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
    }

    @Override public final void run() {
        switch (mode) {
        case 0:
            final boolean available = TvPlayerActivity.isSourceReachable(session);
            activity.mainHandler.post(
                    new app.tv2.WakeServiceTask(activity, available, session));
            return;
        default:
            // The deadline uses elapsedRealtime, which is monotonic, so changes to the wall clock
            // do not shorten or extend the 8000 ms window.
            long deadline = SystemClock.elapsedRealtime() + 8000L;
            boolean ready = false;
            /* Poll every 250 ms for up to 8 seconds. */
            while (!Thread.currentThread().isInterrupted()
                    && SystemClock.elapsedRealtime() < deadline) {
                if (TvPlayerActivity.isSourceReachable(session)) {
                    ready = true;
                    break;
                }
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag and stops polling. ready stays false and is
                    // still posted.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            activity.mainHandler.post(
                    new androidx.media3.exoplayer.audio.g_2(3, activity, ready));
        }
    }
}
