package app.tv2;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

/**
 * On the main thread: the result of the reachability check before an external resume. A reachable
 * source resumes the media; otherwise the failure is shown.
 */
public final class WakeServiceTask implements Runnable {
    public final TvPlayerActivity activity;
    public final boolean available;
    public final MediaSource2 session;

    public WakeServiceTask(TvPlayerActivity activity, boolean available, MediaSource2 session) {
        this.activity = activity;
        this.available = available;
        this.session = session;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.externalResumeInProgress = false;
        if (available) {
            activity.restoreExternalMedia(session);
        } else {
            activity.showMessage(0L, activity.getString(R.string.stremio_resume_failed));
        }
    }
}
