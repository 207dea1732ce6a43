package app.tv2;

/**
 * A YouTube channel of the linked account's library.
 */
public final class ChannelItem {
    public final String channelId;
    public final String title;
    public final String thumbnailUrl;

    public ChannelItem(String channelId, String title, String thumbnailUrl) {
        this.channelId = channelId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }
}
