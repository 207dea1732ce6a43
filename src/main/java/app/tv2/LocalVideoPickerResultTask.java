/*
 * Task that delivers the result of a local video lookup to the picker activity. It carries the
 * request's cancellation signal and generation, plus the found URI, MIME type, flags and title.
 * When run, it does nothing unless the activity is active and the request is neither cancelled nor
 * superseded. It then clears the pending search state and either shows an open-failed status or
 * returns the video to the caller and finishes.
 */
package app.tv2;

import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvLocalVideoPickerActivity;

public final class LocalVideoPickerResultTask implements Runnable {
    public final TvLocalVideoPickerActivity activity;
    public final CancellationSignal cancellation;
    public final int generation;
    public final boolean success;
    public final Uri uri;
    public final String mimeType;
    public final int flags;
    public final String title;

    private void deliverResult() {
        int i = TvLocalVideoPickerActivity.NO_FLAGS;
        TvLocalVideoPickerActivity tvLocalVideoPickerActivity = this.activity;
        if (tvLocalVideoPickerActivity.isActive()) {
            CancellationSignal cancellationSignal = this.cancellation;
            // Ignore results of cancelled or superseded requests
            if (!cancellationSignal.isCanceled() && this.generation == tvLocalVideoPickerActivity.requestGeneration) {
                // The pending timeout callback is removed so it cannot fire after the result has
                // arrived.
                if (tvLocalVideoPickerActivity.pendingTimeout != null) {
                    tvLocalVideoPickerActivity.mainHandler.removeCallbacks(tvLocalVideoPickerActivity.pendingTimeout);
                }
                // All search state is reset before the success check, so both outcomes leave the
                // picker idle with the loading indicator hidden.
                tvLocalVideoPickerActivity.pendingTimeout = null;
                tvLocalVideoPickerActivity.pendingFuture = null;
                tvLocalVideoPickerActivity.searching = false;
                tvLocalVideoPickerActivity.cancellationSignal = null;
                tvLocalVideoPickerActivity.loadingIndicator.setVisibility(View.GONE);
                tvLocalVideoPickerActivity.updateButtons();
                if (!this.success) {
                    tvLocalVideoPickerActivity.statusResId = R.string.tv_local_picker_open_failed;
                    tvLocalVideoPickerActivity.updateStatus();
                    return;
                }
                // Result code -1 is Activity.RESULT_OK. The intent carries the URI with its MIME
                // type, the stored flags, and the title as EXTRA_TITLE.
                tvLocalVideoPickerActivity.setResult(-1, new Intent().setDataAndType(this.uri, this.mimeType).addFlags(this.flags).putExtra("android.intent.extra.TITLE", this.title));
                tvLocalVideoPickerActivity.finish();
            }
        }
    }

    @Override
    public final void run() {
        deliverResult();
    }

    public LocalVideoPickerResultTask(TvLocalVideoPickerActivity tvLocalVideoPickerActivity, CancellationSignal cancellationSignal, int generation, boolean success, Uri uri, String mimeType, int flags, String title) {
        this.activity = tvLocalVideoPickerActivity;
        this.cancellation = cancellationSignal;
        this.generation = generation;
        this.success = success;
        this.uri = uri;
        this.mimeType = mimeType;
        this.flags = flags;
        this.title = title;
    }
}
