// Stand-in for media3's MediaItem: a URI, its MIME type and its side-loaded subtitles.
package androidx.media3.common;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike media3, this keeps the URI, MIME type and subtitles on the item itself rather than in a
 * localConfiguration, which media3 leaves null when no URI is set.
 */
public final class MediaItem {
    public final Uri uri;
    public final String mimeType;
    public final List<SubtitleConfiguration> subtitleConfigurations;

    private MediaItem(Uri uri, String mimeType, List<SubtitleConfiguration> subtitleConfigurations) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.subtitleConfigurations = subtitleConfigurations;
    }

    public static final class Builder {
        private Uri uri;
        private String mimeType;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            this.subtitleConfigurations = Collections.unmodifiableList(new ArrayList<>(subtitleConfigurations));
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, mimeType, subtitleConfigurations);
        }
    }

    /** A subtitle file played beside the media. */
    public static final class SubtitleConfiguration {
        /**
         * Unlike media3's subtitle configuration, this one carries no role flags or id.
         */
        public final Uri uri;
        public final String mimeType;
        public final String language;
        public final String label;
        public final int selectionFlags;

        private SubtitleConfiguration(Builder builder) {
            this.uri = builder.uri;
            this.mimeType = builder.mimeType;
            this.language = builder.language;
            this.label = builder.label;
            this.selectionFlags = builder.selectionFlags;
        }

        public static final class Builder {
            private final Uri uri;
            private String mimeType;
            private String language;
            private String label;
            private int selectionFlags;

            public Builder(Uri uri) {
                this.uri = uri;
            }

            public Builder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public Builder setLanguage(String language) {
                this.language = language;
                return this;
            }

            public Builder setLabel(String label) {
                this.label = label;
                return this;
            }

            public Builder setSelectionFlags(int selectionFlags) {
                this.selectionFlags = selectionFlags;
                return this;
            }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(this);
            }
        }
    }
}
