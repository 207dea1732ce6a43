package playback;

/** A recommended YouTube video, filed under one of the landing's filter categories (series, talks, ...). */
public final class RecommendedVideo {
    public final String category;

    public RecommendedVideo(String category) {
        this.category = category;
    }
}
