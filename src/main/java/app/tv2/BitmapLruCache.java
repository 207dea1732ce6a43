/*
 * Bitmap memory cache sized in kilobytes: each entry weighs its byte count divided by 1024, never
 * below one.
 */
package app.tv2;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int i) {
        super(i);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return Math.max(1, bitmap.getByteCount() / 1024);
    }
}
