package app.tv2;

import java.util.List;
import java.util.Map;

public final class TvItem {
    public final String subtitle;
    public final String title;
    public final String imageUrl;
    /**
     * Only title, subtitle and imageUrl are stored.
     */
    public TvItem(String title, String subtitle, String imageUrl, long startSeconds, long durationSeconds, List captions, Map translations) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }
}
