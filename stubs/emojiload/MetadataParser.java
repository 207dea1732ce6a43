// Stand-in for androidx.emoji2's MetadataListReader: parse(buffer) gives the emoji metadata table, read from the buffer's start.
package emojiload;

import java.nio.ByteBuffer;

public final class MetadataParser {
    private MetadataParser() {
    }

    public static ByteBuffer parse(ByteBuffer buffer) {
        ByteBuffer metadata = buffer.duplicate();
        metadata.rewind();
        return metadata.slice();
    }
}
