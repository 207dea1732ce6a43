// Stand-in for androidx.core's TypefaceCompatUtil.mmap: maps the file behind a content uri into memory, null on failure.
package compat;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileMapping {
    private FileMapping() {
    }

    /**
     * Unlike androidx.core's mmap, no cancellation signal; any exception, not just I/O, gives
     * null.
     */
    public static ByteBuffer map(Context context, Uri uri) {
        try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (file == null) {
                return null;
            }
            try (FileInputStream input = new FileInputStream(file.getFileDescriptor())) {
                FileChannel channel = input.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
