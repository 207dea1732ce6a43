package app.tv2;

import android.net.Uri;

/**
 * An external subtitle file that comes with a playback request.
 */
public final class SubtitleTrack {
    public final Uri uri;
    public final String mimeType;
    public final String language;
    public final String label;

    public SubtitleTrack(Uri uri, String mimeType, String language, String label) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.language = language;
        this.label = label;
    }
}
