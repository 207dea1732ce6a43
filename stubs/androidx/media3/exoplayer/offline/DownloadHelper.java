// Stand-in for media3's DownloadHelper: only its prepared callback is called.
package androidx.media3.exoplayer.offline;

public final class DownloadHelper {
    private final Callback callback;

    public DownloadHelper(Callback callback) {
        this.callback = callback;
    }

    public static void d(DownloadHelper helper, boolean tracksInfoAvailable) {
        helper.callback.onPrepared(helper, tracksInfoAvailable);
    }

    public interface Callback {
        void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable);
    }
}
