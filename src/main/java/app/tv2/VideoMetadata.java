/*
 * Copies one video's catalog fields from a JSON object into final fields and formats its duration
 * for display. Missing string fields become empty strings and a missing duration becomes 0,
 * following JSONObject's opt defaults.
 */
package app.tv2;

import java.util.Locale;

import org.json.JSONObject;

public final class VideoMetadata {
    public final int durationSeconds;
    public final String creator;
    public final String license;
    public final String licenseUrl;
    public final String mediaMimeType;
    public final String mediaUrl;
    public final String publishedDate;
    public final String sourcePage;
    public final String thumbnailUrl;
    public final String title;
    public final String topic;
    public final String videoId;

    public VideoMetadata(JSONObject metadata) {
        videoId = metadata.optString("id");
        title = metadata.optString("title");
        creator = metadata.optString("creator");
        mediaUrl = metadata.optString("mediaUrl");
        mediaMimeType = metadata.optString("mediaMimeType");
        thumbnailUrl = metadata.optString("thumbnailUrl");
        topic = metadata.optString("topic");
        // Without publishedDate, the date is built as January 1 of publishedYear, so 2019 gives
        // 2019-01-01, and no year at all gives 0-01-01.
        publishedDate = metadata.optString("publishedDate", metadata.optInt("publishedYear", 0) + "-01-01");
        durationSeconds = metadata.optInt("durationSeconds");
        license = metadata.optString("license");
        licenseUrl = metadata.optString("licenseUrl");
        sourcePage = metadata.optString("sourcePage");
    }

    public final String formatDuration() {
        int duration = durationSeconds;
        // Hours appear only from 3600 seconds up: 3725 gives 1:02:05, while 125 gives 2:05 with
        // unpadded minutes.
        if (duration >= 3600) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", duration / 60, duration % 60);
    }
}
