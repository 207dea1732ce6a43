package app.tv2;

public final class RetryBackoff {
    public long retryAfterMillis;

    // Auth failures clear the backoff; network errors (0) and server errors push it out by 30 s.
    public final synchronized void recordResponse(int statusCode, long nowMs) {
        if (statusCode == 401 || statusCode == 403) {
            this.retryAfterMillis = 0L;
        } else if (statusCode == 0 || statusCode >= 500) {
            // max keeps any later deadline. For example, a 500 at now 1000 gives 31000 unless the
            // deadline is already later. Other codes change nothing.
            this.retryAfterMillis = Math.max(this.retryAfterMillis, nowMs + 30_000L);
        }
    }
}
