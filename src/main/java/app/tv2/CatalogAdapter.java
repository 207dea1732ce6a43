/*
 * Serves list items in one of two modes chosen by kind. Kind 0 reads an activity's filteredItems
 * and builds a card with thumbnail, title and info line for each video. Any other kind wraps an
 * existing ListAdapter, delegates to it and restyles its rows to a fixed height and text size. The
 * source object is cast on every call, so it must match the kind given at construction.
 */
package app.tv2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.util.CommonHelpers;

import com.zenritor.R;
import com.zenritor.tv.TvOwnedCatalogActivity;

public final class CatalogAdapter extends BaseAdapter {
    public final Object source;
    public final int kind;

    public CatalogAdapter(int kind, Object object) {
        super();
        this.kind = kind;
        this.source = object;
    }

    @Override
    public final int getCount() {
        switch (kind) {
            case 0:
                return ((TvOwnedCatalogActivity) source).filteredItems.size();
            default:
                return ((ListAdapter) source).getCount();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (kind) {
            case 0:
                return ((TvOwnedCatalogActivity) source).filteredItems.get(position);
            default:
                return ((ListAdapter) source).getItem(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (kind) {
            case 0:
                // The id is the position, so ids change whenever filteredItems is refiltered or
                // reordered.
                return (long) position;
            default:
                return ((ListAdapter) source).getItemId(position);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
        switch (kind) {
            case 0:
                TvOwnedCatalogActivity activity = (TvOwnedCatalogActivity) source;
                final VideoMetadata item = (VideoMetadata) activity.filteredItems.get(position);
                // A new view tree is built on each call, and convertView is ignored in this mode.
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(activity.dpToPx(5), activity.dpToPx(5), activity.dpToPx(5), activity.dpToPx(5));
                layout.setBackgroundColor(-15722456);
                final String videoId = item.videoId;
                layout.setContentDescription(item.title + ", " + item.creator + ", " + item.formatDuration());
                final ImageView thumb = new ImageView(activity);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setBackgroundColor(-14932424);
                thumb.setImageResource(R.drawable.ic_tv_content);
                thumb.setTag(videoId);
                // Each card is a third of the screen width after 120dp of margins, with a 16:9
                // thumbnail. For example, 1920 px minus 240 px, if dpToPx(120) yields 240, gives
                // 560 px wide and 315 px tall.
                int width = (activity.getResources().getDisplayMetrics().widthPixels - activity.dpToPx(120)) / 3;
                layout.addView(thumb, new LinearLayout.LayoutParams(-1, width * 9 / 16));
                TextView title = activity.createLabel(16, item.title);
                title.setTypeface(null, android.graphics.Typeface.BOLD);
                title.setMaxLines(2);
                // Setting both the minimum and maximum to two lines keeps every card's title block
                // the same height, whether the title is short or long.
                title.setMinLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(title);
                final String publishedDate = item.publishedDate;
                // Only the first four characters of publishedDate are shown, so "2019-05-01" shows
                // "2019" and shorter strings appear whole. A null date would throw here.
                final TextView info = activity.createLabel(12, item.creator + " · " + publishedDate.substring(0, Math.min(4, publishedDate.length())) + " · " + item.formatDuration());
                info.setTextColor(-5721144);
                info.setSingleLine(true);
                info.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(info);
                // Artwork is requested under a key built from "owned-" and the videoId, along with
                // the thumb view that was tagged with that videoId above.
                activity.catalogCache.loadArtwork(CommonHelpers.concat2("owned-", item.videoId), item.thumbnailUrl,
                        new androidx.media3.exoplayer.hls.a_2(this, item, thumb, 8));
                return layout;
            default:
                // The wrapped adapter's row is then forced to full width and 46dp tall; at a
                // density of 1.5 that is 69 px.
                View child = ((ListAdapter) source).getView(position, convertView, parentView);
                float density = child.getResources().getDisplayMetrics().density;
                child.setLayoutParams(new AbsListView.LayoutParams(-1, Math.round(46.0f * density)));
                // Text size and colour are only overridden when the delegated row is itself a
                // TextView.
                if (child instanceof TextView) {
                    ((TextView) child).setTextSize(16.0f);
                    ((TextView) child).setTextColor(child.getContext().getColor(R.color.tv_text));
                }
                return child;
        }
    }
}
