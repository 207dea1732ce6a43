// Stand-in for media3's Format: what a track declares about itself.
package androidx.media3.common;

public final class Format {
    public final String id;
    public final String label;
    public final String language;
    public final int selectionFlags;
    public final String sampleMimeType;
    public final String codecs;
    public final int channelCount;
    public final int sampleRate;

    /**
     * media3 has no such public constructor, since its Formats come from Format.Builder.
     */
    public Format(String id, String label, String language, int selectionFlags, String sampleMimeType) {
        this.id = id;
        this.label = label;
        this.language = language;
        this.selectionFlags = selectionFlags;
        this.sampleMimeType = sampleMimeType;
        this.codecs = null;
        this.channelCount = -1;
        this.sampleRate = -1;
    }
}
