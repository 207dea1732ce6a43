/*
 * Runnable that carries two millisecond durations and, depending on kind, either passes them with
 * the target to a static PreCacheHelper helper or logs them through the target as a startup
 * first-draw analytics event.
 */
package androidx.media3.exoplayer.source.preload;

import app.tv2.Analytics;

public final class i_2 implements Runnable {
    // Selects whether run() notifies the PreCacheHelper or logs an analytics event.
    public final int kind;

    public final Object target;

    public final long activityToDrawMs;

    public final long processToDrawMs;

    public i_2(
            Object target,
            long activityToDrawMs,
            long processToDrawMs,
            int kind) {
        this.kind = kind;
        this.target = target;
        this.activityToDrawMs = activityToDrawMs;
        this.processToDrawMs = processToDrawMs;
    }

    @Override
    public final void run() {
        // Kind 0 requires target to be a PreCacheHelper and any other kind requires an Analytics
        // instance, so the target must match the kind chosen at construction or the cast throws.
        switch (kind) {
            case 0:
                PreCacheHelper.b(
                        (PreCacheHelper) target, activityToDrawMs, processToDrawMs);
                break;
            // The event carries a fixed screen parameter plus both durations under separate keys,
            // given to Analytics.params as alternating key and value arguments.
            default:
                ((Analytics) target)
                        .logEvent(
                                "tv_startup_first_draw",
                                Analytics.params(
                                        "screen",
                                        "tv_home",
                                        "activity_to_draw_ms",
                                        activityToDrawMs,
                                        "process_to_draw_ms",
                                        processToDrawMs));
                break;
        }
    }
}
