// Stand-in for media3's LoadErrorHandlingPolicy: how long to wait before a failed load is tried again.
package androidx.media3.exoplayer.upstream;

import java.io.IOException;

public interface LoadErrorHandlingPolicy {
    /** The delay before the next try, or C.TIME_UNSET when the error is fatal. */
    long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo);

    final class LoadErrorInfo {
        public final IOException exception;
        public final int errorCount;

        public LoadErrorInfo(IOException exception, int errorCount) {
            this.exception = exception;
            this.errorCount = errorCount;
        }
    }
}
