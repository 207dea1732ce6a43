/*
 * Focus listener for list items that asks the owning TvPlayerActivity to extend or reposition a
 * list when an item gains focus; losing focus does nothing. viewKind picks the action: kinds 0 and
 * 1 page in more items once focus nears the end of what is shown, kind 2 hands the index to
 * loadMoreVideosIfNeeded, and any other kind scrolls the content row's horizontal strip.
 */
package app.tv2;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenritor.tv.TvPlayerActivity;

import java.util.ArrayList;

/**
 * 焦点滚动监听器，用于焦点变化时触发列表加载/刷新。
 */
public final class FocusScrollListener implements View.OnFocusChangeListener {
    public final TvPlayerActivity activity;
    public final int index;
    public final int viewKind;

    public FocusScrollListener(TvPlayerActivity activity, int index, int viewKind) {
        this.activity = activity;
        this.index = index;
        this.viewKind = viewKind;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        int viewKind = this.viewKind;
        int index = this.index;
        TvPlayerActivity activity = this.activity;
        switch (viewKind) {
            case 0:
                if (focused) {
                    // Triggers within 8 of lastVisibleIndex: with 40 shown, focusing index 32 or
                    // later shows more.
                    if (index >= activity.lastVisibleIndex - 8) {
                        activity.showMoreRecentVideos();
                    }
                }
                break;
            case 1:
                if (focused) {
                    // Same rule with a 12-item margin, so with channelsShown at 60 a batch is
                    // appended from index 48 on.
                    if (index >= activity.channelsShown - 12) {
                        activity.appendChannelBatch();
                    }
                }
                break;
            case 2:
                if (focused) {
                    activity.loadMoreVideosIfNeeded(index);
                    ArrayList arrayList = activity.searchResults;
                    if ((!activity.savedSearchQuery.isEmpty() && !activity.searchContinuation.isEmpty()) && arrayList.size() < 125) {
                        Math.max(0, arrayList.size() - 4);
                    }
                    if (!activity.youtubeChannelId.isEmpty() && !activity.channelContinuation.isEmpty()) {
                        activity.channelVideos.size();
                    }
                }
                break;
            default:
                if (focused) {
                    // Expects child 1 of contentRow to be a HorizontalScrollView holding a
                    // LinearLayout; the work is posted to run after this callback returns.
                    HorizontalScrollView childAt = (HorizontalScrollView) activity.contentRow.getChildAt(1);
                    LinearLayout linearLayout = (LinearLayout) childAt.getChildAt(0);
                    childAt.post(new androidx.activity.o_2(childAt, linearLayout, index, 5));
                }
                break;
        }
    }
}
