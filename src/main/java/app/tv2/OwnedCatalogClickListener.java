/*
 * Handles clicks for two controls on the owned catalog screen, chosen by mode: mode 0 closes the
 * activity, and any other mode opens a topic filter dialog.
 */
package app.tv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenritor.R;
import com.zenritor.tv.TvOwnedCatalogActivity;

import java.util.ArrayList;
import java.util.List;

public final class OwnedCatalogClickListener implements View.OnClickListener {
    public final int mode;
    public final TvOwnedCatalogActivity activity;

    public OwnedCatalogClickListener(TvOwnedCatalogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                int theme = TvOwnedCatalogActivity.DEFAULT_FLAGS;
                this.activity.finish();
                break;
            default:
                int i = TvOwnedCatalogActivity.DEFAULT_FLAGS;
                TvOwnedCatalogActivity activity = this.activity;
                // The list starts with an empty topic, shown with the all-items label, followed by
                // each distinct item topic in first-seen order.
                ArrayList topics = new ArrayList();
                topics.add("");
                for (VideoMetadata item : (List<VideoMetadata>) activity.allItems) {
                    if (!topics.contains(item.topic)) {
                        topics.add(item.topic);
                    }
                }
                String[] labels = new String[topics.size()];
                for (int index = 0; index < labels.length; index++) {
                    labels[index] = ((String)topics.get(index)).isEmpty() ? activity.getString(R.string.owned_all) : activity.topicTitle((String)topics.get(index));
                }
                // The checked row is the index of the current topicFilter, or no row when the
                // filter is not in the list (indexOf gives -1). The close button has no listener,
                // so it only dismisses the dialog.
                new AlertDialog.Builder(activity, R.style.Theme_DualSubTv_Dialog).setTitle(R.string.owned_topics).setSingleChoiceItems(labels, topics.indexOf(activity.topicFilter), new androidx.media3.ui.o_2(activity, topics, 1)).setNegativeButton(R.string.owned_close, (DialogInterface.OnClickListener)null).show();
                break;
        }
    }
}
