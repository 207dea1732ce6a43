// Stand-in for media3's DataSource: opens a URI and reads its bytes.
package androidx.media3.datasource;

import android.net.Uri;

import androidx.media3.common.DataReader;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface DataSource extends DataReader {
    void addTransferListener(TransferListener transferListener);

    /** Opens the data and returns its length, or -1 when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    Uri getUri();

    Map<String, List<String>> getResponseHeaders();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
