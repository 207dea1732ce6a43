/*
 * Tracks one playback session on the elapsed-realtime clock: play spans add to accumulatedPlayMs,
 * rebuffer spans add to a running total and a maximum, and seeks are counted and logged as
 * bucketed analytics events. Start timestamps use Long.MIN_VALUE to mean no span is open, so the
 * closing methods do nothing when nothing was started. Bundles from buildEventParams carry the
 * player type and current stream source ahead of the caller's parameters.
 */
package app.tv2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Collects playback timing, rebuffering and seek statistics and reports them through {@link Analytics}.
 */
public final class PlaybackMetrics2 {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Analytics analytics;
    public final String playerType;
    public final androidx.emoji2.text.m_2 reportTask;
    public long accumulatedPlayMs;
    /**
     * Long.MIN_VALUE means no span is open; the same holds for playStartedAt and
     * rebufferStartedAt.
     */
    public long loadStartedAt = Long.MIN_VALUE;
    public long playStartedAt = Long.MIN_VALUE;
    public boolean isPlaying;
    public boolean isBuffering;
    public long rebufferStartedAt = Long.MIN_VALUE;
    public long totalRebufferMs;
    public long maxRebufferMs;
    public int stallCount;
    public int seekCount;
    public String streamSource = "unknown";
    public int errorCount;
    /** Set once the session's health summary is logged. */
    public boolean summarySent;

    public PlaybackMetrics2(Analytics analytics, TvMenuAction onDurationEnded) {
        this.analytics = analytics;
        this.playerType = "media3";
        this.reportTask = new androidx.emoji2.text.m_2(this, analytics, onDurationEnded, 14);
    }

    public static String durationBucket(long millis) {
        // Negative input clamps to zero and the division floors: 119999 ms is 119 s, "30_119s"; -5
        // ms gives "lt_30s".
        final long seconds = Math.max(0L, millis) / 1000L;
        if (seconds < 30L) {
            return "lt_30s";
        } else if (seconds < 120L) {
            return "30_119s";
        } else if (seconds < 600L) {
            return "2_9m";
        } else if (seconds < 1_800L) {
            return "10_29m";
        } else {
            return "ge_30m";
        }
    }

    public final void accumulatePlayTime() {
        if (playStartedAt == Long.MIN_VALUE) {
            return;
        }
        // Example: started at 5000, now 8000, adds 3000 and clears the start, so an immediate
        // second call adds nothing; a negative difference adds zero.
        accumulatedPlayMs += Math.max(0L, SystemClock.elapsedRealtime() - playStartedAt);
        playStartedAt = Long.MIN_VALUE;
    }

    /** Prefixes the player type and stream source to caller-supplied event parameters. */
    public final Bundle buildEventParams(Object... params) {
        // Layout is name, value, name, value; callers pass alternating names and values, as
        // reportSeek does.
        Object[] merged = new Object[params.length + 4];
        merged[0] = "player_type";
        merged[1] = playerType;
        merged[2] = "stream_source";
        merged[3] = streamSource;
        System.arraycopy(params, 0, merged, 4, params.length);
        return Analytics.params(merged);
    }

    public final long endRebuffer() {
        if (rebufferStartedAt == Long.MIN_VALUE) {
            return 0L;
        }
        // Example: started at 10000, now 12500, returns 2500, adds it to totalRebufferMs and
        // raises maxRebufferMs if 2500 is larger.
        final long sessionDuration = Math.max(0L, SystemClock.elapsedRealtime() - rebufferStartedAt);
        rebufferStartedAt = Long.MIN_VALUE;
        totalRebufferMs += sessionDuration;
        maxRebufferMs = Math.max(maxRebufferMs, sessionDuration);
        return sessionDuration;
    }

    /** Reports a seek request with its direction, distance and start position buckets. */
    public final void reportSeek(long fromMs, long toMs, String controlOrigin) {
        seekCount++;
        // Equal positions count as forward.
        String direction = toMs >= fromMs ? "forward" : "backward";
        long distance = Math.abs(toMs - fromMs);
        String bucket;
        // Example: 60000 to 50000 is backward, distance 10000 gives "5_14s", and position_bucket
        // is durationBucket(60000), "30_119s".
        if (distance < 5_000L) {
            bucket = "lt_5s";
        } else if (distance < 15_000L) {
            bucket = "5_14s";
        } else if (distance < 60_000L) {
            bucket = "15_59s";
        } else if (distance < 300_000L) {
            bucket = "1_4m";
        } else {
            bucket = "ge_5m";
        }
        Bundle params = buildEventParams(
                "control_origin", controlOrigin,
                "seek_direction", direction,
                "seek_distance_bucket", bucket,
                "position_bucket", durationBucket(fromMs)
        );
        analytics.logEvent("tv_seek_requested", params);
    }
}
