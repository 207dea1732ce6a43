/*
 * Holds one library video as five public final strings fixed by the constructor; nothing is
 * checked, so any of them may be null or empty as the caller passes them.
 */
package app.tv2;

/**
 * A video of the linked account's YouTube library.
 */
public final class LibraryVideo {
    public final String id;
    public final String title;
    public final String channelName;
    public final String channelId;
    public final String thumbnailUrl;

    public LibraryVideo(String id, String title, String channelName, String channelId, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.channelName = channelName;
        this.channelId = channelId;
        this.thumbnailUrl = thumbnailUrl;
    }
}
