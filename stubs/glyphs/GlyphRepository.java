// Stand-in for androidx.emoji2's MetadataRepo: the emoji typeface with its metadata, and the host that runs its follow-up tasks.
package glyphs;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

import scheduling.TaskHost;

public final class GlyphRepository {
    public final Typeface typeface;
    public final ByteBuffer metadata;
    public TaskHost taskHost;

    public GlyphRepository(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
