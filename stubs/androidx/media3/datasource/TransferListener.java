// Stand-in for media3's TransferListener: told how many bytes a network source has read.
package androidx.media3.datasource;

public interface TransferListener {
    void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);
}
