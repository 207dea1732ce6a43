/*
 * Media3 load-error policy that, for catalog media (non-empty catalogId), gives up on client
 * errors and 503 instead of retrying, and otherwise uses the default retry delay.
 */
package app.tv2;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import com.zenritor.tv.TvPlayerActivity;

public final class TvLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    public final TvPlayerActivity activity;

    public TvLoadErrorPolicy(TvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        TvPlayerActivity activity = this.activity;
        if (!activity.catalogId.isEmpty()) {
            int findHttpStatusCode = HttpErrorCodes.findHttpStatusCode(loadErrorInfo.exception);
            // && binds before ||, so 404 and 429 return C.TIME_UNSET (no retry) while 408 and 500
            // fall through; onPlayerError uses the same test to skip recovery.
            if (findHttpStatusCode >= 400 && findHttpStatusCode < 500 && findHttpStatusCode != 408 || findHttpStatusCode == 503) {
                return C.TIME_UNSET;
            }
        }
        return super.getRetryDelayMsFor(loadErrorInfo);
    }
}
