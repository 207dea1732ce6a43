// Stand-in piece shared by the HTTP data source stand-ins: the transfer listeners and the reading of
// the opened response body.
package androidx.media3.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpStreamSource implements HttpDataSource {
    private final List<TransferListener> transferListeners = new ArrayList<>();
    protected DataSpec dataSpec;
    protected InputStream stream;

    @Override
    public void addTransferListener(TransferListener transferListener) {
        transferListeners.add(transferListener);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read;
        try {
            read = stream.read(buffer, offset, length);
        } catch (IOException e) {
            throw new HttpDataSourceException("Read failed", e, dataSpec);
        }
        if (read > 0) {
            for (TransferListener listener : transferListeners) {
                // Only byte counts reach listeners here; media3 also reports the start and end of
                // each transfer.
                listener.onBytesTransferred(this, dataSpec, true, read);
            }
        }
        return read;
    }
}
