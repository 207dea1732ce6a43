/*
 * Applies a subtitle size picked from a dialog. It stores the chosen size on the activity and
 * persists a normalized size under a preference for either the source or the translation track. It
 * then re-sizes both subtitle views, logs an analytics event and closes the dialog.
 */
package app.tv2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zenritor.tv.TvPlayerActivity;

public final class SubtitleSizeClickListener implements DialogInterface.OnClickListener {
    public final TvPlayerActivity activity;
    public final boolean isSource;
    public final int[] sizes;

    public SubtitleSizeClickListener(TvPlayerActivity activity, boolean isSource, int[] sizes) {
        this.activity = activity;
        this.isSource = isSource;
        this.sizes = sizes;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        long[] timings = TvPlayerActivity.retryDelaysMs;
        TvPlayerActivity activity = this.activity;
        boolean isSource = this.isSource;
        int[] sizes = this.sizes;
        // which indexes sizes directly, so the sizes array must match the order of the dialog
        // items.
        if (isSource) {
            // The raw choice is kept on the activity, while the preference stores nearestTextSize
            // of it, so the saved value can differ from the one shown.
            int size = activity.subtitleSizeIndex = sizes[which];
            ((SharedPreferences) activity.settingsStore.preferences).edit()
                    .putInt("media_source_subtitle_size_sp", TvYouTubeSupport.nearestTextSize(size, true)).apply();
        } else {
            int size = activity.translationSizeIndex = sizes[which];
            ((SharedPreferences) activity.settingsStore.preferences).edit()
                    .putInt("media_translation_subtitle_size_sp", TvYouTubeSupport.nearestTextSize(size, false)).apply();
        }
        // Both views are re-sized with their current sizes, not just the one that changed; views
        // that do not exist yet are skipped.
        TextView sourceView = activity.sourceSubtitle;
        if (sourceView != null) {
            TvPlayerActivity.applyAutoSizeText(sourceView, activity.subtitleSizeIndex);
        }
        TextView translationView = activity.translatedSubtitle;
        if (translationView != null) {
            TvPlayerActivity.applyAutoSizeText(translationView, activity.translationSizeIndex);
        }
        Analytics analytics = activity.analytics;
        MediaSource2 playbackSource = activity.currentMedia;
        String playerType = playbackSource == null ? "unknown" : TvPlayerActivity.describeSource(playbackSource);
        String textTarget = isSource ? "source" : "translation";
        // Alternating event parameter keys and values
        Object[] params = new Object[8];
        params[0] = "player_type";
        params[1] = playerType;
        params[2] = "text_target";
        params[3] = textTarget;
        params[4] = "size_preset";
        int selected = sizes[which];
        // The logged preset label is looked up by the index of the selected size, next to the raw
        // size value.
        params[5] = TvYouTubeSupport.sizeLabels[TvYouTubeSupport.indexOfTextSize(selected, isSource)];
        params[6] = "size_sp";
        params[7] = sizes[which];
        analytics.logEvent("tv_media_subtitle_size_changed", Analytics.params(params));
        // Dismissing comes before onDialogClosed, so the activity reacts with the dialog already
        // gone.
        dialog.dismiss();
        activity.onDialogClosed();
    }
}
