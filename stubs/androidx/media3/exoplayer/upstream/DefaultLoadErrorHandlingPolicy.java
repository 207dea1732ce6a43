// Stand-in for media3's DefaultLoadErrorHandlingPolicy: a missing file is fatal, other errors wait a second more each time, at most five.
package androidx.media3.exoplayer.upstream;

import androidx.media3.common.C;

import java.io.FileNotFoundException;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        if (loadErrorInfo.exception instanceof FileNotFoundException) {
            return C.TIME_UNSET;
        }
        return Math.min((loadErrorInfo.errorCount - 1) * 1000L, 5000L);
    }
}
