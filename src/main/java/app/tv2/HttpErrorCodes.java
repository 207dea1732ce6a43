/*
 * Walks a throwable's cause chain at most 16 links deep, which also ends a chain that loops back
 * on itself. It returns the response code of the first Media3 invalid-response exception, or 0 if
 * there is none.
 */
package app.tv2;

import androidx.media3.datasource.HttpDataSource;

public abstract class HttpErrorCodes {
    public static int findHttpStatusCode(Throwable cause) {
        for (int depth = 0; cause != null && depth < 16; depth++, cause = cause.getCause()) {
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                return ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
            }
        }
        return 0;
    }

}
