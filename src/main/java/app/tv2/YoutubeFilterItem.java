package app.tv2;

/**
 * A YouTube video card of the landing grid: the video, its subtitle line and its study language.
 */
public final class YoutubeFilterItem {
    public final String videoId;
    public final String title;
    public final String thumbnailUrl;
    public final String subtitle;
    public final String language;

    public YoutubeFilterItem(String videoId, String title, String thumbnailUrl, String subtitle, String language) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.subtitle = subtitle;
        this.language = language;
    }
}
