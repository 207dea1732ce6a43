// Stand-in for media3's DataReader: reads bytes into a buffer, -1 at the end.
package androidx.media3.common;

import java.io.IOException;

public interface DataReader {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
