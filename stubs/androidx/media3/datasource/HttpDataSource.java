// Stand-in for media3's HttpDataSource: an HTTP data source and its errors.
package androidx.media3.datasource;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** The request failed before a response came. */
    class HttpDataSourceException extends IOException {
        public final DataSpec dataSpec;

        public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec) {
            super(message, cause);
            this.dataSpec = dataSpec;
        }
    }

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, String responseMessage, DataSpec dataSpec) {
            super("Response code: " + responseCode + " " + responseMessage, null, dataSpec);
            this.responseCode = responseCode;
        }
    }
}
