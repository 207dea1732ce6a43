/*
 * Measures when a view is about to draw for the first time. It records two elapsed times, one
 * since this listener's start and one since the failure reporter's start. It hands both to the
 * callback through a posted runnable and then detaches itself.
 */
package app.tv2;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.media3.exoplayer.source.preload.i_2;

public final class FirstDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final Analytics callback;
    public boolean drawn;
    public final long startMs;
    public final View view;

    public FirstDrawListener(View view, long start, Analytics callback) {
        this.view = view;
        this.startMs = start;
        this.callback = callback;
    }

    @Override
    public final boolean onPreDraw() {
        // The drawn flag makes the measurement happen once, even if the listener is still called
        // after removal or removal was skipped.
        if (drawn) {
            return true;
        } else {
            drawn = true;
            View view = this.view;
            ViewTreeObserver vto = view.getViewTreeObserver();
            // Removing from a dead observer throws, so removal is attempted only when the observer
            // is alive; otherwise the drawn flag alone stops repeats.
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(this);
            }
            long now = SystemClock.elapsedRealtime();
            // Both elapsed times are clamped at 0: one from this listener's start and one from
            // PlayerFailureReporter.startRealtimeMs.
            long durationMs0 = Math.max(0L, now - this.startMs);
            long durationMs1 = Math.max(0L, now - PlayerFailureReporter.startRealtimeMs);
            // Posting defers the callback until after the current draw pass rather than running it
            // inside onPreDraw.
            view.post(new i_2(callback, durationMs0, durationMs1, 1));
            return true;
        }
    }
}
