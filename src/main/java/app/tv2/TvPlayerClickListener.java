/*
 * Click handler for an entry in the player activity's recent list. Mode 0 reopens the entry using,
 * in order of preference, a local history record of tv origin, a Stremio source, a cached external
 * media entry, or a prompt to pick the file again. Any other mode shows the entry's menu anchored
 * to the clicked view.
 */
package app.tv2;

import android.app.AlertDialog;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvPlayerActivity;

import history.RecentHistory;

public final class TvPlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final TvPlayerActivity activity;
    public final TranslationSegment segment;

    public TvPlayerClickListener(TvPlayerActivity tvPlayerActivity, TranslationSegment translationSegment, int mode) {
        this.mode = mode;
        this.activity = tvPlayerActivity;
        this.segment = translationSegment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                String key = this.segment.text;
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                TvPlayerActivity tvPlayerActivity = this.activity;
                // If restartWithReason returns true, or the activity is not started, the click
                // does nothing.
                if (!tvPlayerActivity.restartWithReason("recent_video") && tvPlayerActivity.activityStarted) {
                    RecentHistory recentHistory = tvPlayerActivity.recentHistory;
                    StremioItemId stremioItemId = this.segment.timing;
                    boolean slow = this.segment.isFinal;
                    long startMs = this.segment.startMs;
                    HistoryEntry record = recentHistory.find(key);
                    // A history record with origin tv is opened directly as a local video; every
                    // other case logs the analytics event first.
                    if (record == null || !"tv".equals(record.origin)) {
                        // resume_available is true only for a positive start position, and
                        // content_type falls back to unknown when there is no item id.
                        tvPlayerActivity.analytics.logEvent("tv_recent_playback_opened", Analytics.params("content_type", stremioItemId == null ? "unknown" : stremioItemId.type, "resume_available", startMs > 0, "source_slow", slow, "history_origin", this.segment.origin));
                        if (stremioItemId != null) {
                            tvPlayerActivity.openStremioSource(stremioItemId, this.segment.text, this.segment.startMs, this.segment.isFinal);
                            return;
                        }
                        MediaSource2 findCachedEntry = tvPlayerActivity.findCachedEntry(this.segment);
                        // With neither an item id nor a cached entry, a dialog titled with the
                        // segment key asks the user to pick the file again.
                        if (findCachedEntry == null) {
                            new AlertDialog.Builder(tvPlayerActivity).setTitle(this.segment.key).setMessage(R.string.tv_file_reopen).setPositiveButton(R.string.open_local_video, new TvPlayerChoiceListener(tvPlayerActivity, this.segment, 0)).setNegativeButton(17039360, null).show();
                        } else {
                            // A saved position is applied only if it is positive, so 0 starts from
                            // the beginning.
                            if (startMs > 0) {
                                findCachedEntry = findCachedEntry.withStartPosition(startMs);
                            }
                            tvPlayerActivity.resumeExternalMedia(findCachedEntry, tvPlayerActivity.settingsStore.getExternalHistoryContent(System.currentTimeMillis(), key, slow));
                        }
                    } else {
                        tvPlayerActivity.openLocalVideo(record);
                    }
                }
                return;
            }
            default: {
                long[] retryDelays = TvPlayerActivity.retryDelaysMs;
                this.activity.showRecentItemMenu(this.segment, view);
                return;
            }
        }
    }
}
